/*
 * Renders a list of upgrade schemes, each a JSONObject, against one current product (JY) and
 * current oil type and interval values that all arrive together in setData. getCount limits the
 * list to three rows until setShowMore(true) is called. Both setters call notifyDataSetChanged so
 * the list redraws. Each row compares the scheme's OIL_TYPE and TIMES_TYPE with the current values
 * and hides the "before" part of the comparison when they are equal. Taps on the select icon go to
 * ImageSelect with the row position, while the highlight comes from each scheme's "selected" key,
 * so the listener's owner must change the data and refresh.
 */
package com.almefen.taibao;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateSchemeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts as an empty list, so getCount returns 0 until setData supplies schemes.
	 */
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();
	private ImageSelect imageSelect;
	/**
	 * When false, at most three rows are shown.
	 */
	private boolean showMore = false;
	private String bom_name;
	private String bom_brand_name;
	private String oil_use_count;
	private String times_cur;
	private String oil_type_cur;
	/**
	 * The current product, shown in every row's left panel and opened by ll_left1; each scheme's
	 * own product comes from that scheme's "JY" key instead.
	 */
	private JSONObject JY;

	public UpdateSchemeAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setImageSelect(ImageSelect imageSelect) {
		this.imageSelect = imageSelect;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to its items, such as the
	 * "selected" flag, appear after the next notifyDataSetChanged.
	 */
	public void setData(ArrayList<JSONObject> data, String bom_name, String bom_brand_name,
			String oil_use_count, String times_cur, String oil_type_cur, JSONObject jy) {
		this.data = data;
		this.bom_name = bom_name;
		this.bom_brand_name = bom_brand_name;
		this.oil_use_count = oil_use_count;
		this.times_cur = times_cur;
		this.oil_type_cur = oil_type_cur;
		this.JY = jy;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// collapsed list shows at most three schemes
		if (showMore || data.size() <= 3) {
			return data.size();
		} else {
			return 3;
		}
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		final JSONObject object = data.get(position);
		// A fresh row is inflated and its views looked up once into a ViewHolder stored as the
		// tag; a recycled row reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.update_scheme_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			mViewHolder.tv_scheme_number = (TextView) convertView.findViewById(R.id.tv_scheme_number);
			mViewHolder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
			mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mViewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			mViewHolder.textview_old = (TextView) convertView.findViewById(R.id.textview_old);
			mViewHolder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
			mViewHolder.textview_new = (TextView) convertView.findViewById(R.id.textview_new);
			mViewHolder.text_new = (TextView) convertView.findViewById(R.id.text_new);
			mViewHolder.tv_scheme = (TextView) convertView.findViewById(R.id.tv_scheme);
			mViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			mViewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			mViewHolder.tv_jiantu = (TextView) convertView.findViewById(R.id.tv_jiantu);
			mViewHolder.tv_jiantu1 = (TextView) convertView.findViewById(R.id.tv_jiantu1);
			mViewHolder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			mViewHolder.ll_left1 = (LinearLayout) convertView.findViewById(R.id.ll_left1);
			mViewHolder.ll_right1 = (LinearLayout) convertView.findViewById(R.id.ll_right1);
			mViewHolder.textview_type = (TextView) convertView.findViewById(R.id.textview_type);
			mViewHolder.textview_type1 = (TextView) convertView.findViewById(R.id.textview_type1);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every bind because a recycled row would otherwise report
		// the position it was first bound to.
		mViewHolder.iv_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageSelect.ImageOnClick(position);
			}
		});
		// A scheme without the key counts as unselected.
		if (object.optBoolean("selected", false)) {
			mViewHolder.iv_select.setSelected(true);
		} else {
			mViewHolder.iv_select.setSelected(false);
		}
		// The label is 1-based, so position 0 shows as scheme 1.
		mViewHolder.tv_scheme_number.setText("方案" + (position + 1));
		mViewHolder.tv_fee.setText("¥" + object.optString("PRICE_ADD"));
		mViewHolder.tv_name.setText(bom_name);
		mViewHolder.textview_type.setText(JY.optString("BOM_MODEL"));
		// With oil_use_count "4" the line reads the brand, three spaces, then "1Lx4" and the unit
		// character.
		mViewHolder.tv_message.setText(bom_brand_name + "   " + "1Lx" + oil_use_count + "桶");
		// If the current oil type is empty or differs from the scheme's, the current value and
		// arrow are shown. Both branches set visibility because a recycled row may keep the
		// previous row's state.
		if (!TextUtils.isEmpty(oil_type_cur)&&oil_type_cur.equals(object.optString("OIL_TYPE"))) {
			mViewHolder.ll_left1.setVisibility(View.GONE);
			mViewHolder.image.setVisibility(View.GONE);
			mViewHolder.tv_jiantu.setVisibility(View.GONE);
		}else{
			mViewHolder.ll_left1.setVisibility(View.VISIBLE);
			mViewHolder.image.setVisibility(View.VISIBLE);
			mViewHolder.tv_jiantu.setVisibility(View.VISIBLE);
			mViewHolder.textview_old.setText(oil_type_cur);
		}
		mViewHolder.tv_new.setText(object.optString("OIL_TYPE"));
		mViewHolder.textview_type1.setText(object.optJSONObject("JY").optString("BOM_MODEL"));
		// The same rule as for the oil type, applied to the current interval compared with the
		// scheme's TIMES_TYPE.
		if (!TextUtils.isEmpty(times_cur)&&times_cur.equals(object.optString("TIMES_TYPE"))) {
			mViewHolder.textview_new.setVisibility(View.GONE);
			mViewHolder.image1.setVisibility(View.GONE);
			mViewHolder.tv_jiantu1.setVisibility(View.GONE);
		}else{
			mViewHolder.textview_new.setVisibility(View.VISIBLE);
			mViewHolder.image1.setVisibility(View.VISIBLE);
			mViewHolder.tv_jiantu1.setVisibility(View.VISIBLE);
			mViewHolder.textview_new.setText(times_cur);
		}
		mViewHolder.text_new.setText(object.optString("TIMES_TYPE"));
		mViewHolder.tv_scheme.setText(object.optString("JL_INFO"));
		// Left opens the current product, right opens this scheme's product. Both pass the JSON as
		// a string extra named "jy".
		mViewHolder.ll_left1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateProductDetaill.class);
				intent.putExtra("jy", JY.toString());
				context.startActivity(intent);
			}
		});
		mViewHolder.ll_right1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateProductDetaill.class);
				intent.putExtra("jy", object.optJSONObject("JY").toString());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		ImageView iv_select, image, image1;
		TextView tv_scheme_number, tv_fee, tv_name, tv_message, textview_old, tv_new, textview_new,text_new,tv_scheme;
		TextView tv_jiantu, tv_jiantu1,textview_type,textview_type1;
		LinearLayout ll_detail,ll_left1,ll_right1;
		
	}

	/**
	 * The adapter only reports the tapped position and does not change selection itself.
	 */
	public interface ImageSelect {
		public void ImageOnClick(int position);
	}
}
