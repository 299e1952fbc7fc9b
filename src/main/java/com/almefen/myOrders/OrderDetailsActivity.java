/*
 * Shows a supplementary order's details from a JSON "details" intent extra. initView binds the
 * views, parses the extra and then calls onSuccess, which builds the service list and fills the
 * fee rows. For the list, each "MA" entry is copied without "BOMS", then given a filtered BOMS
 * array with "man-hour" and "car-acces" items removed, before the copies go to
 * OrderUpkeepListAdapter. TransferInfo totals prepay and visit amounts over the unfiltered
 * entries.
 */
package com.almefen.myOrders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.orders.adapter.OrderUpkeepListAdapter;
import com.almefen.ui.ParentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补单详情
 */
public class OrderDetailsActivity extends ParentActivity implements View.OnClickListener {

	private LinearLayout title_left;
	private Context mContext;
	private OrderUpkeepListAdapter orderUpkeepListAdapter;
	private MyListView lv_upkeep_list;
	/**
	 * Null until initView parses the extra, and onSuccess runs only when it is non-null.
	 */
	private JSONObject details;// 补单详情
	private JSONArray mMa_All;
	private JSONArray m_ComboList;
	private JSONArray m_NewComboList;
	private JSONArray mJArrayMa;// 服务项目
	private RelativeLayout rl_youhui;// 优惠券父容器
	private RelativeLayout flash_sale_rl;// 上门取车父容器
	private TextView tv_youhui;// 优惠券价格
	private TextView bom_brand_name;// 上门取车金额
	private TextView tv_heji;// 合计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	private void initView() {
		mContext = this;
		title_left = (LinearLayout) findViewById(R.id.title_left);
		title_left.setOnClickListener(this);
		lv_upkeep_list = (MyListView) findViewById(R.id.lv_upkeep_list);
		rl_youhui = (RelativeLayout) findViewById(R.id.rl_youhui);
		flash_sale_rl = (RelativeLayout) findViewById(R.id.flash_sale_rl);
		tv_youhui = (TextView) findViewById(R.id.tv_youhui);
		bom_brand_name = (TextView) findViewById(R.id.bom_brand_name);
		tv_heji = (TextView) findViewById(R.id.tv_heji);
		orderUpkeepListAdapter = new OrderUpkeepListAdapter(mContext);
		try {
			if (this.getIntent() != null && getIntent().getStringExtra("details") != null) {
				// The "details" extra must be JSON; if not, details stays null and onSuccess
				// is not called.
				details = new JSONObject(getIntent().getStringExtra("details"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (details != null) {
			onSuccess();
		}
	}

	public void onSuccess() {
		try {
			// getJSONArray throws when "MA" is missing or not an array; the catch then also skips
			// the fee, coupon and total rows below, because they sit in the same try block.
			mMa_All = details.getJSONArray("MA");
			if (mMa_All != null && mMa_All.length() > 0) {
				m_ComboList = details.getJSONArray("MA");
				// The copy keeps the same entry order as m_ComboList, so index i refers to the
				// same order in both arrays inside the loop.
				m_NewComboList = copyJaExSpecKey(m_ComboList, "BOMS");// 获取构建不包含某键值的JArray//复制整张分单
				JSONArray n_ComboList;
				JSONArray n_ComboListAcces;
				JSONArray mJBoms = new JSONArray();
				// Filters each entry's BOMS in two passes. For example, TYPE_UUID values
				// ["man-hour","part","car-acces"] reduce to ["part"].
				for (int i = 0; i < m_ComboList.length(); i++) {
					JSONObject mjboms = m_ComboList
							.getJSONObject(i);
					mJBoms = mjboms.getJSONArray("BOMS");
					n_ComboList = copyJaExManHour(mJBoms);// 复制整张分单除去man-hour
					n_ComboListAcces = copyJaExCaracces(n_ComboList);// 复制整张分单除去car-acces
					mjboms = m_NewComboList.getJSONObject(i);
					// Writes the filtered array only into the copy, so m_ComboList keeps the full
					// BOMS that TransferInfo receives next.
					m_NewComboList.getJSONObject(i).put("BOMS", n_ComboListAcces);
				}
				TransferInfo(m_ComboList.toString());
				orderUpkeepListAdapter.setDatas(m_NewComboList);
				lv_upkeep_list.setAdapter(orderUpkeepListAdapter);
			}
			details.optInt("DLV_FEE",0);// 上门取车收取的费用
			// A missing HOME_SRV gives "" from optString, which is not "no", so the pickup-fee row
			// is shown, with DLV_FEE defaulting to 0 ("¥0").
			if (!details.optString("HOME_SRV").equals("no")) {
				bom_brand_name.setText("¥" + details.optInt("DLV_FEE",0));
				flash_sale_rl.setVisibility(View.VISIBLE);
			} else {
				flash_sale_rl.setVisibility(View.GONE);
			}
			int coupon_fee = details.optInt("COUPON_FEE",0);
			// A missing or zero COUPON_FEE hides the coupon row; COUPON_FEE 15 shows "-¥15".
			if (coupon_fee == 0) {
				rl_youhui.setVisibility(View.GONE);
			} else {
				tv_youhui.setText("-¥" + details.optInt("COUPON_FEE",0));// 优惠券抵扣金额
				rl_youhui.setVisibility(View.VISIBLE);
			}
			tv_heji.setText("¥" + details.optInt("PAYED_FEE",0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制JArray去除car-acces键值
	 * 
	 * @param jsSrc
	 * @return
	 * @throws JSONException
	 */
	private JSONArray copyJaExCaracces(JSONArray jsSrc) throws JSONException {
		// Returns a new array holding, in order, the same entry objects whose TYPE_UUID is not
		// "car-acces". Null input returns null, and an entry without TYPE_UUID makes getString
		// throw JSONException.
		JSONArray ja = new JSONArray();
		if (jsSrc == null)
			ja = null;
		else {
			for (int i = 0; i < jsSrc.length(); ++i) {
				JSONObject json = jsSrc.getJSONObject(i);

				if (!"car-acces".equals(json.getString("TYPE_UUID")))// TYPE_UUID，用于定位子分单的服务中car-acces和man-hour键值，
					ja.put(json);
			}
		}

		return ja;
	}

	/**
	 * 复制JArray去除man-hour键值
	 * 
	 * @param jsSrc
	 * @return
	 * @throws JSONException
	 */
	private JSONArray copyJaExManHour(JSONArray jsSrc) throws JSONException {
		// Same filter as copyJaExCaracces, applied to "man-hour"; onSuccess runs this pass first
		// and feeds its result to copyJaExCaracces.
		JSONArray ja = new JSONArray();
		if (jsSrc == null)
			ja = null;
		else {
			for (int i = 0; i < jsSrc.length(); ++i) {
				JSONObject json = jsSrc.getJSONObject(i);
				if (!"man-hour".equals(json.getString("TYPE_UUID")))
					ja.put(json);
			}
		}

		return ja;
	}

	/**
	 * 复制JArray去除BOMS键值
	 * 
	 * @param jsSrc
	 * @param sKey
	 * @return
	 * @throws JSONException
	 */
	private JSONArray copyJaExSpecKey(JSONArray jsSrc, String sKey)
			throws JSONException {
		// Builds a new object per entry with every key except sKey. The kept values are the same
		// instances, so nested arrays and objects are shared with the source, and null input
		// returns null.
		JSONArray ja = new JSONArray();
		if (jsSrc == null)
			ja = null;
		else {
			for (int i = 0; i < jsSrc.length(); ++i) {
				JSONObject json = jsSrc.getJSONObject(i);
				JSONObject js = new JSONObject();

			    Iterator<String> it = json.keys(); 
			    while(it.hasNext()){//遍历JSONObject 
			        String key = it.next();
			        Object temp = json.get(key);
			        if(!key.equals(sKey))
			        	js.put(key, temp);
			    }

				ja.put(js);
			}
		}

		return ja;
	}

	/**
	 * Re-parses the string into a fresh array and sums PREPAY_TOTAL, plus VSTPRC_TOTAL where
	 * present, into local float totals. A non-numeric value makes Float.parseFloat throw
	 * NumberFormatException, which this JSONException catch does not handle.
	 */
	public void TransferInfo(String productInfo) {
		try {
			mJArrayMa = new JSONArray(productInfo);
			new ArrayList<>();
			Float mFPrepayTotal = 0.0f;// 合计
			Float mFVisitPrice = 0.0f;// 上门费
			Float fVisitPrice;// 上门费 
			Float fPrepayTotal;// 预付金额
			String strPrepayTotal;
			String strVisitPrice;
			
			for (int j = 0; j < mJArrayMa.length(); j++) {
				// The loop stops at the first entry without "MA_PARENT" and does not skip over it:
				// for entries [has, lacks, has], only the first is summed.
				if(!mJArrayMa.getJSONObject(j).has("MA_PARENT") ){
					break;
				}
				strPrepayTotal = mJArrayMa.getJSONObject(j).getString("PREPAY_TOTAL");
				fPrepayTotal = Float.parseFloat(strPrepayTotal);
				mFPrepayTotal += fPrepayTotal;
				mJArrayMa.getJSONObject(j).getString("MA_PARENT");
				if (mJArrayMa.getJSONObject(j).has("VSTPRC_TOTAL")) {
					strVisitPrice = mJArrayMa.getJSONObject(j).getString("VSTPRC_TOTAL");
					fVisitPrice = Float.parseFloat(strVisitPrice);
					mFVisitPrice += fVisitPrice;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
