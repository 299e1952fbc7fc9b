/*
 * Edits the customer's display name. Each time the screen resumes, the field is filled from the
 * name stored in DataConfig. Save checks the text and sends it with "customerNameUpdate". A reply
 * with code "0" stores the field's text as the new name, shows the server message and closes the
 * screen. Code "100" opens LoginActivity, and any other code only shows the server message.
 */
package com.almefen.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPersonalInfo extends ParentActivity implements View.OnClickListener{
	private Context mContext;
	private DataConfig dConfig;

	private Dialog loading;
	private EditText user_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_modify);
		initView();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// DataConfig is re-created on every resume, and a non-null stored name replaces whatever
		// text the field holds at that moment.
		dConfig = new DataConfig(mContext);
		if (dConfig.getCustName() != null) {
			user_name.setText(dConfig.getCustName());
		}
	}
	
	private void initView() {
		mContext = this;
		dConfig = new DataConfig(mContext);
		// The same dialog is shown at request start and dismissed on success or failure.
		loading = DialogUtil.showLoadingDialog(mContext);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.save_name_tv).setOnClickListener(this);
		user_name = (EditText) findViewById(R.id.user_name_tv) ;
		
	}
	
	private void requestNet() {
		QsNetUtil.requestDate(this, "customerNameUpdate",
				QsNetUtil.saveCustNameBody(this, user_name.getText().toString()), listener);	
	}
	
	AbSoapListener listener = new AbSoapListener() {
		@Override
		public void onStart() {
			loading.show();
		}

		@Override
		@SuppressLint("NewApi")
		public void onSuccess(int statusCode, String content) {
			Log.d("saveMyInfo++++", content);	
			try {
				JSONObject jsobjResults = new JSONObject(content);
				// Dismissal comes after the parse, so it runs only when the content is valid JSON.
				loading.dismiss();
				if ("0".equals(jsobjResults.optString("code", ""))) {
					// The name saved locally is read from the field again when the reply arrives.
					dConfig.setCustName(user_name.getText().toString());
					AbToastUtil.showToast(mContext, jsobjResults.optString("message",""));
					finish();
				}else if("100".equals(jsobjResults.optString("code", ""))){
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);	
				}else {
					AbToastUtil.showToast(mContext, jsobjResults.optString("message",""));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			loading.dismiss();
		}
	};
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);	
			break;
		case R.id.save_name_tv:
			// The empty check runs before the length check. length() counts UTF-16 chars, so 10
			// characters pass and 11 are rejected without any request.
			if(StringUtils.isEmpty(user_name.getText().toString())){
				AbToastUtil.showToast(mContext, "姓名不能为空");
			}else if(user_name.getText().toString().length() > 10){
				AbToastUtil.showToast(mContext, "姓名字数不能超过10");
			}else {
				requestNet();
			}
			break;
		default:
			break;
		}
	}
}
