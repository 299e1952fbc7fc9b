/*
 * Renders a list of coupon JSON objects as expandable rows. setItemTop swaps in the list and
 * getView binds each row: its image, title, status, validity, cities, merchants and memo. Whether
 * a row's memo section is expanded is kept in the JSON object itself under "isShow", so it
 * survives view recycling. RemoveFavorable posts a SOAP request and, on a zero result code, drops
 * the row and refreshes. It shows and dismisses the dialog passed to setLoading, so setLoading
 * must be called before any request.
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

public class FragmentFavorableToBeUsedAdapter extends BaseAdapter {

	private AbSoapUtil mAbSoapUtil = null;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Backing rows. setItemTop stores the caller's list by reference, so removals here change that
	 * list too.
	 */
	private ArrayList<JSONObject> mInfos;
	private final String REMOVE_FAVORABLE = "couponCustomerRemove";

	/**
	 * Progress dialog shown when a request starts and dismissed on success, failure and finish;
	 * null until setLoading is called.
	 */
	private Dialog loading;

	public FragmentFavorableToBeUsedAdapter(Context context) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();

		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	/**
	 * Replaces the whole data set and redraws; a null list would fail later in getCount.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		this.mInfos = datas;
		notifyDataSetChanged();
	}

	public void setLoading(Dialog loading) {
		this.loading = loading;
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
		// Ids are plain positions, so they are not stable across removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Read before the recycling branch because both the new-view and reused-view paths bind
		// it.
		final JSONObject jsonObject = mInfos.get(position);

		// Inflate and look up child views only for a fresh row; a recycled row gets its cached
		// holder back from the view tag.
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

		// 优惠活动图像
		ImageLoader.getInstance().displayImage(jsonObject.optString("PATH", ""),
				holder.iv_icon);
		// 优惠活动标题
		holder.tv_title.setText(jsonObject.optString("COUPON_NAME", ""));

		// A recycled view may still show another item's expanded state, so the flag is reapplied
		// on every bind; a missing flag means collapsed.
		if (jsonObject.optBoolean("isShow", false)) {
			holder.ll_explain.setVisibility(View.VISIBLE);
			holder.iv_arrow.setImageResource(R.drawable.arrow_up);
		} else {
			holder.ll_explain.setVisibility(View.GONE);
			holder.iv_arrow.setImageResource(R.drawable.arrow_down);
		}

		String is_use = jsonObject.optString("USED", "");

		String is_expire = jsonObject.optString("EXPIRE", "");

		String is_order_used = jsonObject.optString("ORDER_USED", "");

		// ORDER_USED takes precedence over EXPIRE: an item with both set to "yes" shows the used
		// label. Any other value falls through to the orange unused label.
		if ("yes".equals(is_order_used)) {
			holder.tv_type
					.setTextColor(mContext.getResources().getColor(
							R.color.list_divider));
			holder.tv_type.setText("已使用");
		} else if ("yes".equals(is_expire)) {
			holder.tv_type
					.setTextColor(mContext.getResources().getColor(
							R.color.list_divider));
			holder.tv_type.setText("已过期");
		} else {
			holder.tv_type.setTextColor(mContext.getResources().getColor(
					R.color.orange));
			holder.tv_type.setText("未使用");
		}

		// 优惠活动有效期
		holder.tv_validity.setText("有效期："
				+ jsonObject.optString("VALID_START", "") + "至"
				+ jsonObject.optString("VALID_END", ""));
		holder.tv_be_true_of_city.setText("适用城市："
				+ jsonObject.optString("CITYS", ""));

		String is_all_prov = jsonObject.optString("ALL_PROV", "");

		// With ALL_PROV "yes" the merchant line is a fixed all-merchants text followed by
		// TASK_CONTENT; otherwise it is built from the PROVS array.
		if ("yes".equals(is_all_prov)) {

			holder.tv_be_true_of.setText("适用商户：所有商户"
					+ jsonObject.optString("TASK_CONTENT", ""));

		} else {
			// 优惠活动适用商户
			JSONArray jsonArray = jsonObject.optJSONArray("PROVS");

			// An empty or missing PROVS list clears tv_be_true_of.
			if (jsonArray != null && jsonArray.length() != 0) {

				StringBuffer stringBuffer = new StringBuffer("适用商户：");

				// Names are joined by a full-width comma, and a full-width semicolon follows the
				// last one; names A, B, C give "A，B，C；" after the prefix.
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

		// A final copy is needed so the anonymous click listener can reach this row's views.
		final ViewHolder finalHolder = holder;
		// 点击展开或收起优惠说明
		holder.ll_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle flips the flag in the shared JSON object and updates the views
				// directly, without notifyDataSetChanged. Later rebinds of this item therefore
				// show the same state.
				try {
					if (jsonObject.optBoolean("isShow", false)) {

						jsonObject.put("isShow", false);

						finalHolder.ll_explain.setVisibility(View.GONE);
						finalHolder.iv_arrow
								.setImageResource(R.drawable.arrow_down);
					} else {
						jsonObject.put("isShow", true);

						finalHolder.ll_explain.setVisibility(View.VISIBLE);
						finalHolder.iv_arrow
								.setImageResource(R.drawable.arrow_up);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	/**
	 * 
	 * @描述:清除优惠券的请求参数
	 * @方法名: requestBody
	 * @return String
	 */
	private String requestBody(String coupon_sid) {
		// Returns an empty string if building the JSON fails.
		String params = "";

		try {
			JSONObject jsonObject = new JSONObject();
			// Each call creates a new DataConfig to read the stored customer id and token.
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("COUPON_SID", coupon_sid);
			params = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return params;
	}

	class ViewHolder {
		LinearLayout ll_show;
		LinearLayout ll_explain;
		TextView tv_title;
		TextView tv_type;
		TextView tv_validity;
		TextView tv_be_true_of;
		TextView tv_delete_favorable;
		TextView tv_content;
		ImageView iv_icon;
		ImageView iv_arrow;

		TextView tv_be_true_of_city;

	}

	/**
	 * 
	 * @描述:清除优惠券并刷新页面
	 * @方法名: RemoveFavorable
	 * @return void
	 * @param suffix
	 * @param paramsBody
	 */
	private void RemoveFavorable(final int position, String suffix,
			String paramsBody) {

		// The operation name (suffix) and JSON body go as arg0 and arg1 of a single generic SOAP
		// method named "call".
		Log.e("portName+++", suffix);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", suffix);
		params.put("arg1", paramsBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);

						try {
							JSONObject jsonObject = new JSONObject(content);
							// A missing code defaults to 1, so only an explicit 0 removes the row
							// at the position captured when the request was made.
							int code = jsonObject.optInt("code", 1);
							
							if (code == 0) {
								// 刷新当前数据
								mInfos.remove(position);
								notifyDataSetChanged();
							} 
							
							// 关闭进度条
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
	 * Assumes mContext is an Activity holding R.id.pager, whose adapter is a
	 * MyFragmentPagerAdapter with a FragmentEvaluate at index 2. It marks that page to refresh.
	 */
	private void refreshFragmentEvaluate() {

		ViewPager viewPager = (ViewPager) ((Activity) mContext)
				.findViewById(R.id.pager);
		FragmentEvaluate fragment = (FragmentEvaluate) ((MyFragmentPagerAdapter) viewPager
				.getAdapter()).getItem(2);
		fragment.setIsRefresh(true);
	}
}
