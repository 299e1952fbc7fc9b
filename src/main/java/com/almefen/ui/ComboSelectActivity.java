/*
 * Lets the user pick a combo for a car and hands the choice back to the screen that opened it. On
 * creation it reads the shop SID, MA code, car UUID and the currently chosen combo SID from the
 * launching intent, then asks the SOAP service (method buMaPduList) for the combo list. The
 * reply's details array is kept in a field, each shown entry gets a lettered PDU_NAME, and the
 * list goes to ComboReplaceAdapter together with the current combo SID. Tapping a row returns that
 * row's SID with result code 0; the back key or the left title button returns result code 1 with
 * no data.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.ComboReplaceAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboSelectActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_combo_list;
	private ComboReplaceAdapter CRAdapter;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	private String mStrSid, mStrMa, mStrPduSid;
	/**
	 * Full combo array from the last successful reply; onItemClick indexes into it by list
	 * position, so its order must match the adapter's data.
	 */
	private JSONArray details;
	/**
	 * Loading dialog, created in initView before getcomboList runs because the request callbacks
	 * show and dismiss it.
	 */
	private Dialog dialogInfo;
	private String mStrCarUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combo_select);
		// initView must run first: it reads the intent extras and creates dialogInfo, which
		// getcomboList and its listener use.
		initView();
		getcomboList();
	}

	private void initView() {
		dialogInfo = DialogUtil.showLoadingDialog(this);
		lv_combo_list = (ListView) findViewById(R.id.lv_combo_list);
		lv_combo_list.setOnItemClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		mStrSid = this.getIntent().getStringExtra("mStrSid");
		mStrPduSid = this.getIntent().getStringExtra("strPduSid");
		mStrMa = this.getIntent().getStringExtra("mStrMa");
		mStrCarUuid = this.getIntent().getStringExtra("mStrCarUuid");
	}

	/**
	 * Builds the JSON argument from the intent extras and starts an asynchronous SOAP call; the
	 * returned empty string carries no result, and all work happens in the listener callbacks.
	 */
	private String getcomboList() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("SID", mStrSid);
			parameters.put("MA", mStrMa);
			parameters.put("CAR_ID", mStrCarUuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "buMaPduList");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		Log.d("arg1+++++++++++", parameters.toString());
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("ret商户保养套餐列表+++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							// Only code 0 fills the list; any other code leaves it empty, and
							// onFinish still closes the dialog.
							if (returnCode == 0) {
								dialogInfo.dismiss();
								details = returnInfo.getJSONArray("details");
								// A missing details key throws JSONException, which is only
								// logged; an empty array leaves the list without an adapter.
								if (details==null||details.length()<=0) {
								} else {
									if (details.length() > 10) {
										// only the first ten combos are shown, named A, B, C...
										JSONArray detailsNew = new JSONArray();
										// detailsNew takes entries 0 to 9 in order, so list
										// position p still matches details index p in onItemClick.
										for (int i = 0; i < 10; i++) {
											detailsNew.put(details
													.optJSONObject(i));
										}
										for (int j = 0; j < detailsNew.length(); j++) {
											// The letter code is 65 plus the index, passed to
											// Utils.asciiToString as decimal text; index 2 passes
											// "67".
											int Asc = 65;
											Asc = Asc + j;
											// The name is written into the entry read from
											// details; detailsNew holds those same JSONObject
											// instances, so the shown rows carry the new names.
											JSONObject jsobj = details
													.getJSONObject(j);
											String asc = Utils
													.asciiToString(String
															.valueOf(Asc));
											jsobj.put("PDU_NAME", "套餐" + asc);
										}
										// The adapter gets the current combo SID from the intent
										// along with the data.
										CRAdapter = new ComboReplaceAdapter(
												ComboSelectActivity.this,
												mStrPduSid);
										CRAdapter.setDatas(detailsNew);
										lv_combo_list.setAdapter(CRAdapter);
									} else {
										// With ten or fewer entries, all of them are named in
										// place the same way and shown directly.
										for (int i = 0; i < details.length(); i++) {
											int Asc = 65;
											Asc = Asc + i;

											JSONObject jsobj = details
													.getJSONObject(i);

											String asc = Utils
													.asciiToString(String
															.valueOf(Asc));
											jsobj.put("PDU_NAME", "套餐" + asc);
										}
										CRAdapter = new ComboReplaceAdapter(
												ComboSelectActivity.this,
												mStrPduSid);
										CRAdapter.setDatas(details);
										lv_combo_list.setAdapter(CRAdapter);
									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("ErrorreturnData+++++++++++++++", content);
						dialogInfo.dismiss();
						AbToastUtil.showToast(ComboSelectActivity.this, content);
					}

					@Override
					public void onStart() {
						dialogInfo.show();
					}

					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}
				});
		return "";

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion,
			long id) {
		Intent intent = new Intent();
		try {
			// If the tapped entry has no SID, the exception is only logged and the caller still
			// gets result 0, with no strPduSid extra.
			String strPduSid = details.getJSONObject(poistion).getString("SID");
			intent.putExtra("strPduSid", strPduSid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Result code 0 with this intent is the selection outcome; the back key and the left title
		// button use 1 instead.
		setResult(0, intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release: it reports result 1, finishes with a fade and consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The left title button reports result 1 like the back key but closes without the fade
		// transition.
		switch (v.getId()) {
		case R.id.title_left:
			setResult(1);
			finish();
			break;

		default:
			break;
		}
	}
}
