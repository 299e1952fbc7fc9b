/*
 * Lets a signed-in customer send a written suggestion of up to 500 characters and shows the
 * server's answer. A click on the submit button runs onClick's checks in a fixed order; only when
 * the text is non-empty, within the limit and both Constants.USER_TOKEN and Constants.CUST_ID are
 * set does sumbitSuggett send it. The loading dialog is shown in onStart and dismissed when a
 * reply is parsed or the call fails. A server code of 0 closes the screen, and code 100 sends the
 * user to LoginActivity.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends AbActivity implements View.OnClickListener{
	
	private Context mContext;
	private Dialog loadingDialog;
	private EditText et_content;	//填写建议的输入框
	private InputMethodManager manager;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		mContext = this;
		ScreenManager.getScreenManager().pushActivity(this);
		
		initView();
        manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
    }
    /**
     * Every touch in the window first hides the soft keyboard of the focused view, then goes on to
     * normal dispatch; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, and manager is set in
     * onCreate.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      if ((getCurrentFocus() != null) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
        this.manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
      }
      return super.dispatchTouchEvent(event);
    }
    private void initView(){
    	loadingDialog = DialogUtil.showLoadingDialog(this);
    	findViewById(R.id.title_left).setOnClickListener(this);
    	findViewById(R.id.comit_suggests).setOnClickListener(this);
    	et_content = (EditText)findViewById(R.id.et_content);
    }
    /**
     * Packs TOKEN, CUST_ID and MESSAGE into one JSON object and sends it as the second argument of
     * the SOAP "call" operation, with arg0 naming the server method.
     */
    private void sumbitSuggett(){
        JSONObject parameters = new JSONObject();
    	try {
			parameters.put("TOKEN", Constants.USER_TOKEN);
			parameters.put("CUST_ID", Constants.CUST_ID);
			parameters.put("MESSAGE", et_content.getText().toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "customerMessageAdd");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL,Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override 
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++",content);
				JSONObject returnInfo;
				try {
					returnInfo = new JSONObject(content);
					int returnCode = returnInfo.getInt("code");
					loadingDialog.dismiss();
					// Code 0 means stored, so the screen closes; 100 opens the login screen and
					// leaves this one open; any other code only dismisses the dialog.
					if (returnCode == 0) {
						AbToastUtil.showToast(mContext, "提交成功");
						finish();
					}else if(returnCode==100){
			    		Intent intent=new Intent();
			    		intent.setClass(mContext, LoginActivity.class);
			    		startActivity(intent);
			    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(mContext, content);
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFinish() {
					
			}
		});
    }
  
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// Checks run in this order: empty text, missing token, over 500 characters, then token
		// plus CUST_ID; so a 501-character entry with no token goes to login, not to the length
		// toast.
		case R.id.comit_suggests:
			Log.d("sugg+++", et_content.getText().toString().length()+"");
			if (StringUtils.isEmpty(et_content.getText().toString())) {
				AbToastUtil.showToast(mContext, "建议内容不能为空");
			}else if (Constants.USER_TOKEN==null) {
				intent.setClass(mContext, LoginActivity.class);
	    		startActivity(intent);
	    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}else if (et_content.getText().toString().length()>500) {
				// Length counts Java chars of the raw text, so 500 passes and 501 is refused.
				AbToastUtil.showToast(mContext,"建议字数必须在500字以内");
			}else if (Constants.USER_TOKEN != null && Constants.CUST_ID != null) {
				sumbitSuggett();
			}else{
				// Reached only when the token is set but Constants.CUST_ID is null.
				startActivity(new Intent(mContext,LoginActivity.class));
			}
			break;
		default:
			break;
		}
		
	}
}
