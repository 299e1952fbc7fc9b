/*
 * Shows a list of coupon records, each a JSONObject, as rows of a list view. getView fills each
 * row with an image, a name, a status label, validity dates, cities, merchants and a memo, and
 * wires a header that opens or closes an explanation panel. The open state is stored as "isShow"
 * in the item's own JSON, so it stays correct when row views are recycled. The adapter also holds
 * a shared SOAP helper and a loading dialog. A removal call uses both and drops the row when the
 * server answers code 0.
 */
package com.almefen.favorable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.myOrders.FragmentEvaluate;
import com.almefen.myOrders.widget.MyFragmentPagerAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFavorableOverdueAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Rows in display order; setItemTop swaps in the caller's list itself, so it must not be null
	 * because getCount reads its size.
	 */
	private ArrayList<JSONObject> mInfos;
	private AbSoapUtil mAbSoapUtil = null;
	private LayoutInflater inflater;// 动态布局映射
	/**
	 * Given by setLoading; RemoveFavorable shows and dismisses it, so it must be set before any
	 * removal runs.
	 */
	private Dialog loading;
	private final String REMOVE_FAVORABLE = "couponCustomerRemove";

	public FragmentFavorableOverdueAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		this.mInfos = new ArrayList<JSONObject>();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(this.mContext);
		}

	}
	
	public void setItemTop(ArrayList<JSONObject> mInfos){
		this.mInfos=mInfos;
		notifyDataSetChanged();
	}
	
	public void setLoading(Dialog loading){
		this.loading=loading;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject jsonObject = mInfos.get(position);
		final ViewHolder holder;
		// A new row is inflated without a parent and its views are looked up once into a holder; a
		// recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.favorable_listview_item,
					null);
			holder = new ViewHolder();

			holder.ll_show = (LinearLayout) convertView
					.findViewById(R.id.ll_show);
			holder.ll_explain = (LinearLayout) convertView
					.findViewById(R.id.ll_explain);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_validity = (TextView) convertView
					.findViewById(R.id.tv_validity);
			holder.tv_be_true_of = (TextView) convertView
					.findViewById(R.id.tv_be_true_of);
			holder.tv_delete_favorable = (TextView) convertView
					.findViewById(R.id.tv_delete_favorable);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_be_true_of_city = (TextView) convertView
					.findViewById(R.id.tv_be_true_of_city);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An item without PATH passes an empty path to the image loader.
		ImageLoader.getInstance().displayImage(
				jsonObject.optString("PATH", ""), holder.iv_icon);
		holder.tv_title.setText(jsonObject.optString("COUPON_NAME", ""));
		// The panel state comes from the item's isShow flag, not from the recycled view, so a
		// reused view always shows its current item's state.
		if (jsonObject.optBoolean("isShow", false)) {
			holder.ll_explain.setVisibility(View.VISIBLE);
			holder.iv_arrow.setImageResource(R.drawable.arrow_up);
		} else {
			holder.ll_explain.setVisibility(View.GONE);
			holder.iv_arrow.setImageResource(R.drawable.arrow_down);
		}
		
		String USED=jsonObject.optString("USED", "");//是否使用
		String EXPIRE=jsonObject.optString("EXPIRE", "");//是否过期
		String ORDER_USED=jsonObject.optString("ORDER_USED", "");//订单是否使用
		// ORDER_USED wins over EXPIRE: an item with both set to "yes" shows 已使用 in the divider
		// colour; only items with neither set show the orange 未使用.
		if("yes".equals(ORDER_USED)){
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.list_divider));
			holder.tv_type.setText("已使用");
		}else if("yes".equals(EXPIRE)){
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.list_divider));
			holder.tv_type.setText("已过期");
		}else{
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_type.setText("未使用");
		}
		
		holder.tv_validity.setText("有效期："
				+ jsonObject.optString("VALID_START", "") + "至"
				+ jsonObject.optString("VALID_END", ""));
		holder.tv_be_true_of_city.setText("适用城市："
				+ jsonObject.optString("CITYS", ""));
		String all_prov = jsonObject.optString("ALL_PROV", "");
		// With ALL_PROV "yes", 所有商户 is followed directly by TASK_CONTENT with no separator.
		if ("yes".equals(all_prov)) {
			holder.tv_be_true_of.setText("适用商户："
					+ "所有商户"
					+ jsonObject.optString("TASK_CONTENT", ""));
			
		} else {
			JSONArray jsonArray = jsonObject.optJSONArray("PROVS");
			// A missing or empty PROVS array clears tv_be_true_of.
			if (jsonArray != null && jsonArray.length() != 0) {
				// Names are joined with a full-width comma and closed with a semicolon, e.g. PROVS
				// [{PROV_NAME:"A"},{PROV_NAME:"B"}] gives "适用商户：A，B；".
				StringBuffer stringBuffer = new StringBuffer("适用商户：");
				for (int i = 0; i < jsonArray.length(); i++) {
					stringBuffer.append(jsonArray.optJSONObject(i).optString(
							"PROV_NAME", ""));
					if (i < jsonArray.length() - 1) {
						stringBuffer.append("，");
					} else {
						stringBuffer.append("；");
					}
				}
				holder.tv_be_true_of.setText(stringBuffer);
			} else {
				holder.tv_be_true_of.setText("");
			}
		}
		holder.tv_content.setText(jsonObject.optString("MEMO"));

		// The listener is set again on every bind so it captures the item and holder now shown; it
		// writes isShow back into the JSON so the state survives scrolling away and back.
		holder.ll_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (jsonObject.optBoolean("isShow", false)) {
						jsonObject.put("isShow", false);
						holder.ll_explain.setVisibility(View.GONE);
						holder.iv_arrow.setImageResource(R.drawable.arrow_down);
					} else {
						jsonObject.put("isShow", true);
						holder.ll_explain.setVisibility(View.VISIBLE);
						holder.iv_arrow.setImageResource(R.drawable.arrow_up);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_show;
		LinearLayout ll_explain;
		TextView tv_title;
		TextView tv_type;
		TextView tv_validity;
		TextView tv_be_true_of;
		TextView tv_delete_favorable;
		ImageView iv_arrow;
		ImageView iv_icon;
		TextView tv_content;
		TextView tv_be_true_of_city;
	}

	/**
	 * Returns a JSON body with customer id, token and coupon id, or "" if building it throws.
	 */
	private String requestBody(String coupon_sid) {
		String requestBody = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("COUPON_SID", coupon_sid);
			requestBody = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * arg0 is the port name and arg1 the JSON body; both go to the generic "call" operation, with
	 * the dialog shown in onStart.
	 */
	private void RemoveFavorable(final int position, String arg0, String arg1) {
		Log.e("portName+++", arg0);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// A missing code defaults to 1, so only an explicit 0 removes the row.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								// The position is the one captured when the call was made, so the
								// list must not change while the request is in flight.
								mInfos.remove(position);
								notifyDataSetChanged();
							}
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
					}

					@Override
					public void onStart() {
						loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
					}
				});
	}

	/**
	 * Works only when mContext is an Activity holding a ViewPager with id pager, whose adapter is
	 * a MyFragmentPagerAdapter with a FragmentEvaluate at index 2; otherwise a cast fails.
	 */
	private void refreshFragmentEvaluate() {
		ViewPager viewPager = (ViewPager) ((Activity) mContext).findViewById(R.id.pager);
		FragmentEvaluate fragmentEvaluate = (FragmentEvaluate) ((MyFragmentPagerAdapter) viewPager.getAdapter()).getItem(2);
		fragmentEvaluate.setIsRefresh(true);
	}
}
