/*
 * Loads a service order's provider quote by task id, shows its maintenance combos and repair items
 * with price totals, lets the user tick items, swap a combo and confirm the selection. The
 * response handler keeps raw combos in m_ComboList and builds display copies in m_NewComboList,
 * whose BOMS leave out man-hour and car-acces entries and whose prices have those amounts taken
 * off. Man-hour and accessory sums are shown in their own rows, and the bottom total adds the
 * checked repair prices. Ticking a row runs totalRepairPay then totalUpkeepPay. Swapping goes
 * ComboCall, then ComboSelectActivity, then onActivityResult, then replaceCombo, which overwrites
 * the combo at mPosition.
 */
package com.almefen.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.ElectroRepairListAdapter;
import com.almefen.adapter.carwash.ElectroUpkeepListAdapter;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.net.QsNetUtil;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the back button, the accessory row and the confirm text; the three
 * inner BackCall subclasses receive row events from the two list adapters.
 */
public class ElectronFormActivity extends ParentActivity implements
		View.OnClickListener {
	private Context mContext;
	private AbSoapUtil mAbSoapUtil;
	private MyListView lv_repair_list, lv_upkeep_list;
	// 标题
	private TextView prov_name, car_acces_total_vst, agree_tv;
	/*
	 * 商户提供保养信息
	 */
	private JSONObject mMa_JsobjCurr;
	/**
	 * Raw "MA" array from the response; the per-combo loops use its length as their bound.
	 */
	private JSONArray mMa_All;// 商户所有保养信息
	/**
	 * Raw "REPAIR" array; its entries carry the "checked" flag that totalRepairPay and
	 * requestNetConfrim read.
	 */
	private JSONArray mMa_Repair;// 商户所有维修信息
	private ElectroUpkeepListAdapter electroUpkeepListAdapter;
	private ElectroRepairListAdapter electroRepairListAdapter;
	/**
	 * Taken from CAR_UUID and sent to ComboSelectActivity as "mStrCarUuid".
	 */
	private String mCarUuid;// 用于切换商户请求车辆信息参数

	private TextView tvMainHourTotal, tvMainHourTotalVst;
	private LinearLayout main_hour_ll;
	private LinearLayout repair_ll, upkeep_ll;
	// 车饰
	private LinearLayout car_acces_ll;
	private ImageView arrow_right;
	private TextView accessory_tv;
	private TextView car_acces_total;
	private Dialog dialogLoading;
	/**
	 * m_ComboList holds full combo objects with BOMS in display order; m_NewComboList holds new
	 * objects at the same indexes for the upkeep adapter. Loops index both with one i, so the two
	 * must keep equal length and order.
	 */
	private JSONArray m_ComboList, m_ComboListTrim, m_NewComboList;
	/**
	 * Index of the combo being swapped; ComboCall sets it and replaceCombo overwrites m_ComboList
	 * at it.
	 */
	private int mPosition = 0;
	Float mhPriceSelect = 0.0f;
	/**
	 * Screen-wide man-hour prepay, man-hour visit and car-acces visit sums; totalUpkeepPay and
	 * replaceCombo set them to zero before summing again.
	 */
	Float m_MhPriceTotal = 0.0f;
	Float m_MhVstPriceTotal = 0.0f;
	Float m_FlVsitTotal = 0.0f;
	/**
	 * BOM_NAME values of counted car-acces entries, joined with no separator ("A" then "B" gives
	 * "AB"); when non-empty, the row arrow shows and a tap opens AccessoryDetaill.
	 */
	private String mAllaccessory = "";
	/**
	 * Read from the "taskId" extra; both the load and the confirm request send it.
	 */
	private String mTaskId;
	private TextView total_pay, visit_price;// 提供方总价
	private String mForConfirm; // 确认前提订单状态
	/**
	 * Captured by ComboCall and written into the replacement combo's CUST_ACCEPT.
	 */
	private String mCustAccept;// 换套餐备注伪历史用
	private String strPduSid;// 商户选择orederPdu_sid
	/**
	 * Fresh array parsed from the string TransferInfo receives, so its reads never touch
	 * m_ComboList.
	 */
	private JSONArray mJArrayMa;
	private Float mF_CarAccess;
	/**
	 * Handles the "orderCustomerReCheckInfo" reply: onStart shows the loading dialog, and success,
	 * failure and finish dismiss it.
	 */
	AbSoapListener listener = new AbSoapListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
			dialogLoading.dismiss();
			Log.e("++++++Electro++++", content + "");
			try {
				// Only codes 0 and 100 do anything; any exception while parsing is caught and
				// dropped, leaving views as they were.
				JSONObject results = new JSONObject(content);
				JSONObject details = results.getJSONObject("details");
				if (results.getInt("code") == 0) {
					mCarUuid = details.getString("CAR_UUID");
					prov_name.setText("提供方："
							+ details.optString("PROV_NAME", ""));
					mMa_All = details.getJSONArray("MA");
					mMa_Repair = details.getJSONArray("REPAIR");
					mForConfirm = details.optString("FOR_CONFIRM", "");
					String task_state = details.optString("TASK_STATE", "");// 78商户提交
					// agree_tv visibility changes only when TASK_STATE is "78"; other states leave
					// it as it was.
					if ("78".equals(task_state)) { // yes可确认
						if ("yes".equals(mForConfirm)) {
							agree_tv.setVisibility(View.VISIBLE);
						} else {
							agree_tv.setVisibility(View.GONE);
						}
					}
					m_ComboList = details.getJSONArray("MA");
					// Every combo and repair starts checked, so the first totals count everything;
					// m_ComboList and mMa_All both come from the "MA" key, so the bound matches.
					for (int i = 0; i < mMa_All.length(); i++) {
						m_ComboList.getJSONObject(i).put("checked", true);
					}
					for (int i = 0; i < mMa_Repair.length(); i++) {
						mMa_Repair.getJSONObject(i).put("checked", true);
					}
					if (mMa_All != null && mMa_All.length() > 0) {
						// Sorting comes before copying, so the display copies follow the sorted
						// order.
						m_ComboList = MaSort(m_ComboList);
						// Copies leave out BOMS; the loop below puts a filtered BOMS back into
						// each copy.
						m_NewComboList = copyJaExSpecKey(m_ComboList, "BOMS");
						JSONArray jaBoms = new JSONArray();
						Float fPrepayTotal = 0.0f;
						Float mFVisitPrice = 0.0f;
						StringBuilder str = new StringBuilder();
						Float m_FlTotal = 0.0f;
						// Per combo, BOMS are scanned once; local sums give this combo's deduction
						// and field sums feed the screen-wide rows.
						for (int i = 0; i < m_ComboList.length(); i++) {
							JSONObject jsobj = m_ComboList.getJSONObject(i);
							JSONArray boms = jsobj.getJSONArray("BOMS");
							JSONArray n_ComboList = copyJaExManHour(boms);
							JSONArray n_ComboListAcces = copyJaExCaracces(n_ComboList);
							JSONObject newjsobMa = m_NewComboList
									.getJSONObject(i);
							m_NewComboList.getJSONObject(i).put("BOMS",
									n_ComboListAcces);
							Float fCaraccessTotal = 0.0f;
							Float fCaraccessTotalVisit = 0.0f;
							Float mhPrePriceTotal = 0.0f;
							Float mhVstPriceTotal = 0.0f;
							for (int j = 0; j < boms.length(); j++) {

								JSONObject sbom = boms.getJSONObject(j);
								String strTypeUuid = boms.getJSONObject(j)
										.getString("TYPE_UUID");

								// A man-hour entry counts only with a non-empty PREPAT_PRICE; its
								// VISIT_PRICE is then parsed as well.
								if ("man-hour".equals(strTypeUuid)
										&& !"".equals(boms.getJSONObject(j)
												.getString("PREPAT_PRICE"))) {
									mhPrePriceTotal = mhPrePriceTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("PREPAT_PRICE"));
									m_MhVstPriceTotal = m_MhVstPriceTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("VISIT_PRICE"));
									mhVstPriceTotal = mhVstPriceTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("VISIT_PRICE"));
									m_MhPriceTotal = m_MhPriceTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("PREPAT_PRICE"));
								}

								// A car-acces entry counts under the same rule, and its name is
								// appended to mAllaccessory.
								if ("car-acces".equals(strTypeUuid)
										&& !"".equals(boms.getJSONObject(j)
												.getString("PREPAT_PRICE"))) {
									mAllaccessory = str.append(
											boms.getJSONObject(j).getString(
													"BOM_NAME")).toString();
									m_FlTotal = m_FlTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("PREPAT_PRICE"));
									// car-acces
									fCaraccessTotal = fCaraccessTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("PREPAT_PRICE"));
									fCaraccessTotalVisit = fCaraccessTotalVisit
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("VISIT_PRICE"));
									m_FlVsitTotal = m_FlVsitTotal
											+ Float.parseFloat(boms
													.getJSONObject(j)
													.getString("VISIT_PRICE"));
								}
							}

							// Example: PREPAY_TOTAL "300", one man-hour at 80 and one accessory at
							// 50 give 170.0, stored as a number in the display copy only.
							Float maPrePrice = Float.parseFloat(newjsobMa
									.getString("PREPAY_TOTAL"))
									- mhPrePriceTotal - fCaraccessTotal;
							Float maVstPrice = Float.parseFloat(newjsobMa
									.getString("VSTPRC_TOTAL"))
									- mhVstPriceTotal - fCaraccessTotalVisit;
							newjsobMa.put("PREPAY_TOTAL", maPrePrice);
							newjsobMa.put("VSTPRC_TOTAL", maVstPrice);
						}
						// On first load both rows are shown even when their sums are zero; only
						// the arrow depends on mAllaccessory.
						main_hour_ll.setVisibility(View.VISIBLE);

						car_acces_ll.setVisibility(View.VISIBLE);
						// Both branches write the same totals; they differ only in the arrow and
						// the accessory name text.
						if (!StringUtils.isEmpty(mAllaccessory)) {
							arrow_right.setVisibility(View.VISIBLE);
							accessory_tv.setText("（" + mAllaccessory + "）");
							car_acces_total.setText("￥"
									+ Utils.subZeroAndDot(String
											.valueOf(m_FlTotal)));
							car_acces_total_vst.setText("￥"
									+ Utils.subZeroAndDot(String
											.valueOf(m_FlVsitTotal)));
							car_acces_total_vst.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						} else {
							arrow_right.setVisibility(View.GONE);
							car_acces_total.setText("￥"
									+ Utils.subZeroAndDot(String
											.valueOf(m_FlTotal)));
							car_acces_total_vst.setText("￥"
									+ Utils.subZeroAndDot(String
											.valueOf(m_FlVsitTotal)));
							car_acces_total_vst.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						}
						tvMainHourTotal.setText("￥"
								+ Utils.subZeroAndDot(String
										.valueOf(m_MhPriceTotal)));
						tvMainHourTotalVst.setText("￥"
								+ Utils.subZeroAndDot(String
										.valueOf(m_MhVstPriceTotal)));
						tvMainHourTotalVst.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

						// Bottom totals come from the full m_ComboList, not the reduced copies, so
						// they include man-hour and accessory amounts; mMa_Repair must already be
						// set because TransferInfo calls totalRepairPay.
						TransferInfo(m_ComboList.toString());
						electroUpkeepListAdapter.setDatas(m_NewComboList);
						// The swap callback is attached here; the checkbox callback was given when
						// the adapter was built in initView.
						electroUpkeepListAdapter.setCall(new ComboCall());
						lv_upkeep_list
								.setAdapter(electroUpkeepListAdapter);
						// MyListView heights are recalculated after new data so the lists show all
						// rows.
						Utils.setListViewHeightBasedOnChildren(lv_upkeep_list);
						upkeep_ll.setVisibility(View.VISIBLE);
					} else {
						upkeep_ll.setVisibility(View.GONE);
					}
					// The repair adapter gets mMa_Repair itself, and SelectRepairCombl flips flags
					// in that array.
					if (mMa_Repair != null && mMa_Repair.length() > 0) {
						electroRepairListAdapter
								.setDatas(mMa_Repair);
						lv_repair_list
								.setAdapter(electroRepairListAdapter);
						Utils.setListViewHeightBasedOnChildren(lv_repair_list);
						repair_ll.setVisibility(View.VISIBLE);
					} else {
						repair_ll.setVisibility(View.GONE);
					}
				} else if (100 == results.getInt("code")) {
					Intent intent = new Intent();
					dialogLoading.dismiss();
					intent.setClass(ElectronFormActivity.this,
							LoginActivity.class);
					AbToastUtil.showToast(ElectronFormActivity.this, "令牌失效，请重新登录");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}

		@Override
		public void onStart() {
			dialogLoading.show();
		}

		@Override
		public void onFinish() {
			dialogLoading.dismiss();
		}
	};

	/**
	 * Handles the "orderCustomerReConfirm" reply; optString turns a numeric code into text, so
	 * code 0 gives "0" and the save toast. Failures are silent.
	 */
	AbSoapListener confrimListener = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			JSONObject results;
			try {
				results = new JSONObject(content);
				if ("0".equals(results.optString("code", ""))) {
					AbToastUtil.showToast(mContext, "保存成功");
				}
				Log.d("confrimResults", results.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {

		}

		@Override
		public void onStart() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before requestNet because the listener uses the dialog, views and
		// adapters it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electform);
		initView();
		requestNet();
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		// Result code 0 carries the chosen "strPduSid" and triggers replaceCombo; code 1 only
		// dismisses the loading dialog; other codes do nothing.
		super.onActivityResult(req, res, data);// result callback.
		if (res == 0) {
			strPduSid = data.getStringExtra("strPduSid");
			replaceCombo(strPduSid);
		} else if (res == 1) {
			dialogLoading.dismiss();
		}
	}

	/**
	 * Initialize the view
	 */
	private void initView() {
		// mContext is set first because AbSoapUtil.getInstance and the adapters use it.
		mContext = this;
		mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		findViewById(R.id.title_left).setOnClickListener(this);
		// One dialog is created here and shown and dismissed by every request listener.
		dialogLoading = DialogUtil.showLoadingDialog(this);
		prov_name = (TextView) findViewById(R.id.prov_name);
		this.arrow_right = (ImageView) findViewById(R.id.arrow_right);
		this.lv_upkeep_list = (MyListView) findViewById(R.id.lv_upkeep_list);
		this.lv_repair_list = (MyListView) findViewById(R.id.lv_repair_list);
		this.upkeep_ll = (LinearLayout) findViewById(R.id.upkeep_ll);
		this.repair_ll = (LinearLayout) findViewById(R.id.repair_ll);
		// Each adapter gets its checkbox callback at construction.
		electroUpkeepListAdapter = new ElectroUpkeepListAdapter(
				ElectronFormActivity.this, new SelectCombl());
		electroRepairListAdapter = new ElectroRepairListAdapter(
				ElectronFormActivity.this, new SelectRepairCombl());
		this.tvMainHourTotal = (TextView) findViewById(R.id.main_hour_total);
		this.tvMainHourTotalVst = (TextView) findViewById(R.id.main_hour_total_vst);
		this.main_hour_ll = (LinearLayout) findViewById(R.id.main_hour_ll);
		this.car_acces_ll = (LinearLayout) findViewById(R.id.car_acces_ll);
		car_acces_ll.setOnClickListener(this);

		this.accessory_tv = (TextView) findViewById(R.id.accessory_tv);
		this.car_acces_total = (TextView) findViewById(R.id.car_acces_total);
		this.car_acces_total_vst = (TextView) findViewById(R.id.car_acces_total_vst);
		this.agree_tv = (TextView) findViewById(R.id.agree_tv);
		agree_tv.setOnClickListener(this);
		this.total_pay = (TextView) findViewById(R.id.total_pay);
		this.visit_price = (TextView) findViewById(R.id.visit_price);
		// With no intent, mTaskId falls back to "".
		if (getIntent() != null) {
			mTaskId = getIntent().getStringExtra("taskId");
		} else {
			mTaskId = "";
		}
	}

	/**
	 * loading data on the list
	 */
	private void requestNet() {
		// The body is built from mTaskId; the reply goes to listener.
		QsNetUtil.requestDate(ElectronFormActivity.this,
				"orderCustomerReCheckInfo",
				QsNetUtil.orderEmpListInfoBody(this, mTaskId), listener);
	}

	// 选择的维修金额
	public Float totalRepairPay() {
		// Sums REPAIR_PRICE over checked repairs with a non-empty price. Example: checked 120 and
		// 30, unchecked 50, gives 150. An entry that throws JSONException is printed and skipped.
		Float totalRepair = 0f;
		for (int i = 0; i < mMa_Repair.length(); i++) {
			JSONObject jsobj;
			try {
				jsobj = mMa_Repair.getJSONObject(i);

				if (jsobj.optBoolean("checked", false)
						&& !StringUtils.isEmpty(jsobj.optString(
								"REPAIR_PRICE", ""))) {
					totalRepair += Float.parseFloat(jsobj.optString(
							"REPAIR_PRICE", "0"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return totalRepair;

	}

	// 保养金额计算
	public void totalUpkeepPay(Float repairTotal) {
		JSONArray boms = new JSONArray();
		JSONObject jsobj = null;
		m_MhVstPriceTotal = 0.0f;
		m_FlVsitTotal = 0.0f;
		m_MhVstPriceTotal = 0.0f;
		m_FlVsitTotal = 0.0f;
		StringBuilder str = new StringBuilder();
		m_MhPriceTotal = 0.0f;
		Float m_FlTotal = 0.0f;

		Float m_FlTotalRealPay = 0.0f;
		Float m_VisitPrice = 0.0f;

		// The filtered BOMS of each display copy are rebuilt from the raw combo.
		for (int i = 0; i < m_ComboList.length(); i++) {
			try {
				jsobj = m_ComboList.getJSONObject(i);
				boms = jsobj.getJSONArray("BOMS");
				JSONArray n_ComboList = copyJaExManHour(boms);
				JSONArray n_ComboListAcces = copyJaExCaracces(n_ComboList);
				JSONObject newjsobMa = m_NewComboList.getJSONObject(i);
				m_NewComboList.optJSONObject(i).put("BOMS", n_ComboListAcces);
			} catch (Exception e) {

			}
			Float fCaraccessTotal = 0.0f;
			Float mhPrePriceTotal = 0.0f;
			// Unchecked combos add nothing. Example: combos at 200 and 150 with only the first
			// checked and repairTotal 80 give total_pay ￥280.
			if (jsobj.optBoolean("checked", false)) {
				m_FlTotalRealPay += Float.parseFloat(jsobj.optString(
						"PREPAY_TOTAL", "0"));
				m_VisitPrice += Float.parseFloat(jsobj.optString("VSTPRC_TOTAL",
						"0"));
				for (int j = 0; j < boms.length(); j++) {

					// jsobj is reused for the BOM entry; the next outer pass assigns the combo
					// again before the checked test.
					jsobj = boms.optJSONObject(j);
					String strTypeUuid = boms.optJSONObject(j).optString(
							"TYPE_UUID");

					if ("man-hour".equals(strTypeUuid)
							&& !"".equals(boms.optJSONObject(j).optString(
									"PREPAT_PRICE"))) {
						mhPrePriceTotal = mhPrePriceTotal
								+ Float.parseFloat(boms.optJSONObject(j)
										.optString("PREPAT_PRICE"));
						m_MhVstPriceTotal = m_MhVstPriceTotal
								+ Float.parseFloat(boms.optJSONObject(j)
										.optString("VISIT_PRICE"));
						m_MhPriceTotal = m_MhPriceTotal
								+ Float.parseFloat(boms.optJSONObject(j)
										.optString("PREPAT_PRICE"));
					}

					if ("car-acces".equals(strTypeUuid)
							&& !"".equals(boms.optJSONObject(j).optString(
									"PREPAT_PRICE", ""))) {
						mAllaccessory = str.append(
								boms.optJSONObject(j).optString("BOM_NAME"))
								.toString();
						m_FlTotal = m_FlTotal
								+ Float.parseFloat(boms.optJSONObject(j)
										.optString("PREPAT_PRICE"));
						// car-acces
						fCaraccessTotal = fCaraccessTotal
								+ Float.parseFloat(boms.optJSONObject(j)
										.optString("PREPAT_PRICE"));
						m_FlVsitTotal = m_FlVsitTotal
								+ Float.parseFloat(boms.optJSONObject(j)
										.optString("VISIT_PRICE"));
					}
				}

			}

		}
		// The adapter is reset and notified so the rows show the rebuilt copies.
		electroUpkeepListAdapter.setDatas(m_NewComboList);
		electroUpkeepListAdapter.notifyDataSetChanged();
		total_pay.setText("￥"
				+ Utils.subZeroAndDot(String.valueOf(m_FlTotalRealPay
						+ repairTotal)));
		visit_price.setText("￥"
				+ Utils.subZeroAndDot(String.valueOf(m_VisitPrice + repairTotal)));
		// The visit price is drawn struck through next to the price to pay.
		visit_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		main_hour_ll.setVisibility(View.VISIBLE);

		car_acces_ll.setVisibility(View.VISIBLE);
		if (!StringUtils.isEmpty(mAllaccessory)) {
			arrow_right.setVisibility(View.VISIBLE);
			accessory_tv.setText("（" + mAllaccessory + "）");
			car_acces_total.setText("￥"
					+ Utils.subZeroAndDot(String.valueOf(m_FlTotal)));
			car_acces_total_vst.setText("￥"
					+ Utils.subZeroAndDot(String.valueOf(m_FlVsitTotal)));
			car_acces_total_vst.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			arrow_right.setVisibility(View.GONE);
			car_acces_total.setText("￥"
					+ Utils.subZeroAndDot(String.valueOf(m_FlTotal)));
			car_acces_total_vst.setText("￥"
					+ Utils.subZeroAndDot(String.valueOf(m_FlVsitTotal)));
			car_acces_total_vst.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}

		tvMainHourTotal.setText("￥"
				+ Utils.subZeroAndDot(String.valueOf(m_MhPriceTotal)));
		tvMainHourTotalVst.setText("￥"
				+ Utils.subZeroAndDot(String.valueOf(m_MhVstPriceTotal)));
		tvMainHourTotalVst.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Returns a new array holding the same entry objects minus those with TYPE_UUID "car-acces";
	 * null input gives null, and an entry without TYPE_UUID throws JSONException.
	 */
	private JSONArray copyJaExCaracces(JSONArray jsSrc) throws JSONException {
		JSONArray ja = new JSONArray();

		if (jsSrc == null) {
			return ja = null;
		}
		for (int i = 0; i < jsSrc.length(); i++) {
			JSONObject json = jsSrc.getJSONObject(i);
			if (!"car-acces".equals(json.getString("TYPE_UUID"))) {
				ja.put(json);
			}

		}
		return ja;

	}

	/**
	 * Same filter for "man-hour"; chaining it with copyJaExCaracces leaves only other BOM types.
	 */
	private JSONArray copyJaExManHour(JSONArray jsSrc) throws JSONException {
		JSONArray ja = new JSONArray();

		if (jsSrc == null) {
			return ja = null;
		}
		for (int i = 0; i < jsSrc.length(); i++) {
			JSONObject json = jsSrc.getJSONObject(i);
			if (!"man-hour".equals(json.getString("TYPE_UUID"))) {
				ja.put(json);
			}

		}
		return ja;

	}

	// 先将没有选中的套餐提到前面
	public static JSONArray MaSort(JSONArray args) {
		JSONArray jsonArrSort = new JSONArray();
		for (int i = 0; i < args.length(); i++) {
			JSONObject jsobj = args.optJSONObject(i);
			if ("no".equals(jsobj.optString("CUST_ACCEPT", ""))) {
				jsonArrSort.put(jsobj);
			}
		}
		for (int i = 0; i < args.length(); i++) {
			JSONObject jsobj = args.optJSONObject(i);
			if ("yes".equals(jsobj.optString("CUST_ACCEPT", ""))) {
				jsonArrSort.put(jsobj);
			}
		}
		return jsonArrSort;
	}

	/**
	 * Builds new objects copying every key except sKey; values are put as they are, so nested
	 * values are shared with the source. Null input gives null.
	 */
	private JSONArray copyJaExSpecKey(JSONArray jsSrc, String sKey)
			throws JSONException {
		JSONArray ja = new JSONArray();

		if (jsSrc == null) {
			return ja = null;
		}
		for (int i = 0; i < jsSrc.length(); i++) {
			JSONObject json = jsSrc.getJSONObject(i);
			JSONObject js = new JSONObject();
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				// 取得key
				String key = it.next();
				// 取得value
				Object temp = json.get(key);
				if (!key.equals(sKey)) {
					js.put(key, temp);
				}
			}
			ja.put(js);
		}
		return ja;

	}

	/**
	 * Sums the combo prices and shows the total and visit price
	 * 
	 * @param productInfo
	 */
	public void TransferInfo(String productInfo) {
		try {
			mJArrayMa = new JSONArray(productInfo);

			Float mFPrepayTotal = 0.0f;
			Float mFVisitPrice = 0.0f;
			for (int j = 0; j < mJArrayMa.length(); j++) {
				if (!mJArrayMa.getJSONObject(j).optBoolean("checked", false)) {
					continue;
				}
				// Prepay counts only for entries with MA_PARENT, while visit price needs only
				// VSTPRC_TOTAL; replacement combos built in replaceCombo carry both.
				if (mJArrayMa.getJSONObject(j).has("MA_PARENT")) {
					String strPrepayTotal = mJArrayMa.optJSONObject(j)
							.optString("PREPAY_TOTAL", "0");
					Float fPrepayTotal = Float.parseFloat(strPrepayTotal);
					mFPrepayTotal += fPrepayTotal;
				}
				if (mJArrayMa.getJSONObject(j).has("VSTPRC_TOTAL")) {
					String strVisitPrice = mJArrayMa.optJSONObject(j)
							.optString("VSTPRC_TOTAL", "0");
					Float fVisitPrice = Float.parseFloat(strVisitPrice);
					mFVisitPrice += fVisitPrice;
				}
			}
			Float repairTotal = totalRepairPay();
			total_pay.setText("￥"
					+ Utils.subZeroAndDot(String.valueOf(mFPrepayTotal
							+ repairTotal)));
			visit_price.setText("￥"
					+ Utils.subZeroAndDot(String.valueOf(mFVisitPrice
							+ repairTotal)));
			visit_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 更换商户 返回套餐

	private void replaceCombo(String strPduSid) {

		// Fetches the chosen combo with "getProvPduCombo", puts it at mPosition and rebuilds
		// copies and totals.
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("PDU_SID", strPduSid);
			parameters.put("TYPE", "app");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "getProvPduCombo");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		Log.e("arg1+++++++++++", parameters.toString());
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					@SuppressLint("NewApi")
					public void onSuccess(int statusCode, String content) {
						Log.e("retur商户详情保养套餐++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							if (returnInfo.getInt("code") == 0) {
								JSONObject returnDetails = returnInfo
										.getJSONObject("details");

								dialogLoading.dismiss();
								// The reply's MA_PARENT_NAME is stored as MA_NAME; the new combo
								// starts checked and takes CUST_ACCEPT from mCustAccept.
								JSONObject newJson = new JSONObject();
								newJson.put("PDU_NAME",
										returnDetails.getString("PDU_NAME"));
								newJson.put("VSTPRC_TOTAL", returnDetails.getString("VSTPRC_TOTAL"));	
								newJson.put("MA_NAME", returnDetails.getString("MA_PARENT_NAME"));
								
								newJson.put("MA_PARENT",
										returnDetails.getString("MA_PARENT"));
								newJson.put("TYPE_ID",
										returnDetails.getString("TYPE_ID"));
								newJson.put("SID",
										returnDetails.getString("SID"));
								newJson.put("PROV_SID",
										returnDetails.getString("PROV_SID"));
								newJson.put("checked", true);

								newJson.put("PREPAY_TOTAL",
										returnDetails.getString("PREPAY_TOTAL"));
								newJson.put("MA_DESC", "");
								newJson.put("CUST_ACCEPT", mCustAccept);
								newJson.put("BOMS",
										returnDetails.getJSONArray("BOMS"));

								// put with an index overwrites that slot; the other combos keep
								// their checked flags.
								m_ComboList.put(mPosition, newJson);
								Log.e("return comboList=",
										m_ComboList.toString());

								// Copies are rebuilt from scratch because the old ones already
								// hold reduced prices.
								m_NewComboList = copyJaExSpecKey(m_ComboList,
										"BOMS");

								JSONArray jaBoms = new JSONArray();
								m_MhVstPriceTotal = 0.0f;
								m_FlVsitTotal = 0.0f;
								m_MhVstPriceTotal = 0.0f;
								m_FlVsitTotal = 0.0f;
								StringBuilder str = new StringBuilder();
								Float mhPriceSelect = 0.0f;
								m_MhPriceTotal = 0.0f;
								m_FlVsitTotal = 0.0f;
								Float m_FlTotal = 0.0f;
								// Unlike totalUpkeepPay, this pass counts every combo whatever its
								// checked flag.
								for (int i = 0; i < m_ComboList.length(); i++) {
									JSONObject jsobj = m_ComboList
											.getJSONObject(i);
									JSONArray boms = jsobj
											.getJSONArray("BOMS");
									JSONArray n_ComboList = copyJaExManHour(boms);
									JSONArray n_ComboListAcces = copyJaExCaracces(n_ComboList);
									JSONObject newjsobMa = m_NewComboList
											.getJSONObject(i);
									m_NewComboList.getJSONObject(i).put(
											"BOMS", n_ComboListAcces);
									Float fCaraccessTotal = 0.0f;
									Float mhPrePriceTotal = 0.0f;
									// The snapshots give this combo's share of the running sums:
									// m_MhVstPriceTotal 40 before and 100 after means 60.
									Float mhVstPriceStart = m_MhVstPriceTotal;
									Float flVstPriceStart = m_FlVsitTotal;
									for (int j = 0; j < boms.length(); j++) {

										JSONObject sbom = boms
												.getJSONObject(j);
										String strTypeUuid = boms
												.getJSONObject(j).getString(
														"TYPE_UUID");

										if ("man-hour".equals(strTypeUuid)
												&& !"".equals(boms
														.getJSONObject(j)
														.getString("PREPAT_PRICE"))) {
											mhPrePriceTotal = mhPrePriceTotal
													+ Float.parseFloat(boms
															.getJSONObject(
																	j)
															.getString(
																	"PREPAT_PRICE"));
											m_MhVstPriceTotal = m_MhVstPriceTotal
													+ Float.parseFloat(boms
															.getJSONObject(
																	j)
															.getString(
																	"VISIT_PRICE"));
											m_MhPriceTotal = m_MhPriceTotal
													+ Float.parseFloat(boms
															.getJSONObject(
																	j)
															.getString(
																	"PREPAT_PRICE"));
										}

										if ("car-acces"
												.equals(strTypeUuid)
												&& !"".equals(boms
														.getJSONObject(j)
														.getString(
																"PREPAT_PRICE"))) {
											mAllaccessory = str
													.append(boms
															.getJSONObject(
																	j)
															.getString(
																	"BOM_NAME"))
													.toString();
											m_FlTotal = m_FlTotal
													+ Float.parseFloat(boms
															.getJSONObject(
																	j)
															.getString(
																	"PREPAT_PRICE"));
											// car-acces
											fCaraccessTotal = fCaraccessTotal
													+ Float.parseFloat(boms
															.getJSONObject(
																	j)
															.getString(
																	"PREPAT_PRICE"));
											m_FlVsitTotal = m_FlVsitTotal
													+ Float.parseFloat(boms
															.getJSONObject(
																	j)
															.getString(
																	"VISIT_PRICE"));
										}

									}

									Float maPrePrice = Float
											.parseFloat(newjsobMa
													.getString("PREPAY_TOTAL"))
											- mhPrePriceTotal
											- fCaraccessTotal;
									// Like the prepay figure above, this subtracts only this
									// combo's man-hour and car-acces visit prices.
									float maVstPrice = Float
											.parseFloat(newjsobMa
													.getString("VSTPRC_TOTAL"))
											- (m_MhVstPriceTotal - mhVstPriceStart)
											- (m_FlVsitTotal - flVstPriceStart);
									newjsobMa.put("PREPAY_TOTAL",
											maPrePrice);
									newjsobMa.put("VSTPRC_TOTAL",
											maVstPrice);

								}
								// Unlike the first load, rows are hidden here when there is no
								// man-hour sum or accessory name.
								if (m_MhPriceTotal > 0) {
									main_hour_ll.setVisibility(View.VISIBLE);
								} else {
									main_hour_ll.setVisibility(View.GONE);
								}

								if (!StringUtils.isEmpty(mAllaccessory)) {
									car_acces_ll.setVisibility(View.VISIBLE);
									accessory_tv.setText("（"
											+ mAllaccessory + "）");
									car_acces_total.setText("￥"
											+ Utils.subZeroAndDot(String
													.valueOf(m_FlTotal)));
									car_acces_total_vst.setText("￥"
											+ Utils.subZeroAndDot(String
													.valueOf(m_FlVsitTotal)));
									car_acces_total_vst.getPaint().setFlags(
											Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
								} else {
									car_acces_ll.setVisibility(View.GONE);
								}

								tvMainHourTotal.setText("￥"
										+ Utils.subZeroAndDot(String.valueOf(m_MhPriceTotal)));
								tvMainHourTotalVst.setText("￥"
										+ Utils.subZeroAndDot(String.valueOf(m_MhVstPriceTotal)));
								tvMainHourTotalVst.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

								electroUpkeepListAdapter
										.setDatas(m_NewComboList);

								electroUpkeepListAdapter
										.notifyDataSetChanged();
								Utils.setListViewHeightBasedOnChildren(lv_upkeep_list);
								// Runs last so the bottom totals see the replaced combo.
								TransferInfo(m_ComboList.toString());
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogLoading.dismiss();
						Log.e("ErrorreturnData+++++++++++++++", content);
					}

					@Override
					public void onStart() {
						dialogLoading.show();

					}

					@Override
					public void onFinish() {
						dialogLoading.dismiss();
					}
				});
	}

	// 跳转更换商户接口
	public class ComboCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			Intent intent = new Intent(mContext, ComboSelectActivity.class);
			JSONObject currentDate = (JSONObject) obj[0];
			mPosition = (Integer) obj[1];
			String currMaSid;
			String currProvSid;
			String strTypeUuid;
			String strPduSid;
			Float mhPriceForNine;
			switch (which) {
			case R.id.type_name:
				try {
					mMa_JsobjCurr = mMa_All.getJSONObject(mPosition);
					currMaSid = currentDate.getString("MA_PARENT");
					currProvSid = currentDate.getString("PROV_SID");
					strPduSid = currentDate.getString("SID");
					mCustAccept = currentDate.optString("CUST_ACCEPT", "");
					strTypeUuid = "";
					JSONArray jaBoms = new JSONArray();
					for (int i = 0; i < m_ComboList.length(); i++) {
						JSONObject jsobj = m_ComboList.getJSONObject(i);
						String strCompareMaSid = jsobj.getString("MA_PARENT");
						JSONArray boms = jsobj.getJSONArray("BOMS");
						if (strPduSid.equals(strCompareMaSid)) {
							for (int j = 0; j < boms.length(); j++) {
								if ("man-hour".equals(strTypeUuid)
										&& !"".equals(boms.getJSONObject(j)
												.getString("PREPAT_PRICE"))) {
									mhPriceForNine = Float.parseFloat(boms
											.getJSONObject(j).getString(
													"PREPAT_PRICE"));
									break;
								}
							}
						}
					}
					intent.putExtra("mStrCarUuid", mCarUuid);
					intent.putExtra("mStrSid", currProvSid);
					intent.putExtra("mStrMa", currMaSid);
					intent.putExtra("strPduSid", strPduSid);
					// Request code 0; the answer arrives in onActivityResult.
					startActivityForResult(intent, 0);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	}

	// 选择 保养套餐listView接口
	public class SelectCombl extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject currentDate = (JSONObject) obj[0];
			int position = (Integer) obj[1];
			switch (which) {
			case R.id.upkeep_up_cb:
				try {
					if (currentDate.optBoolean("checked", false)) {
						m_ComboList.optJSONObject(position)
								.put("checked", false);
						currentDate.put("checked", false);
						Float totalRepairPay = totalRepairPay();
						totalUpkeepPay(totalRepairPay);
					} else {
						m_ComboList.getJSONObject(position)
								.put("checked", true);
						currentDate.put("checked", true);
						Float totalRepairPay = totalRepairPay();
						totalUpkeepPay(totalRepairPay);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	// 选择 维修listView接口
	public class SelectRepairCombl extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject currentDate = (JSONObject) obj[0];
			int position = (Integer) obj[1];
			switch (which) {
			case R.id.repair_cb:
				try {
					if (currentDate.optBoolean("checked", false)) {

						mMa_Repair.optJSONObject(position).put("checked",
								false);
						currentDate.put("checked", false);
						Float totalRepairPay = totalRepairPay();
						totalUpkeepPay(totalRepairPay);
					} else {

						mMa_Repair.optJSONObject(position).put("checked", true);
						currentDate.put("checked", true);
						Float totalRepairPay = totalRepairPay();
						totalUpkeepPay(totalRepairPay);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.car_acces_ll:
			// The accessory detail opens only when there are accessory names to show.
			if (!StringUtils.isEmpty(mAllaccessory)) {
				Intent intents = new Intent();
				intents.setClass(this, AccessoryDetaill.class);
				intents.putExtra("mAllaccessory", mAllaccessory);
				this.startActivity(intents);
				this.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		case R.id.agree_tv: {
			// 商家提交单保养信息
			CustomDialog.showHintDialog(this, true, "提示", "确认后不可更改", getResources()
					.getString(R.string.cancel), getResources().getString(
					R.string.confirm), new CustomDialogButtonClickListener() {
				@Override
				public void rightButtonOnClickListener(
						Dialog customDialog) {
					customDialog.dismiss();
					// Confirmation runs only after the right-hand dialog button.
					confrimElectroForm();
				}

				@Override
				public void leftButtonOnClickListener(Dialog customDialog) {
					customDialog.dismiss();
				}
			});
		}
			break;

		default:
			break;
		}
	}

	// 确认维修保养套餐
	private void requestNetConfrim() {
		// Sends SIDs of checked combos and REPAIR_NAME of checked repairs, each list joined by
		// Utils.listToString, with mTaskId.
		ArrayList<String> pduList = new ArrayList<String>();
		ArrayList<String> repairList = new ArrayList<String>();
		for (int i = 0; i < m_ComboList.length(); i++) {
			JSONObject jsobj = m_ComboList.optJSONObject(i);
			if (jsobj.optBoolean("checked", false)) {
				pduList.add(jsobj.optString("SID", ""));
			}
		}
		for (int i = 0; i < mMa_Repair.length(); i++) {
			JSONObject jsobj = mMa_Repair.optJSONObject(i);
			if (jsobj.optBoolean("checked", false)) {
				repairList.add(jsobj.optString("REPAIR_NAME", ""));
			}
		}
		QsNetUtil.requestDate(ElectronFormActivity.this,
				"orderCustomerReConfirm", QsNetUtil.ConfrimEmpListInfoBody(
						this, mTaskId, Utils.listToString(pduList),
						Utils.listToString(repairList)), confrimListener);
	}

	private void confrimElectroForm() {
		requestNetConfrim();
	}
}
