/*
 * Builds a paged review-list request (SID and PAGE as JSON) and sends it to the SOAP "call"
 * operation under the name "getPduReviewList". On a response whose code is 0, it passes the
 * "details" array to the list adapter. Any other code, JSON errors and failures are only logged.
 */
package com.almefen.ui;

import android.os.Bundle;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.EvaluateListAdapter;
import com.almefen.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListlTabActivity extends ParentActivity {
	EvaluateListAdapter  evaluateListAdapter;
	AbSoapUtil  mAbSoapUtil=AbSoapUtil.getInstance(this);
	private String Sid;
	/**
	 * Page number sent with each request; it starts at 1 and nothing here changes it.
	 */
	private int PAGE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_evaluate_list);
	}
	/**
	 * The returned string is always empty; results come back only through the listener below.
	 */
	private String getEvaluateList(){
		JSONObject info = new JSONObject();
		try {
			info.put("SID", Sid);
			info.put("PAGE", PAGE+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "getPduReviewList");
		params.put("arg1", info.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnInfo = new JSONObject(content);
					int code = returnInfo.getInt("code");
					// Only code 0 counts as success; other codes leave the adapter's data
					// unchanged.
					if (code == 0) {
						JSONArray  evaluateList=returnInfo.getJSONArray("details");
						evaluateListAdapter.setDatas(evaluateList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				Log.e("ErrorreturnData+++++++++++++++", content);
			}
		});
		return "" ;
	}
}
