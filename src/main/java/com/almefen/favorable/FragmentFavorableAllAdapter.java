/*
 * Binds a list of coupon JSON records to list rows, showing each coupon's image, name, status,
 * validity, cities, applicable merchants and a collapsible memo. The only expand state is each
 * record's "isShow" flag: getView reads it to set the panel and arrow, and the row's click
 * listener flips it in the record itself, so recycled views redraw the right state. setItemTop
 * replaces the whole list. setLoading must supply the dialog before RemoveFavorable runs, because
 * its SOAP callbacks show and dismiss it, and a reply with code 0 removes that record and
 * refreshes the list.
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

public class FragmentFavorableAllAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Backing list; it starts empty, so getCount returns 0 until setItemTop supplies data.
	 */
	private ArrayList<JSONObject> mInfos;
	private AbSoapUtil mAbSoapUtil;
	/**
	 * Null until setLoading is called; the RemoveFavorable callbacks dereference it without a
	 * check.
	 */
	private Dialog loading;
	private final String REMOVE_FAVORABLE = "couponCustomerRemove";

	public FragmentFavorableAllAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();
		// On a new instance the field is still null here, so the utility is always fetched from
		// AbSoapUtil.getInstance.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list change
	 * the rows; passing null makes getCount throw.
	 */
	public void setItemTop(ArrayList<JSONObject> mAppEntitys) {
		this.mInfos = mAppEntitys;
		notifyDataSetChanged();
	}
	
	public void setLoading(Dialog loading) {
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
		// The id is just the index, so ids of later rows shift when an earlier record is removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.favorable_listview_item, null);
			holder = new ViewHolder();
			holder.ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
			holder.ll_explain = (LinearLayout) view.findViewById(R.id.ll_explain);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holder.tv_validity = (TextView) view
					.findViewById(R.id.tv_validity);
			holder.tv_be_true_of = (TextView) view
					.findViewById(R.id.tv_be_true_of);
			holder.tv_be_true_of_city = (TextView) view
					.findViewById(R.id.tv_be_true_of_city);
			holder.tv_delete_favorable = (TextView) view
					.findViewById(R.id.tv_delete_favorable);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(jsonObject.optString("PATH", ""), holder.iv_icon);
		holder.tv_title.setText(jsonObject.optString("COUPON_NAME", ""));
		// A recycled row may still show another record's state, so the panel and arrow are set
		// from this record's flag every time.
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
		// ORDER_USED is checked before EXPIRE, so a coupon marked "yes" for both shows the used
		// label in the divider colour. Only the exact string "yes" counts; any other value falls
		// through to the orange unused label.
		if ("yes".equals(order_used)) {
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.list_divider));
			holder.tv_type.setText("已使用");
		} else if ("yes".equals(expire)) {
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.list_divider));
			holder.tv_type.setText("已过期");
		} else {
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.tv_type.setText("未使用");
		}
		// A missing start or end date becomes an empty string, leaving only the separator beside
		// the other date.
		holder.tv_validity.setText("有效期："
				+ jsonObject.optString("VALID_START", "")
				+ "至" + jsonObject.optString("VALID_END", ""));
		holder.tv_be_true_of_city.setText("适用城市："
				+ jsonObject.optString("CITYS", ""));
		// When not all merchants apply and "PROVS" is missing or empty, tv_be_true_of is
		// cleared.
		String all_prov = jsonObject.optString("ALL_PROV", "");
		// When ALL_PROV is "yes", the all-merchants label is followed directly by TASK_CONTENT,
		// and PROVS is ignored.
		if ("yes".equals(all_prov)) {
			holder.tv_be_true_of.setText("适用商户："
					+ "所有商户"+jsonObject.optString("TASK_CONTENT", ""));
		} else {
			JSONArray jsonArray = jsonObject.optJSONArray("PROVS");
			if (jsonArray!=null&&jsonArray.length()!=0) {
				StringBuffer stringBuffer=new StringBuffer("适用商户：");
				// Names are joined with a full-width comma and the last is followed by a
				// full-width semicolon; for example A, B, C gives "A，B，C；" and a single A gives
				// "A；".
				for (int i = 0; i < jsonArray.length(); i++) {
					stringBuffer.append(jsonArray.optJSONObject(i).optString("PROV_NAME", ""));
					if (i<jsonArray.length()-1) {
						stringBuffer.append("，");
					}else{
						stringBuffer.append("；");
					}
				}
				holder.tv_be_true_of.setText(stringBuffer);
			} else {
				holder.tv_be_true_of.setText("");
			}
		}
		// optString without a fallback yields an empty string for a missing MEMO.
		holder.tv_content.setText(jsonObject.optString("MEMO"));
		// The anonymous listener needs a final reference. A new listener is set on every getView,
		// so a recycled row always toggles the record it currently shows.
		final ViewHolder holder1=holder;
		holder.ll_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// put with a boolean value only throws for a null key, and the key here is a
					// constant; the catch exists because put declares JSONException.
					try {
						if (jsonObject.optBoolean("isShow", false)) {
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
	 * Builds the JSON body from the customer id, token and coupon sid; if building fails, an empty
	 * string is returned and sent as is.
	 */
	private String requestBody(String coupon_sid) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("COUPON_SID", coupon_sid);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * arg0 is the port name and arg1 the JSON body, both sent through the "call" operation.
	 * position is the index at call time, and the same index is removed when the reply arrives.
	 */
	private void RemoveFavorable(final int position,String arg0, String arg1) {
		Log.e("portName+++", arg0);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				params, new AbSoapListener() {
					@Override
					public void onStart() {
						loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject dest = new JSONObject(content);
							// A reply without "code" defaults to 1, so nothing is removed.
							int returnCode = dest.optInt("code", 1);
							if (returnCode == 0) {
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
				});
	}

	/**
	 * Caches the row's view lookups; it is stored as the view's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout ll_show;
		LinearLayout ll_explain;
		TextView tv_title;
		TextView tv_type;
		TextView tv_validity;
		TextView tv_delete_favorable;
		TextView tv_be_true_of_city;
		TextView tv_be_true_of;
		TextView tv_content;
		ImageView iv_arrow;
		ImageView iv_icon;
	}

	/**
	 * Requires mContext to be an Activity whose R.id.pager has a MyFragmentPagerAdapter holding a
	 * FragmentEvaluate at index 2; otherwise the casts throw. It only sets the refresh flag, and
	 * that fragment acts on the flag itself.
	 */
	private void refreshFragmentEvaluate() {
		ViewPager viewPager = (ViewPager) ((Activity) mContext)
				.findViewById(R.id.pager);
		// 刷新待评价
		FragmentEvaluate fragmentEvaluate = ((FragmentEvaluate) ((MyFragmentPagerAdapter) viewPager
				.getAdapter()).getItem(2));
		fragmentEvaluate.setIsRefresh(true);
	}
}
