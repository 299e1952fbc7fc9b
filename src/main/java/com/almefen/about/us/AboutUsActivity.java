/*
 * Shows the app's about screen: the installed version name, links to the feedback and contact
 * pages, a logout button and an update check. Tapping the update row sends the version as JSON
 * over a SOAP call, and the listener reads the returned code. When that code is 0 it offers to
 * download the package from the returned URL. ApkUtil then posts download messages to MyHandler,
 * which swaps the shared loading dialog for a progress dialog and installs the package at the end.
 * The activity itself handles feedback and logout clicks, and MyOnClickListener handles the rest.
 */
package com.almefen.about.us;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.checkupdate.ApkUtil;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.ui.NavgationActivity;
import com.almefen.ui.SuggestActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.PopupWindowSignUpData;
import com.almefen.util.ScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class AboutUsActivity extends Activity implements View.OnClickListener{
	
	private Context mContext;
	
	private ImageView title_left;

	private LinearLayout ll_check_update,ll_link;

	private TextView tv_versionName,tv_nonewver;

	private Button mBtn_exit;

	// Only selects which of two images iv_open_and_close shows; nothing else in this class reads
	// it.
	private boolean isOpen = true;
	
	private ImageView iv_open_and_close;
	
	private AbSoapUtil mAbSoapUtil = null;
	
	private ApkUtil apkUtil = new ApkUtil();

	// One loading dialog shared by the update check and the download start; it is dismissed by the
	// SOAP callbacks and by handler messages 9003 and 9006.
	private Dialog loading;
	
	private String apk_name;
	
	private Handler mHandler;
	
	// Holds the signed-in customer; an empty customer id means nobody is logged in, which hides
	// logout and sends feedback taps to login.
	private DataConfig dConfig;
	PopupWindowSignUpData mEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.about_us_activity);
		
		mContext = this;

		if(mAbSoapUtil == null){
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		
		// Created in onCreate, so it is bound to the main thread's looper and download messages
		// from ApkUtil are handled there, where the dialogs are changed.
		mHandler = new MyHandler();
		
		apk_name = mContext.getResources().getString(R.string.apk_name);
		
		initWidget();
	}
	
	private void initWidget(){
		ScreenManager.getScreenManager().pushActivity(AboutUsActivity.this);
		dConfig = new DataConfig(this);
		loading = DialogUtil.showLoadingDialog(mContext);
		title_left = (ImageView) findViewById(R.id.title_left);
		findViewById(R.id.suggest_ll).setOnClickListener(this);
		mBtn_exit = (Button) findViewById(R.id.btn_exit);
		mBtn_exit.setOnClickListener(this);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);
		tv_nonewver = (TextView) findViewById(R.id.tv_nonewver);
		// The header shows the name with a "V" prefix, e.g. "V1.2", while tv_nonewver below gets
		// the bare name.
		tv_versionName.setText("V"+getVersion());
		iv_open_and_close = (ImageView) findViewById(R.id.iv_open_and_close);
		ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
		ll_link = (LinearLayout) findViewById(R.id.ll_link);
		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		iv_open_and_close.setOnClickListener(listener);
		ll_check_update.setOnClickListener(listener);
		ll_link.setOnClickListener(listener);
		
		tv_nonewver.setText(getVersion());
		// TextUtils.isEmpty also treats a null id as empty, so logout stays hidden until a
		// customer id is stored.
		if(TextUtils.isEmpty(dConfig.getCustId())){
			mBtn_exit.setVisibility(View.GONE);
			
		}else{
			mBtn_exit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取当前应用的版本名，失败时返回null
	 * @return
	 */
	public String getVersion(){
	   String version = null;
	   try{  
	       //读取本应用包的版本信息
	       PackageManager packManager = getPackageManager();   
	       // Flag 0 asks for no extra package details; only versionName is read.
	       PackageInfo packInfo = packManager.getPackageInfo(getPackageName(),0);
	       version = packInfo.versionName;
	   }catch (Exception e) {
		   e.printStackTrace();
	   }   
	   return version;
	}

	
	// Builds the update request body, e.g. {"VERSION":"1.2"} for version name 1.2; on
	// JSONException it returns an empty string.
	private String requestBody(){
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("VERSION", getVersion());
			
			
			str= jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	// Sends one SOAP request to the "call" operation, with the function name as arg0 and the JSON
	// body as arg1. The reply is handled asynchronously in the listener, so the returned string is
	// always empty and the caller ignores it.
	private String getMerchantInfo(final String function,final String requestData){
		
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", function);
		params.put("arg1", requestData);
		
		//使用ksoap
		mAbSoapUtil.setDotNet(false);
		
		mAbSoapUtil.setTimeout(5000);
		
		Log.e("arg1+++++++++++", requestData);
		
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener(){

			@Override
			public void onStart() {
				loading.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				final JSONObject returnInfo;
				
				try {
					loading.dismiss();
					returnInfo = new JSONObject(content);
					
					// getInt throws if "code" is missing or not numeric; that is caught below,
					// after loading has already been dismissed. Code 0 offers an update and -1
					// reports the latest version; any other code changes nothing on screen.
					final int returnCode = returnInfo.getInt("code");
					
					if (returnCode == 0) {
						tv_nonewver.setVisibility(View.GONE);
						//跳出询问更新
						CustomDialog.showHintDialog(mContext, true, "更新提示",
								"检测到新版本，是否立即更新？", "取消", "更新",
								new CustomDialogButtonClickListener() {

									@Override
									public void rightButtonOnClickListener(
											Dialog dialog) {
										dialog.dismiss();
										loading
										.show();
										// The download URL is read from the "details" object, and
										// a missing URL is passed as an empty string. The same
										// apk_name is later given to install_apk on message 9005.
										JSONObject details = returnInfo.optJSONObject("details");
										apkUtil.down_apk(mContext, details.optString("URL",""), apk_name, mHandler);
										
									}

									@Override
									public void leftButtonOnClickListener(
											Dialog dialog) {
										dialog.dismiss();
									}
								});
					} else if (returnCode == -1) {
						//显示已是最新版本
						tv_nonewver.setVisibility(View.VISIBLE);
						AbToastUtil.showToast(mContext,"已是最新版本");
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
			public void onFinish() {
				loading.dismiss();
			}
			
		});
		
		return "";
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.splash_ll:
			intent.setClass(this, NavgationActivity.class);
			startActivity(intent);
			break;
		case R.id.suggest_ll:
			// Feedback needs a logged-in customer; without a stored id the user is sent to
			// LoginActivity instead.
			if(TextUtils.isEmpty(dConfig.getCustId())){
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				intent.setClass(this, SuggestActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_exit:
			mEvent=new PopupWindowSignUpData(this);
			mEvent.showPopupWindow(new BackCall() {
				
				@Override
				public void deal(int which,PopupWindow popupWindow){
					// Logout clears the token and customer id both in the static Constants and in
					// DataConfig, and resets the stored car to an empty JSON object. All of this
					// happens before LoginActivity is started with the "exit" extra and
					// MyApplication.exit is set.
					JSONObject jsobj = new JSONObject();
					Constants.CUST_ID = "";
					Constants.USER_TOKEN = "";
					dConfig.saveUserToken(null);
					dConfig.saveCustId(null);
					dConfig.saveUserImg(null);
					dConfig.saveCustomerCar(jsobj);
					dConfig.setCustName("");
					dConfig.saveCarNameUpkeep(null);
					popupWindow.dismiss();
					Intent intent = new Intent(AboutUsActivity.this,LoginActivity.class);
					intent.putExtra("exit", true);
					MyApplication.exit = true;
					popupWindow.dismiss();
					startActivity(intent);
					overridePendingTransition(
							android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			});
			break;
		default:
			break;
		}
		
	}
	
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Codes come from ApkUtil during the download: 9003 and 9004 carry Long sizes in
			// msg.obj. 9005 closes the progress dialog and installs the package, and 9006 closes
			// both dialogs and shows the failure prompt.
			switch (msg.what) {
			//开始下载，显示进度条
			case 9003:
				
				loading.dismiss();
				
				long file_net_length = (Long) msg.obj;
				
				// The total length from 9003 is passed to the progress dialog, which 9004 then
				// updates with the running size.
				DialogUtil.showProgressBarDialog(mContext,
						getString(R.string.version_down), true, file_net_length);
				
				break;
				
			//下载进度
			case 9004:
				long downLoadFileSize = (Long) msg.obj;
				
				// Uses the static DialogUtil.progressBarDialog, so it relies on a 9003 message
				// having opened the progress dialog first.
				DialogUtil.progressBarDialog.setDProgress(downLoadFileSize);
				
				break;
				
			case 9005:
				
				DialogUtil.closeProgressBarDialog();
				
				apkUtil.install_apk(mContext,apk_name);
				break;
				
			case 9006:
				loading.dismiss();
				DialogUtil.closeProgressBarDialog();
				
				DialogUtil.showAlertMsg(mContext, getString(R.string.common_prompt_title),
								getString(R.string.version_down_fail),
								
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								});
				
				break;

			default:
				break;
			} 
		}

	}
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.title_left:	
				AboutUsActivity.this.finish();
				break;
			
				//检查更新
			case R.id.ll_check_update:
				// Starts the update check; the request body carries only the installed version
				// name.
				getMerchantInfo("androidProgramUpdate",requestBody());
				break;
				
			case R.id.iv_open_and_close:
				
				// Each tap flips isOpen and shows the image for the new state: off when it was
				// open, on when it was closed.
				if (isOpen) {
					isOpen = !isOpen ? true : false;
					iv_open_and_close.setImageResource(R.drawable.img_turn_off);
				} else {
					isOpen = !isOpen ? true : false;
					iv_open_and_close.setImageResource(R.drawable.img_turn_on);
				}
				
				break;
				
			case R.id.ll_link:
				Intent intent = new Intent(mContext,LinkUsActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

}
