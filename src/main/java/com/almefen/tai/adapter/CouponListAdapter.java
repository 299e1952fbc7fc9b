/*
 * Shows at most the first three entries of a JSONArray as rows of lv_rob_money_item, each with a
 * name and an image loaded through the shared ImageLoader. Every JSON read uses an opt method with
 * a default, so a missing key gives empty text or an empty URL instead of an exception. The file
 * also defines a click listener: users with no stored customer id or token go to the login screen,
 * and others go to the flash sale screen.
 */
package com.almefen.tai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.flash.sale.FlashSaleActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.util.DataConfig;

import org.json.JSONArray;

public class CouponListAdapter extends BaseAdapter {

	private Context ctx;
	private JSONArray datas;
	/**
	 * Built from the same context in the constructor, and read only by OnclkListener to check
	 * login state.
	 */
	private DataConfig dConfig;

	public CouponListAdapter(Context ctx) {

		this.ctx = ctx;
		dConfig = new DataConfig(ctx);

	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public JSONArray getDatas() {
		return datas;
	}

	@Override
	public int getCount() {

		// The count is capped at 3: 5 entries give 3, and 2 entries give 2. setDatas must have
		// been called first, because datas starts null.
		return datas.length() < 3 ? datas.length() : 3;
	}

	@Override
	public Object getItem(int position) {

		// opt returns null for an out-of-range index instead of throwing.
		return datas.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {

		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutinflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutinflater.inflate(R.layout.lv_rob_money_item, null);
			holder = new ViewHolder();
			holder.coupon_tv = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.coupon_iv = (ImageView) convertView.findViewById(R.id.coupon_iv);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// optJSONObject returns null for an entry that is not an object, so every shown entry must
		// be a JSON object.
		String content = datas.optJSONObject(position).optString("COUPON_NAME", "");
		String price = datas.optJSONObject(position).optString("COUPON_FEE", "0");

		String iv_url = datas.optJSONObject(position).optString("PATH", "");

		holder.coupon_tv.setText(content);
		if (!StringUtils.isEmpty(price)) {

		}
		// A missing PATH passes an empty URL to the loader.
		ImageLoader.getInstance().displayImage(iv_url, holder.coupon_iv);
		
		

		return convertView;
	}

	/**
	 * If the customer id or the token is null, the click opens LoginActivity with a fade
	 * transition; otherwise it opens FlashSaleActivity directly.
	 */
	class OnclkListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (dConfig.getCustId() == null || dConfig.getUserToken() == null) {

				// The cast below needs ctx to be an Activity; any other context would throw
				// ClassCastException.
				ctx.startActivity(new Intent(ctx, LoginActivity.class));
				((Activity) ctx).overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				ctx.startActivity(new Intent(ctx,FlashSaleActivity.class));
			}

		}
	}

	public class ViewHolder {

		TextView coupon_tv;

		TextView price_tv;

		ImageView coupon_iv;
	}
}
