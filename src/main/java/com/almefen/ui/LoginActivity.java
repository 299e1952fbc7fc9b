/*
 * Signs a user in with phone and password over SOAP. onClick checks that both fields are filled,
 * then login sends the "customLogin" call. A reply with code 0 saves the token, id, photo and name
 * through DataConfig, copies the token and id into Constants and returns RESULT_OK to the opener.
 * Any other code shows the server's message. The loading dialog is shown in onStart and dismissed
 * in onFinish.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 手机号与密码; 成功后保存令牌与用户信息, 回到打开本页的页面.
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener {

	private Context mContext;
	private EditText et_phone, et_password;
	private Dialog loadingDialog;
	private AbSoapUtil mAbSoapUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		loadingDialog = DialogUtil.showLoadingDialog(mContext);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn_login:
			// The phone is trimmed and the password is not, so spaces inside a password are kept.
			String phone = et_phone.getText().toString().trim();
			String password = et_password.getText().toString();
			// Phone is checked first; only one toast shows per tap.
			if (TextUtils.isEmpty(phone)) {
				AbToastUtil.showToast(mContext, getString(R.string.login_phone_empty));
			} else if (TextUtils.isEmpty(password)) {
				AbToastUtil.showToast(mContext, getString(R.string.login_password_empty));
			} else {
				login(phone, password);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The arguments are arg0, the method name, and arg1, the JSON request as a string, both sent
	 * to the service's "call" operation.
	 */
	private void login(final String phone, String password) {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("CUST_ID", phone);
			parameters.put("PASSWORD", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "customLogin");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject returnInfo = new JSONObject(content);
					// A reply without an integer "code" throws and is only logged, so the user
					// sees no message.
					if (returnInfo.getInt("code") == 0) {
						JSONObject details = returnInfo.getJSONObject("details");
						DataConfig dConfig = new DataConfig(mContext);
						// TOKEN is required: if it is missing, getString throws here before
						// anything is saved.
						dConfig.saveUserToken(details.getString("TOKEN"));
						dConfig.saveCustId(phone);
						// PATH is optional and is saved as null when absent.
						dConfig.saveUserImg(details.optString("PATH", null));
						// Falls back to the phone number when CUST_NAME is absent.
						dConfig.setCustName(details.optString("CUST_NAME", phone));
						// Mirrored into the static fields that other code reads without
						// DataConfig.
						Constants.USER_TOKEN = details.getString("TOKEN");
						Constants.CUST_ID = phone;
						MyApplication.exit = false;
						// Tells a page that opened this one for a result that the login succeeded.
						setResult(RESULT_OK);
						finish();
					} else {
						AbToastUtil.showToast(mContext, returnInfo.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Shows whatever content the failure carries.
				AbToastUtil.showToast(mContext, content);
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
		});
	}
}
