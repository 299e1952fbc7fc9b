/*
 * Loads an H5 page into a WebView, reads share parameters from the page through a JavaScript
 * bridge, and shares that page to a WeChat chat or to Moments. initView builds the URL from
 * Constants.webViewURL plus either the "addUrl" extra or a default path. After each page finishes,
 * injected script passes the text of the #_share_parameter_ element to showSource, which parses it
 * into title, desc, image and shareUrl. showSource then signals the handler to show the share
 * controls. A share click opens a dialog that sets send_type; shareWx loads the thumbnail and only
 * then sends the request.
 */
package com.almefen.taibao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;
import com.almefen.util.pay.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebViewShareInfo extends Activity implements View.OnClickListener {

	/**
	 * Starts as the base URL and is appended to once in initView; with no "addUrl" extra it
	 * becomes webViewURL + "h5/share/index.html".
	 */
	private String url = Constants.webViewURL;

	private TextView title_middle;
	private WebView webview;
	private String shareUrl;
	private Context context;

	private String title;
	private String desc;
	private String image;
	private IWXAPI api;
	/**
	 * Lowest value of getWXAppSupportAPI() for which sharing is attempted; it is checked for both
	 * chat and Moments shares.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	private int send_type;
	/**
	 * Parsed share JSON; it is null until showSource parses one successfully, and the handler uses
	 * it to decide whether the share controls are visible.
	 */
	private JSONObject object;
	private Handler handler;
	private LinearLayout title_right;
	private LinearLayout ll_share;
	private TextView tv_share;
	private String addUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.webview_share);
		
		addUrl = getIntent().getStringExtra("addUrl");
		initView();
	}

	private void initView() {
		context = this;
		// showSource runs on the WebView's JavaScript thread, not the UI thread, so visibility
		// changes are posted here. This Handler is built on the UI thread in initView; the message
		// content is ignored.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(object == null){
					title_right.setVisibility(View.GONE);
					ll_share.setVisibility(View.GONE);
				}else{
					title_right.setVisibility(View.VISIBLE);
					ll_share.setVisibility(View.VISIBLE);
				}
			};
		};
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		findViewById(R.id.title_left).setOnClickListener(this);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_right = (LinearLayout) findViewById(R.id.title_right);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_share = (TextView) findViewById(R.id.tv_share);
		title_right.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview_washcar);
		
		if(TextUtils.isEmpty(addUrl)){
			url += "h5/share/index.html";
		}else{
			url +=addUrl;
		}
		
		webview.loadUrl(url);
		webview.getSettings().setJavaScriptEnabled(true);
		// The name "local_obj" must match the window.local_obj call injected in onPageFinished.
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		title_middle.setText("e养车");

		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// If the page has no #_share_parameter_ element, indexing [0] yields undefined and
				// reading innerHTML throws inside the page. showSource is then not called, and the
				// share controls keep their layout state.
				view.loadUrl("javascript:window.local_obj.showSource(document.querySelectorAll('#_share_parameter_')[0].innerHTML);");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// onPageFinished also runs for this asset page, so the injected script runs
				// against it as well.
				view.loadUrl("file:///android_asset/error.html");
			}
		});
	}

	/**
	 * Bridge object exposed to page script; its showSource expects the element text to be a JSON
	 * object with "image", "title", "desc" and "url" keys, and missing keys become "" through
	 * optString. On invalid JSON the exception is logged and the fields keep their earlier values.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			try {
				object = new JSONObject(html);
				if (object != null) {
					image = object.optString("image");
					title = object.optString("title");
					desc = object.optString("desc");
					shareUrl = object.optString("url");
					handler.sendEmptyMessage(0);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The title-bar back button steps back through WebView history first and finishes the
			// activity only when there is none.
			if (webview.canGoBack()) {
				webview.goBack();// 返回前一个页面
			} else {
				finish();
			}

			break;
		case R.id.title_right:
			share();
			break;
		case R.id.tv_share:
			share();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	// 显示分享对话框界面
	public void share() {
		DialogUtil.shareWxFriends(context, new BackCall() {

			@Override
			public void deal(int whichButton, Object... obj) {

				// obj[0] is taken to be the share dialog; it is dismissed once a target is chosen.
				switch (whichButton) {
				case R.id.wx_friends:
					send_type = SendMessageToWX.Req.WXSceneSession;
					((Dialog) obj[0]).dismiss();
					break;
				case R.id.wx_circle:
					send_type = SendMessageToWX.Req.WXSceneTimeline;
					((Dialog) obj[0]).dismiss();
					break;

				default:
					break;
				}

				// Sharing requires both the installed package "com.tencent.mm" and a supported API
				// level at or above TIMELINE_SUPPORTED_VERSION; otherwise a toast explains which
				// check failed.
				int wxSdkVersion = api.getWXAppSupportAPI();
				if (Utils.isAvilible(context, "com.tencent.mm")) {
					if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
						shareWx();
					} else {
						Toast.makeText(context, "当前微信暂不支持", 1).show();
					}
				} else {
					Toast.makeText(context, "您还未安装微信", 1).show();
				}
			}
		}, null);
	}

	// 分享到微信
	private void shareWx() {
		// The message is only sent from onLoadingComplete, so nothing is sent if the thumbnail
		// fails to load or the load is cancelled.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				// Scaled with filtering to a 150×150 thumbnail before being encoded into
				// thumbData.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(loadedImage, 150,
						150, true);
				// createScaledBitmap may return the source itself when no scaling is needed
				if (thumbBmp != loadedImage) {
					loadedImage.recycle();
				}
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// send_type was set by the dialog callback just before shareWx was called.
				req.scene = send_type;
				api.sendReq(req);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * 生成一个用于识别分享内容的标志
	 */
	private String buildTransaction(final String type) {
		// Produces "webpage" followed by the current millisecond count, so each request carries a
		// different transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void onBackPressed() {
		// Same history-first behavior as the title-bar back button.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	};
}
