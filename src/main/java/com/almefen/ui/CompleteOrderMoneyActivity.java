/*
 * Shows the verification code of a paid order and lets the user share a link through WeChat.
 * onCreate resets the WX_PAY_PASS_SUCCESS flag, creates and registers the WeChat API object, then
 * reads the share link and the verification code from the intent. The subscribe button opens the
 * share dialog from DialogUtil, and the button chosen there sets send_type. If WeChat is installed
 * and reports a high enough API level, shareWx builds a webpage message with title, description
 * and thumbnail and sends it to the chosen scene.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;
import com.almefen.util.pay.Util;

public class CompleteOrderMoneyActivity extends ParentActivity implements
		View.OnClickListener {
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	DataConfig dConfig;
	private String mStrVerifyCode;
	private TextView verify_code_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_money_order);
		MyApplication.WX_PAY_PASS_SUCCESS = false;
		// api must exist before any click, because the share callback calls getWXAppSupportAPI and
		// shareWx calls sendReq on it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		initView();
	}

	private void initView() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.subscribe_btn).setOnClickListener(this);
		verify_code_tv = (TextView) findViewById(R.id.verify_code_tv);
		if (getIntent() != null) {
			redPickerUrl = getIntent().getStringExtra(RED_PICKER_URL);
			mStrVerifyCode = getIntent().getStringExtra(VERIFY_CODE);
			// show the code in groups of four digits
			StringBuffer buffer =new StringBuffer();
			// Expects a code of at least 12 characters: a shorter one makes substring throw, and
			// characters after the twelfth are not shown. For example, "123456789012" displays as
			// "1234 5678 9012".
			buffer.append(mStrVerifyCode.substring(0, 4)+" ");
			buffer.append(mStrVerifyCode.substring(4, 8)+" ");
			buffer.append(mStrVerifyCode.substring(8, 12));
			verify_code_tv.setText("验证码："+buffer.toString());
		}
	}

	/**
	 * Intent extra key read into redPickerUrl; callers put the share link under it.
	 */
	public static final String RED_PICKER_URL = "RED_PICKER_URL";
	
	/**
	 * Intent extra key for the verification code shown in verify_code_tv.
	 */
	public static final String VERIFY_CODE = "VERIFY_CODE";
	
	private IWXAPI api;
	/**
	 * Lowest value of getWXAppSupportAPI at which sharing is attempted; below it only a toast is
	 * shown.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * WeChat scene for the request: 0 sends to a chat and 1 to the timeline. The share dialog
     * buttons set it, and it stays 0 until one is pressed.
     */
    private int send_type;
	private String redPickerUrl = "";

    private void shareWx(){
    	WXWebpageObject webpage = new WXWebpageObject(); 
    	// Without a link from the intent, a fixed default page is shared.
    	if(StringUtils.isEmpty(redPickerUrl)){
    		webpage.webpageUrl = "192.168.0.90/surprise.html";
    	}else{
    		webpage.webpageUrl = redPickerUrl;
    	}
		WXMediaMessage msg = new WXMediaMessage(webpage); 
		msg.title = getResources().getString(R.string.wx_title); 
		msg.description = getResources().getString(R.string.wx_desc); 
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.red_picker_icon);
		msg.thumbData = Util.bmpToByteArray(thumb, true); 

		SendMessageToWX.Req req = new SendMessageToWX.Req(); 
		// The transaction id is the type plus the current milliseconds; "webpage" at 1234 gives
		// "webpage1234".
		req.transaction = buildTransaction("webpage"); 
		req.message = msg;
		req.scene = send_type; 
		api.sendReq(req);

    }
    private String buildTransaction(final String type) { 
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
   }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			startActivity(new Intent(CompleteOrderMoneyActivity.this,
					HomeActivity.class));
			break;
		case R.id.subscribe_btn:
			DialogUtil.shareWxFriends(CompleteOrderMoneyActivity.this,
					new BackCall() {
						@Override
						public void deal(int whichButton, Object... obj) {
							// Only the two share buttons set send_type and dismiss the dialog. Any
							// other id keeps the previous scene and leaves the dialog open, yet
							// the checks below still run.
							switch (whichButton) {
							case R.id.wx_friends:
							    send_type=0;
								((Dialog) obj[0]).dismiss();
								break;
							case R.id.wx_circle:
							    send_type=1;
								((Dialog) obj[0]).dismiss();
								break;
							}
							int wxSdkVersion = api.getWXAppSupportAPI(); 
							// Installation is checked before the version, so if WeChat is missing
							// the user gets the not-installed toast whatever getWXAppSupportAPI
							// returned.
							if (Utils.isAvilible(CompleteOrderMoneyActivity.this,"com.tencent.mm")) { 
								if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
									Toast.makeText(CompleteOrderMoneyActivity.this,"wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline supported",Toast.LENGTH_LONG).show(); 
                                    shareWx();
								} else { 
									Toast.makeText(CompleteOrderMoneyActivity.this,"wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported--暂不支持",Toast.LENGTH_LONG).show(); 
								} 
						} else { 
							Toast.makeText(CompleteOrderMoneyActivity.this,"您还未安装微信",Toast.LENGTH_LONG).show(); 
						} 
						}
					}, null);
			break;
		default:
			break;
		}
	}
}
