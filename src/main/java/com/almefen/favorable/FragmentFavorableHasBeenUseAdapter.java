/*
 * Binds coupon records, each a JSONObject from the server, to list rows that show icon, name,
 * status, validity dates, cities, applicable merchants and a memo, with a tap area that expands or
 * collapses the memo section. The owner hands in the records with setItemTop and the loading
 * dialog with setLoading. The expanded state lives in each record's own "isShow" key, so it
 * survives row recycling and a later getView restores it. A removal request sends a coupon id
 * through the shared SOAP helper, toggles the shared loading dialog around the call, and drops the
 * row at that position when the server answers with code 0.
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

/**
 * 优惠券列表适配器
 * 
 */
public class FragmentFavorableHasBeenUseAdapter extends BaseAdapter {
	/**
	 * setItemTop stores the caller's list reference, so the caller and this adapter share the same
	 * JSONObjects and their "isShow" flags.
	 */
	private ArrayList<JSONObject> mInfos;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Must be set through setLoading before RemoveFavorable runs, because its callbacks call show
	 * and dismiss on it.
	 */
	private Dialog loading; // 网络请求加载中显示Dialog

	private AbSoapUtil mAbSoapUtil = null; // soap网络请求工具类
	private final String REMOVE_FAVORABLE = "couponCustomerRemove";

	public FragmentFavorableHasBeenUseAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	/**
	 * Replaces the backing list and redraws; the list must be non-null because getCount reads its
	 * size.
	 */
	public void setItemTop(ArrayList<JSONObject> infos) {
		mInfos = infos;
		this.notifyDataSetChanged();
	}

	public void setLoading(Dialog loadingDialog) {
		this.loading = loadingDialog;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps its ViewHolder in the tag, so every field below is set
		// again on each bind, or a reused row would keep the previous record's text and
		// visibility.
		View view = convertView;
		final JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.favorable_listview_item, null);
			holder = new ViewHolder();
			holder.ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
			holder.ll_explain = (LinearLayout) view
					.findViewById(R.id.ll_explain);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holder.tv_validity = (TextView) view.findViewById(R.id.tv_validity);
			holder.tv_be_true_of = (TextView) view
					.findViewById(R.id.tv_be_true_of);
			holder.tv_delete_favorable = (TextView) view
					.findViewById(R.id.tv_delete_favorable);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_be_true_of_city = (TextView) view
					.findViewById(R.id.tv_be_true_of_city);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 加载图标
		ImageLoader.getInstance().displayImage(jsonObject.optString("PATH", ""),
				holder.iv_icon);

		holder.tv_title.setText(jsonObject.optString("COUPON_NAME", ""));

		// A record without "isShow" defaults to collapsed.
		if (jsonObject.optBoolean("isShow", false)) {
			holder.ll_explain.setVisibility(View.VISIBLE);
			holder.iv_arrow.setImageResource(R.drawable.arrow_up);
		} else {
			holder.ll_explain.setVisibility(View.GONE);
			holder.iv_arrow.setImageResource(R.drawable.arrow_down);
		}

		String used = jsonObject.optString("USED", "");
		String expire = jsonObject.optString("EXPIRE", "");
		String order_used = jsonObject.optString("ORDER_USED", "");
		// Used is checked before expired, so a coupon with both ORDER_USED and EXPIRE set to "yes"
		// shows 已使用; any other value, including a missing key, falls through to 未使用 in orange.
		if ("yes".equals(order_used)) { // 优惠券是否已经使用
			holder.tv_type.setTextColor(mContext.getResources().getColor(
					R.color.list_divider));
			holder.tv_type.setText("已使用");
		} else if ("yes".equals(expire)) { // 优惠券是否过期
			holder.tv_type.setTextColor(mContext.getResources().getColor(
					R.color.list_divider));
			holder.tv_type.setText("已过期");
		} else {
			holder.tv_type.setTextColor(mContext.getResources().getColor(
					R.color.orange));
			holder.tv_type.setText("未使用");
		}

		// Missing dates give empty halves, so a record with neither key shows 有效期：至.
		holder.tv_validity.setText("有效期："
				+ jsonObject.optString("VALID_START", "") + "至"
				+ jsonObject.optString("VALID_END", ""));

		holder.tv_be_true_of_city.setText("适用城市："
				+ jsonObject.optString("CITYS", ""));

		String all_prov = jsonObject.optString("ALL_PROV", "");
		// Only the exact string "yes" selects the all-merchants text, and TASK_CONTENT is appended
		// straight after 所有商户 with no separator.
		if ("yes".equals(all_prov)) { // 适用全部商户
			holder.tv_be_true_of.setText("适用商户："
					+ "所有商户"
					+ jsonObject.optString("TASK_CONTENT", ""));

		} else { // 适用指定商户
			JSONArray jsonArray = jsonObject.optJSONArray("PROVS");
			// An empty or missing PROVS list clears tv_be_true_of.
			if (jsonArray != null && jsonArray.length() != 0) {
				// Names are joined with a full-width comma and the last one is followed by a
				// full-width semicolon: PROV_NAME values A and B give 适用商户：A，B；, and a single C
				// gives 适用商户：C；.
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
		// Uses optString without a fallback, so a missing MEMO shows as an empty string.
		holder.tv_content.setText(jsonObject.optString("MEMO"));

		// A final copy lets the click listener reach this row's views; the listener is replaced on
		// every bind, so it always acts on the record now shown.
		final ViewHolder holder1 = holder;
		// 点击展开收缩
		holder.ll_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (jsonObject.optBoolean("isShow", false)) {
						// The flag is written back into the record, so the state persists when the
						// row scrolls away and is rebound by getView.
						jsonObject.put("isShow", false);
						holder1.ll_explain.setVisibility(View.GONE);
						holder1.iv_arrow.setImageResource(R.drawable.arrow_down);
					} else {
						jsonObject.put("isShow", true);
						holder1.ll_explain.setVisibility(View.VISIBLE);
						holder1.iv_arrow.setImageResource(R.drawable.arrow_up);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}

	/**
	 * Builds the removal body from the stored customer id and token plus the coupon id; on a
	 * JSONException it returns an empty string.
	 */
	private String requestBody(String coupon_sid) {
		JSONObject jsonObject;
		String returnString = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("COUPON_SID", coupon_sid);
			returnString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnString;
	}

	/**
	 * 端口移除优惠券接口
	 * 
	 * @param portName
	 *            端口
	 * @param requestType
	 *            请求数据
	 */
	private void RemoveFavorable(final int position, String portName,
			String requestType) {
		// 请求数据含TOKEN，不写入日志
		Log.e("portName+++", portName);

		// The operation name and the JSON body travel as the positional arguments arg0 and arg1 of
		// the single remote method "call".
		AbSoapParams mAbSoapParams = new AbSoapParams();
		mAbSoapParams.put("arg0", portName); // 接口名称
		mAbSoapParams.put("arg1", requestType); // json格式的请求数据

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				mAbSoapParams, new AbSoapListener() {

					// 成功返回Json方法
					@Override
					public void onSuccess(int statusCode, String returnData) {
						Log.e("returnData+++++++++++++++", returnData);

						try {
							JSONObject returnDataJson = new JSONObject(
									returnData);

							// 返回状态码
							int codeValue = returnDataJson.optInt("code", 1);
							// A missing code defaults to 1, so only an explicit 0 removes the row;
							// position was captured when the request was made, so it must still
							// index the same record when the reply arrives.
							if (codeValue == 0) {
								// 删除item
								mInfos.remove(position);
								// 刷新适配器
								notifyDataSetChanged();
							}

							// Reached only when the reply parses as JSON; onFinish also dismisses
							// the dialog.
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
					}

					// 开始
					@Override
					public void onStart() {
						loading.show();
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						loading.dismiss();
					}
				});
	}

	/**
	 * 刷新 ViewPager中第3个Fragment
	 */
	private void refreshFragmentEvaluate() {

		// Requires mContext to be an Activity whose layout holds a ViewPager with id pager backed
		// by MyFragmentPagerAdapter, and page index 2 must be a FragmentEvaluate, or the casts
		// throw.
		ViewPager viewPager = (ViewPager) ((Activity) mContext)
				.findViewById(R.id.pager);
		MyFragmentPagerAdapter adapter1 = (MyFragmentPagerAdapter) viewPager
				.getAdapter();
		FragmentEvaluate fragment11 = (FragmentEvaluate) adapter1.getItem(2);
		// 设置刷新
		fragment11.setIsRefresh(true);
	}
	/**
	 * Caches a row's child views in the view tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout ll_show; // 展开、收缩区域
		LinearLayout ll_explain; // 说明区域
		TextView tv_title; // 名称
		TextView tv_type; // 优惠券状态
		TextView tv_validity; // 有效期
		TextView tv_be_true_of; // API：PROVS（商户名称集合）ALL_PROV（是否全商户）
		TextView tv_delete_favorable; // 删除优惠券
		TextView tv_be_true_of_city; // 城市
		TextView tv_content; // 说明
		ImageView iv_icon; // 大图标
		ImageView iv_arrow; // 箭头
	}

}
