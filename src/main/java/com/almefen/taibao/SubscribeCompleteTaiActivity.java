/*
 * Shows the booking-complete screen: it reads the merchant id, task id, booking code and delivery
 * flag from the launching Intent, shows the booking code, then makes two SOAP calls through the
 * shared AbSoapUtil. The first fetches a promotion link that shareWx later sends as a web page;
 * the second loads merchant details that fill the address, opening hours and phone rows. initView
 * must run first because it creates dConfig and dialogInfo and reads the Intent values that both
 * requests send. Both requests show and dismiss the same loading dialog. The back arrow, the
 * orders button and the hardware Back key all open HomeActivity.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.merchant.location.RoutePlanActivity;
import com.almefen.ui.HomeActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.pay.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SubscribeCompleteTaiActivity
 * @Function: 预约成功
 * 
 */
public class SubscribeCompleteTaiActivity extends Activity {
	private Context mContext;
	private ImageView title_left;
	private TextView some_tip, address_cp, srv_time, tv_tel,
			book_code_tv,srv_content_tv;
	private Button btn_orders;
	private AbSoapUtil mAbSoapUtil = null;
	private Dialog dialogInfo;
	private DataConfig dConfig;
	/**
	 * Merchant id from the Intent extra "SID", sent as "ID" in the detail request.
	 */
	private String sid;
	private String mBookCode;
	/**
	 * Task id from the Intent, sent as TASK_ID in the promotion request.
	 */
	private String mTaskId;
	private Intent intent;
	private LinearLayout ll_address, ll_call,ll_code,order_qusong_ll;
	/**
	 * Null until the detail request returns code 0; the address row checks it before opening the
	 * route page.
	 */
	private JSONObject detailJsonObject;
	/**
	 * Set only by initData, so it stays null until details arrive and the call row shows a toast
	 * until then.
	 */
	private String tel;
	
	// AppId, 开发者自己去申请.在官网注册的app的id
		private static final String APP_ID = "YOUR_WX_APP_ID";

		// IWXAPI 是第三方app和微信通信的openapi接口
		private IWXAPI api;
		private int send_type;
		private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
		/**
		 * Promotion link from the server, or an empty string if the reply has no URL field.
		 */
		private String RED_PICKER_HTML;
		/**
		 * When this equals "yes", the booking-code row and its tip are hidden.
		 */
		private String dlv_srv;
		
		/**
		 * Runs before onCreate, so the SOAP helper gets the activity before any view exists.
		 */
		public SubscribeCompleteTaiActivity() {
			mAbSoapUtil = AbSoapUtil.getInstance(this);
			}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe_complete_tai);
		mContext = this;
		// Must come before both requests, which read dConfig, dialogInfo, sid and mTaskId set
		// here.
		initView();
		salesPromotion(mTaskId);
		getMerchantDetail("appProvInfo", requestBody());
	}
	/**
	 * 分享链接
	 * 
	 * @param taskId
	 */
	private void salesPromotion(String taskId) {
		AbSoapParams params = new AbSoapParams();
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("TASK_ID", taskId);
			jsobj.put("TOKEN",dConfig.getUserToken());
			jsobj.put("CUST_ID", dConfig.getCustId());
			params.put("arg0", "promotionUrlNotify");
			params.put("arg1", jsobj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A 5000 ms timeout; getMerchantDetail sets no timeout of its own.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							dialogInfo.dismiss();
							JSONObject returnInfo = new JSONObject(content);
							// getInt throws JSONException if "code" is missing, and the catch
							// below only logs it.
							int returnCode = returnInfo.getInt("code");
							// Only code 0 stores the link; any other code leaves RED_PICKER_HTML
							// unchanged.
							if (returnCode == 0) {
								RED_PICKER_HTML = returnInfo.optJSONObject("details").optString("URL", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// An invalid token sends the user to LoginActivity with a fade transition, and
					// this screen stays on the back stack.
					@Override
					public void onTokenFail() {
						dialogInfo.dismiss();
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogInfo.dismiss();
						Log.e("ErrorreturnData+++++++++++++++", content);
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
	}
	
	private void initView() {
		// The WeChat API handle is registered here, once per screen, and shareWx sends through it.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// One loading dialog is shared by both requests; each onStart shows it and each callback
		// dismisses it.
		dialogInfo = DialogUtil.showLoadingDialog(mContext);
		dConfig = new DataConfig(mContext);
		
		title_left = (ImageView) findViewById(R.id.title_left);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		some_tip = (TextView) findViewById(R.id.some_tip);
		address_cp = (TextView) findViewById(R.id.address_cp);
		srv_time = (TextView) findViewById(R.id.srv_time);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		btn_orders = (Button) findViewById(R.id.btn_orders);
		srv_content_tv = (TextView) findViewById(R.id.srv_content_tv);//这个不显示
		order_qusong_ll=(LinearLayout) findViewById(R.id.order_qusong_ll);
		book_code_tv=(TextView) findViewById(R.id.book_code_tv);
		
		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		ll_address.setOnClickListener(listener);
		ll_call.setOnClickListener(listener);
		btn_orders.setOnClickListener(listener);
		// Extras that were never set come back as null, and requestBody and salesPromotion then
		// send null values.
		intent = getIntent();
		if (intent != null) {
			sid = intent.getStringExtra("SID");
			mTaskId = intent.getStringExtra("TASK_ID");
			dlv_srv = intent.getStringExtra("dlv_srv");
			mBookCode = intent.getStringExtra("mBookCode");
			// 按 4-4-4 分组显示预约码
			if(!StringUtils.isEmpty(mBookCode)&&!"yes".equals(dlv_srv)){
				StringBuffer buffer=new StringBuffer();
				buffer.append(mBookCode.substring(0,4)+" ");
				buffer.append(mBookCode.substring(4,8)+" ");
				buffer.append(mBookCode.substring(8,12));
				book_code_tv.setText(buffer);
			}else{
				ll_code.setVisibility(View.GONE);
				some_tip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One listener serves four views and switches on the clicked view's id.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// 返回键
			case R.id.title_left:
				startActivity(new Intent(mContext, HomeActivity.class));
				break;
			case R.id.ll_address:
				// 将详情数据传到下一个页面
				 intent = new Intent(mContext, RoutePlanActivity.class);
				 // If details have not loaded yet, the tap does nothing.
				 if (detailJsonObject == null) {
					break;
				 }
				 intent.putExtra("jsonObject", detailJsonObject.toString());
				 startActivity(intent);
				 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.ll_call:
				// TextUtils.isEmpty treats both null and "" as empty, so a tap before the details
				// load shows the toast.
				if (!TextUtils.isEmpty(tel)) {
					CustomDialog.showHintDialog(mContext,true,"拨打电话",tel, getResources().getString(R.string.cancel), getResources().getString(R.string.call),
							new CustomDialogButtonClickListener() {
								@Override
								public void rightButtonOnClickListener(Dialog dialog) {
									dialog.dismiss();
									//准备拨打电话
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
									startActivity(intent);
								}
								@Override
								public void leftButtonOnClickListener(Dialog dialog) {
									dialog.dismiss();
								}
							});
				}else{
					Toast.makeText(mContext, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_orders:
				startActivity(new Intent(mContext, HomeActivity.class));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called only after detailJsonObject is set from a code-0 reply; missing fields show as empty
	 * text.
	 */
	private void initData() {
		address_cp.setText(detailJsonObject.optString("ADDR", ""));//地址
		srv_time.setText("营业时间     "+detailJsonObject.optString("SRV_TIME", ""));
		// Stored so that the call row can dial this number later.
		tel=detailJsonObject.optString("TEL", "");
		tv_tel.setText("电话："+tel);
		order_qusong_ll.setVisibility(View.GONE);
		srv_content_tv.setVisibility(View.GONE);
	}

	/**
	 * 商户详情请求参数
	 * @return
	 */
	private String requestBody() {
		String body = "";
		try {
			JSONObject json0 = new JSONObject();
			json0.put("CUST_ID", dConfig.getCustId());
			json0.put("ID", sid);
			// The fixed type value "baoyang" goes with the merchant id and customer id.
			json0.put("TYPE", "baoyang");
			body = json0.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * 获取商户详情
	 * 
	 * @param arg0
	 * @param arg1
	 */
	private void getMerchantDetail(String arg0, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);

		mAbSoapUtil.setDotNet(false);
		// Logs the full request body at error level.
		Log.e("arg1+++++++++++", arg1);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							dialogInfo.dismiss();
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							if (returnCode == 0) {
								// getJSONObject throws if "details" is absent, so initData is then
								// skipped and the screen keeps its blank fields.
								detailJsonObject = returnInfo.getJSONObject("details");
								initData();
							}
							dialogInfo.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogInfo.dismiss();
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
	}

	/**
	 * 分享网页至朋友圈或会话
	 */
	private void shareWx() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// An empty or null link falls back to a fixed page address.
		if(StringUtils.isEmpty(RED_PICKER_HTML)){
			webpage.webpageUrl = "192.168.0.90/surprise.html";
		}else{
			webpage.webpageUrl = RED_PICKER_HTML;
		}
		
		
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getResources().getString(R.string.wx_title);
		msg.description = getResources().getString(R.string.wx_desc);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.red_picker_icon);
		// The true flag lets the helper recycle the thumbnail bitmap once it is encoded.
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Produces "webpage" followed by the current milliseconds, so each share request gets a
		// different transaction id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The scene picks where the web page is shared, such as a chat or the timeline.
		req.scene = send_type;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// Back opens HomeActivity and returns true, so the default Back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(mContext, HomeActivity.class));
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
