/*
 * Fetches a list of service rows from a SOAP service, shows each row's parts, and lets the user
 * swap parts, re-filter the oil choice or delete rows, then forwards the result to
 * MerchantListActivity. onCreate reads the car and MA ids from the intent, and initData sends the
 * first request; MySoaprt.onSuccess rebuilds datas, isNull, maId and pduId from the "details"
 * object, which is kept as body. A row click records clickPosition and item and opens a picker.
 * onActivityResult uses those same fields to replace the old part's cost with the new one in
 * countFee, datas and body alike. Deletion updates ma, countFee, isNull, datas and body's LIST
 * together.
 */
package com.almefen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.KeepupPartsAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 养车配件选择界面
 */

public class KeepupPartsActivity extends Activity {
	/**
	 * Method name sent as arg0; both request sites pass this same value.
	 */
	private final String FLASHSALE = "optMaMultItemDtl";
	private Context mContext;
	private Dialog loading;// 读取数据中
	private AbSoapUtil mAbSoapUtil;
	private LinearLayout title_left;
	private ImageView iv_close;
	private TextView tv_fee;
	private TextView tv_old_fee;
	private TextView tv_next;

	private LinearLayout ll_hint;
	private ListView lv_parts;

	private KeepupPartsAdapter adapter;

	private Intent intent;
	private ArrayList<JSONObject> datas;
	/**
	 * Holds one true entry per row whose BOMS array is empty; only its size is read, to toggle
	 * ll_hint and to block the next button.
	 */
	private ArrayList<Boolean> isNull;

	private String car_uuid;
	private String car_id;
	/**
	 * Comma-separated ids sent as "MA"; deletion strips the deleted row's MA_SID, so a later oil
	 * reload requests only the remaining rows.
	 */
	private String ma;
	/**
	 * Running prepaid total shown in tv_fee; part swaps and deletions adjust it incrementally
	 * rather than re-reading the response.
	 */
	private int countFee;
	private int countOldFee;

	/**
	 * Comma-joined MA_SID and PDU_ID of rows that have parts, passed to MerchantListActivity;
	 * rebuilt after each response and each deletion.
	 */
	private StringBuffer maId;
	private StringBuffer pduId;

	/**
	 * Row index of the last opened picker; onActivityResult writes the choice back at this index.
	 */
	private int clickPosition;

	/**
	 * The BOM entry (slot 0 or 1 of a row's BOMS) that was last clicked; its PREPAT_PRICE times
	 * UNIT_COUNT is subtracted when a replacement comes back.
	 */
	JSONObject item;
	JSONArray jsonArray;
	/**
	 * The three oil filters stay null until the oil picker returns; requestBody sends empty
	 * strings in their place.
	 */
	private String bom_brand;// 品牌
	private String oil_type;// 粘度
	private String bom_model;// 型号
	/**
	 * The "details" object of the last successful response, edited in place to mirror datas and
	 * forwarded as a string by the next button.
	 */
	private JSONObject body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_parts);
		mContext = this;
		if (mAbSoapUtil == null)
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		intent = getIntent();
		if (intent != null) {
			car_uuid = intent.getStringExtra("CAR_UUID");
			ma = intent.getStringExtra("MA");
			car_id = intent.getStringExtra("CAR_ID");
		}

		// initWidget creates the adapter and loading dialog that bindListener and the callbacks
		// use, and initData creates the lists before the response fills them.
		initWidget();
		bindListener();
		initData();
	}

	private void initWidget() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		lv_parts = (ListView) findViewById(R.id.lv_parts);
		loading = DialogUtil.showLoadingDialog(mContext);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_old_fee = (TextView) findViewById(R.id.tv_old_fee);
		tv_next = (TextView) findViewById(R.id.tv_next);

		adapter = new KeepupPartsAdapter(mContext);
		lv_parts.setAdapter(adapter);
	}

	private void bindListener() {
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		title_left.setOnClickListener(myOnClickListener);
		tv_next.setOnClickListener(myOnClickListener);
		iv_close.setOnClickListener(myOnClickListener);
		adapter.setItemListener(new KeepupPartsAdapter.itemListener() {

			@Override
			public void itemOnClickListener(int position, JSONObject jsonObject) {
				// Opens a picker for slot 0 of the row. A fixed BOM_TYPE value goes to
				// JiYouPartsSelectActivity with code 202, which triggers a full reload. Every
				// other type goes to PartsSelectActivity with code 200, whose result is patched in
				// locally.
				clickPosition = position;
				JSONObject json = datas.get(position);
				jsonArray = json.optJSONArray("BOMS");
				item = jsonArray.optJSONObject(0);
				// 点击机油
				if ("9ff8e7c8-9894-4333-b37a-b2babb746545".equals(item
						.optString("BOM_TYPE"))) {
					intent = new Intent(mContext, JiYouPartsSelectActivity.class);
					intent.putExtra("BOM_TYPE", item.optString("BOM_TYPE"));
					intent.putExtra("CAR_UUID", car_uuid);
					intent.putExtra("BOM_BRAND_NAME", item.optString("BOM_BRAND_NAME"));
					intent.putExtra("BOM_BRAND", item.optString("BOM_BRAND"));
					intent.putExtra("OIL_TYPE", item.optString("OIL_TYPE"));
					intent.putExtra("BOM_MODEL", item.optString("BOM_MODEL"));
					startActivityForResult(intent, 202);
				} else {
					intent = new Intent(mContext, PartsSelectActivity.class);
					intent.putExtra("BOM_TYPE", item.optString("BOM_TYPE"));
					intent.putExtra("CAR_UUID", car_uuid);
					intent.putExtra("USE_COUNT", item.optString("USE_COUNT"));
					intent.putExtra("UNIT_COUNT", item.optString("UNIT_COUNT"));
					intent.putExtra("PRICE_ID", item.optString("PRICE_ID"));
					startActivityForResult(intent, 200);
				}
			}
		});

		adapter.setItem2Listener(new KeepupPartsAdapter.item2Listener() {

			@Override
			public void itemOnClickListener(int position, JSONObject jsonObject) {
				// Same as the slot-0 picker but for BOMS slot 1, with code 201. The row comes from
				// the passed jsonObject rather than from datas.
				clickPosition = position;
				jsonArray = jsonObject.optJSONArray("BOMS");
				item = jsonArray.optJSONObject(1);
				intent = new Intent(mContext, PartsSelectActivity.class);
				intent.putExtra("BOM_TYPE", item.optString("BOM_TYPE"));
				intent.putExtra("CAR_UUID", car_uuid);
				intent.putExtra("USE_COUNT", item.optString("USE_COUNT"));
				intent.putExtra("UNIT_COUNT", item.optString("UNIT_COUNT"));
				intent.putExtra("PRICE_ID", item.optString("PRICE_ID"));
				startActivityForResult(intent, 201);
			}
		});

		adapter.setDeleteItem(new KeepupPartsAdapter.deleteItem() {

			@SuppressLint("NewApi")
			@Override
			public void deleteItemOnClickListener(int position, String ma_sid) {

				// Rebuilds ma without the deleted MA_SID; ms counts kept parts so only the first
				// has no leading comma, e.g. "a,b,c" minus "b" gives "a,c".
				String[] mas = ma.split(",");
				StringBuffer stringBuffer = new StringBuffer();
				int ms = 0;
				for (int i = 0; i < mas.length; i++) {
					if (!ma_sid.equals(mas[i])) {
						if (ms == 0) {
							stringBuffer.append(mas[i]);
							ms++;
						} else {
							stringBuffer.append("," + mas[i]);
							ms++;
						}
					}
				}
				ma = stringBuffer.toString();
		
				// Drops one marker only when the deleted row was short of stock, since only the
				// count of short rows is used.
				if (datas.get(position).optJSONArray("BOMS").length() == 0) {
					isNull.remove(0);
				}
				if (isNull.size() == 0) {
					ll_hint.setVisibility(View.GONE);
				}
				// The row's PREPAT_TOTAL is read before the row is removed; body stores the new
				// total as a string, as onActivityResult does.
				countFee = countFee - datas.get(position).optInt("PREPAT_TOTAL");
				tv_fee.setText("¥" + countFee);
				try {
					body.put("PREPAT_TOTAL", countFee + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// datas and body's LIST lose the same index, keeping positions aligned for later
				// clickPosition lookups.
				datas.remove(position);
				remove(position);
				// Re-joins ids from the remaining rows that have parts; a comma is prepended to
				// every entry except the one at index 0.
				maId.setLength(0);
				pduId.setLength(0);
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).optJSONArray("BOMS").length() != 0) {
						if (i == 0) {
							maId.append(datas.get(i).optString("MA_SID"));
							pduId.append(datas.get(i).optString("PDU_ID"));
						} else {
							maId.append("," + datas.get(i).optString("MA_SID"));
							pduId.append("," + datas.get(i).optString("PDU_ID"));
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Closes the screen once the last row is deleted.
				if(body.optJSONArray("LIST").length() ==0){
					finish();
				}
			}
		});
	}

	private void initData() {
		datas = new ArrayList<JSONObject>();
		isNull = new ArrayList<Boolean>();
		maId = new StringBuffer();
		pduId = new StringBuffer();
		getCouponEleLTAllList(FLASHSALE, requestBody());
	}

	/**
	 * Builds the request JSON from the customer id, token, city, current ma and car ids and the
	 * oil filters; returns "" if building fails.
	 */
	private String requestBody() {

		try {

			JSONObject jo = new JSONObject();
			jo.put("CUST_ID", new DataConfig(mContext).getCustId());
			jo.put("TOKEN", new DataConfig(mContext).getUserToken());
			jo.put("CITY", Constants.CITY_CODE);
			jo.put("MA", ma);
			jo.put("CAR_UUID", car_uuid);
			jo.put("CAR_ID", car_id);
			jo.put("BOM_BRAND", bom_brand==null? "":bom_brand);
			jo.put("OIL_TYPE", oil_type==null? "":oil_type);
			jo.put("BOM_MODEL", bom_model==null? "":bom_model);
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends the JSON as arg1 of a non-.NET SOAP "call" operation; the reply arrives asynchronously
	 * in a new MySoaprt.
	 */
	private void getCouponEleLTAllList(String methodName, String body) {
		// 访问服务器之前
		Log.e("portName+++", methodName);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", methodName);
		params.put("arg1", body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new MySoaprt());

	}

	/**
	 * Shows loading on start and dismisses it on success, failure, finish and token failure.
	 */
	class MySoaprt extends AbSoapListener {

		@Override
		public void onSuccess(int statusCode, String content) {
			loading.dismiss();
			Log.e("returnData+++++++++++++++", content);
			try {
				JSONObject returnInfo = new JSONObject(content);
				// A missing code defaults to 1, so anything but an explicit 0 shows the message
				// toast and leaves the current rows in place.
				int returnCode = returnInfo.optInt("code", 1);
				String message = returnInfo.optString("message");
				if (returnCode == 0) {
					// Clears all derived state first, so a reload after an oil choice replaces the
					// rows instead of appending to them.
					isNull.clear();
					datas.clear();
					maId.setLength(0);
					pduId.setLength(0);
					body = returnInfo.getJSONObject("details");
					countFee = body.optInt("PREPAT_TOTAL", 0);
					countOldFee = body.optInt("VISIT_TOTAL", 0);
					tv_fee.setText("¥" + countFee);
					JSONArray array = body.optJSONArray("LIST");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							datas.add(array.optJSONObject(i));
							// Rows with empty BOMS stay in datas so they are still listed, but
							// they are counted in isNull and left out of maId and pduId.
							if (array.optJSONObject(i).optJSONArray("BOMS")
									.length() == 0) {
								isNull.add(true);
							} else {
								if (i == 0) {
									maId.append(array.optJSONObject(i)
											.optString("MA_SID"));
									pduId.append(array.optJSONObject(i)
											.optString("PDU_ID"));
								} else {
									maId.append("," + array.optJSONObject(i).optString("MA_SID"));
									pduId.append("," + array.optJSONObject(i).optString("PDU_ID"));
								}
							}
						}
						adapter.setItemTop(datas);
						if (isNull.size() != 0) {
							ll_hint.setVisibility(View.VISIBLE);
						}
					}
				} else {
					AbToastUtil.showToast(mContext, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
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

		@Override
		public void onTokenFail() {
			super.onTokenFail();
			loading.dismiss();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;

			case R.id.iv_close:
				ll_hint.setVisibility(View.GONE);
				break;

			case R.id.tv_next:
				// Next is refused while any short-of-stock row remains, so those rows must be
				// deleted first.
				if (isNull.size() != 0) {
					AbToastUtil.showToast(mContext, "请先取消库存不足项目");
				} else {
					Intent intent = new Intent(mContext,
							MerchantListActivity.class);
					intent.putExtra("body", body.toString());
					intent.putExtra("MA", maId.toString());
					intent.putExtra("CAR_ID", car_id);
					intent.putExtra("CAR_UUID", car_uuid);
					intent.putExtra("PDU_ID", pduId.toString());
					startActivity(intent);
				}
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Code 100 means a part was chosen. Example: old 50×2=100, new 60×2=120, so countFee
			// goes 500→520 and the row total 300→320. The choice then fills BOMS slot 0 in both
			// datas and body.
			if (requestCode == 200 && resultCode == 100) {
				String selectItem = data.getStringExtra("selectItem");
				JSONObject object = new JSONObject(selectItem);
				int itemFee = item.optInt("PREPAT_PRICE")
						* item.optInt("UNIT_COUNT");
				int selectFee = object.optInt("PREPAT_PRICE")
						* object.optInt("UNIT_COUNT");
				countFee = countFee - itemFee + selectFee;
				tv_fee.setText("¥" + countFee);

				int itemPrepatTotal = datas.get(clickPosition).optInt(
						"PREPAT_TOTAL");

				int selectPrepatTotal = itemPrepatTotal - itemFee + selectFee;

				datas.get(clickPosition).put("PREPAT_TOTAL",
						selectPrepatTotal + "");
				datas.get(clickPosition).optJSONArray("BOMS").put(0, object);
				adapter.notifyDataSetChanged();
				body.put("PREPAT_TOTAL", countFee + "");
				body.optJSONArray("LIST").optJSONObject(clickPosition)
						.put("PREPAT_TOTAL", selectPrepatTotal + "");
				body.optJSONArray("LIST").optJSONObject(clickPosition)
						.optJSONArray("BOMS").put(0, object);
			} else if (requestCode == 201 && resultCode == 100) {
				String selectItem = data.getStringExtra("selectItem");
				JSONObject object = new JSONObject(selectItem);
				int itemFee = item.optInt("PREPAT_PRICE")
						* item.optInt("UNIT_COUNT");
				int selectFee = object.optInt("PREPAT_PRICE")
						* object.optInt("UNIT_COUNT");
				countFee = countFee - itemFee + selectFee;
				tv_fee.setText("¥" + countFee);

				int itemPrepatTotal = datas.get(clickPosition).optInt(
						"PREPAT_TOTAL");

				int selectPrepatTotal = itemPrepatTotal - itemFee + selectFee;

				datas.get(clickPosition).put("PREPAT_TOTAL",
						selectPrepatTotal + "");
				datas.get(clickPosition).optJSONArray("BOMS").put(1, object);
				adapter.notifyDataSetChanged();
				body.put("PREPAT_TOTAL", countFee + "");
				body.optJSONArray("LIST").optJSONObject(clickPosition)
						.put("PREPAT_TOTAL", selectPrepatTotal + "");
				body.optJSONArray("LIST").optJSONObject(clickPosition)
						.optJSONArray("BOMS").put(1, object);

			}else if(requestCode == 202 && resultCode==100){//机油
				bom_brand = data.getStringExtra("select_bom_brand");
				oil_type = data.getStringExtra("select_oil_type");
				bom_model = data.getStringExtra("select_bom_model");
				getCouponEleLTAllList(FLASHSALE, requestBody());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets "isStart" to false on each object itself before adding it; returns an empty list for
	 * null or empty input, and keeps what was collected if an element fails.
	 */
	public ArrayList<JSONObject> jsonArray2List(JSONArray jsonarray) {
		ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
		try {
			if (jsonarray != null && jsonarray.length() != 0) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject item = jsonarray.getJSONObject(i);
					item.put("isStart", false);
					datas.add(item);
				}
			}
		} catch (Exception e) {
		}
		return datas;
	}

	/**
	 * Replaces body's LIST with a copy lacking index deleteItem; negative or too-large indices
	 * leave LIST unchanged, and an index equal to the length copies every element.
	 */
	public void remove(int deleteItem) {
		JSONArray jsonArray = body.optJSONArray("LIST");
		JSONArray mJsonArray = new JSONArray();
		if (deleteItem < 0 || deleteItem > jsonArray.length())
			return;
		for (int i = 0; i < deleteItem; i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = deleteItem + 1; i < jsonArray.length(); i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			body.put("LIST", mJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
