/*
 * Shows the service adviser assigned to one task. On creation it reads the task id from the
 * launching intent and the stored customer id and token, and sends them as a JSON string through a
 * SOAP call. The reply fills the name, phone and avatar views. A reply code of 100 opens the login
 * screen, and any other non-zero code shows a toast. Tapping a loaded phone number asks for
 * confirmation and then places a call, while the back icon closes the screen.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务顾问
 * 
 */
public class GuWenActivity extends Activity{
	
	private ImageView title_left;
	
	private Context mContext;
	
	private AbSoapUtil mAbSoapUtil;
	
	private Dialog loading;
	
	private Intent intent;

	private DataConfig dataConfig;
	
	private String cust_id;
	
	private String token;
	
	/**
	 * Read from the "taskId" extra and stays null when the extra is absent.
	 */
	private String taskId;
	
	private ImageView iv_icon;//头像
	
	private TextView tv_name;//姓名
	
	private TextView tv_tel;//手机号
	
	private String name;
	
	/**
	 * Filled only by a successful reply, so until then the phone tap does nothing.
	 */
	private String tel;
	
	private String path;
	
	/**
	 * White placeholder while loading, for an empty uri and on failure; images are cached in
	 * memory and on disk and decoded as RGB_565 to the exact view size.
	 */
	private DisplayImageOptions options;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gu_wen_activity);
		mContext = this;
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		intent = getIntent();
		if (intent != null) {
			taskId = intent.getStringExtra("taskId");
		}
		dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
		// Must run before the request, because the listener's onStart shows the loading dialog
		// created here.
		initWidget();
		orderEmpInfo("orderEmpInfo_v32", requestBody());
	}
	private void initWidget() {
		loading = DialogUtil.showLoadingDialog(mContext);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white).showImageForEmptyUri(R.color.white)
				.showImageOnFail(R.color.white).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		title_left = (ImageView) findViewById(R.id.title_left);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		tv_tel.setOnClickListener(listener);
	}
	/***************************************网络数据请求*******************************************************/
	/**
	 * 构造请求参数
	 */
	private String requestBody() {
		// Falls back to an empty string if building the JSON throws. Putting a null value removes
		// the key, so a missing task id leaves TASK_ID out of the body.
		String result = "";
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("CUST_ID", cust_id);
			mJsonObject.put("TOKEN", token);
			mJsonObject.put("TASK_ID", taskId);
			result = mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取服务顾问信息
	 * @param url
	 * @param data
	 */
	private void orderEmpInfo(String url,String data){
		// arg0 carries the operation name, such as "orderEmpInfo_v32", and arg1 the JSON body; the
		// remote method is always "call".
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", url);
		params.put("arg1", data);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				params, new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							// A reply without "code" counts as 1 and ends in the toast branch.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								// getJSONObject throws a JSONException when "details" is absent
								// or not an object, and the catch below handles it.
								JSONObject details = returnInfo.getJSONObject("details");
								name = details.optString("EMPNAME");
								tel = details.optString("MP");
								path = details.optString("PATH");
								tv_name.setText(name);
								tv_tel.setText(tel);
								ImageLoader.getInstance().displayImage(path, iv_icon, options);
							} else if (returnCode == 100) {
								// The login screen is opened on top of this one without finishing
								// it.
								Intent intent = new Intent(mContext, LoginActivity.class);
								startActivity(intent);
								((Activity) mContext).overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
							}else {
								// The toast text is read from the reply's "CUST_ID" key, with the
								// default message used when that key is absent.
								Toast.makeText(mContext, returnInfo.optString("CUST_ID", "获取数据失败"), Toast.LENGTH_SHORT).show();
							}
							// Skipped when parsing throws; onFinish also dismisses the dialog.
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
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
				});
	}
	//监听器
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.tv_tel://拨打电话
				// No dialog is shown until a non-empty number has arrived.
				if (!TextUtils.isEmpty(tel)) {
					CustomDialog.showHintDialog(mContext, true, "拨打电话", tel,
							getResources().getString(R.string.cancel), getResources()
									.getString(R.string.call),
							new CustomDialogButtonClickListener() {

								@Override
								public void rightButtonOnClickListener(Dialog dialog) {
									dialog.dismiss();
									// ACTION_CALL dials at once without the dialer screen, which
									// needs the CALL_PHONE permission.
									Intent intent = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:" + tel));
									startActivity(intent);
								}

								@Override
								public void leftButtonOnClickListener(Dialog dialog) {
									dialog.dismiss();
								}
							});
				}
				break;
			}
			}
	}
	
}
