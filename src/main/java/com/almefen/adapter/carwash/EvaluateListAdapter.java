/*
 * Binds a JSONArray of customer reviews to list rows showing the customer id, review time,
 * content, task content and a star rating, plus a business reply and a grid of review images when
 * present. Tapping an image opens a full-screen viewer with every image path of that review and
 * the tapped index. Views are reused through a ViewHolder in the row tag, and each bind resets the
 * visibility of the optional parts so a recycled row does not keep another review's reply or
 * images.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.myOrders.widget.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluateListAdapter extends BaseAdapter {

	/**
	 * Shared record array; setDatas stores the caller's reference.
	 */
	private JSONArray datas;
	private Context ctx;
	/**
	 * Rebuilt for each row that has images, so it holds only the one built last.
	 */
	private ImgAdapter ImgAdapter;
	private int lenght;
	private int index=-1;
	public EvaluateListAdapter(Context context) {
		ctx = context;

	}

	public void setDatas(JSONArray data) {
		this.datas = data;
	}

	public JSONArray getDatas() {
		return datas;
	}
	public void setIndex(int index) {
		this.index=index;
	}


	/**
	 * setDatas must have been called first, since the array's length is read directly.
	 */
	public int getCount() {
		if (datas.length() == 0 || datas.length() <= 0)
			return 0;
		return datas.length();
	}

	/**
	 * Returns the raw element, or the position as an Integer when the lookup throws JSONException.
	 */
	public Object getItem(int position) {
		try {
			return datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position;
	}


	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_evaluate_item, null);
			holder = new ViewHolder();
			holder.phone_number = (TextView) convertView.findViewById(R.id.phone_number);
			holder.ev_time = (TextView) convertView.findViewById(R.id.ev_time);
			holder.ev_content = (TextView) convertView.findViewById(R.id.ev_content);
			holder.task_content = (TextView) convertView.findViewById(R.id.task_content);
			holder.grid_view = (MyGridView) convertView.findViewById(R.id.grid_view);
			holder.grade_rb = (RatingBar) convertView.findViewById(R.id.grade_rb);
			holder.bu_reply_ll = (LinearLayout) convertView.findViewById(R.id.bu_reply_ll);
			holder.bu_reply = (TextView) convertView.findViewById(R.id.bu_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// All five getString keys are required; a missing one throws, skips the binding and
			// leaves a recycled row with its old content.
			String custId = datas.getJSONObject(position).getString("CUST_ID");
			String evTime = datas.getJSONObject(position).getString("RV_TIME");
			String evContent = datas.getJSONObject(position).getString("RV_CONTENT");
			String evPoint = datas.getJSONObject(position).getString("RV_POINT");
			String taskContent = datas.getJSONObject(position).getString("TASK_CONTENT");
			// BU_REPLY is optional and defaults to empty, which hides the reply block.
			String strBu_reply = datas.optJSONObject(position).optString("BU_REPLY", "");
			if (StringUtils.isEmpty(strBu_reply)) {
				holder.bu_reply_ll.setVisibility(View.GONE);
			}else {
				holder.bu_reply_ll.setVisibility(View.VISIBLE);
				holder.bu_reply.setText(strBu_reply);
			}
			// IMG only has to be present as an array; an empty array still makes the grid visible.
			if (datas.optJSONObject(position).optJSONArray("IMG")!=null) {
				final JSONArray ImgArray = datas.getJSONObject(position).getJSONArray("IMG");
				holder.grid_view.setVisibility(View.VISIBLE);
				ImgAdapter=new ImgAdapter(ctx);
				ImgAdapter.setDatas(ImgArray);
				holder.grid_view.setAdapter(ImgAdapter);
				// The listener is replaced on each bind so it captures this review's ImgArray; its
				// position parameter hides the row position, so the viewer opens at the tapped
				// image.
				holder.grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parents, View view, int position,
							long id) {
						ArrayList<String> imageUrlHD=new ArrayList<String>();
						if (ImgArray!=null&&ImgArray.length()!=0) {
							// Collects PATH from each image, with an empty string where it is
							// missing; e.g. two images give two paths.
							for (int i = 0; i < ImgArray.length(); i++) {
								imageUrlHD.add(ImgArray.optJSONObject(i).optString("PATH",""));
							}
						}
						// The viewer starts only when at least one path was collected.
						if (imageUrlHD!=null&&imageUrlHD.size()!=0) {
							Intent intent = new Intent(ctx,ShowImageDetailsActivity.class);
							intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
							intent.putExtra("position", position);
							// ctx must be an Activity for the fade transition cast that follows.
							ctx.startActivity(intent);
							((Activity) ctx).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				});
			}else {
				holder.grid_view.setVisibility(View.GONE);
			}
			holder.ev_content.setText(evContent);
			holder.phone_number.setText(custId);
			holder.ev_time.setText(evTime);
			// Empty or null task content clears the field so a recycled row does not show stale
			// text.
			if (!TextUtils.isEmpty(taskContent)) {
				holder.task_content.setText(taskContent);
			}else {
				holder.task_content.setText("");
			}
			// A non-numeric RV_POINT leaves the rating at zero.
			Float fpoint=0f;
			try {
				// Surrounding spaces are trimmed first, so " 4.5 " parses to 4.5 and sets the
				// rating to 4.5.
				fpoint=Float.valueOf(evPoint.trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			Log.e("evPoint++++++++++", evPoint+"----"+fpoint+"");
			holder.grade_rb.setRating(fpoint);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holder cached in the row tag so child lookups happen once per inflated row.
	 */
	public class ViewHolder {
		TextView distance,phone_number,task_content,ev_time,ev_content,bu_reply;
		GridView grid_view;
		RatingBar grade_rb;
		LinearLayout bu_reply_ll;

	}
}
