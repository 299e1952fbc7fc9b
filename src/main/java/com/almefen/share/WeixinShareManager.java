/*
 * Shares a web page to a WeChat friend or to the timeline through the WeChat SDK. getInstance
 * keeps one manager per context and creates and registers the API client when it is built. Callers
 * create a ShareContentWebpage from a manager instance and pass it to shareByWeixin. shareByWeixin
 * builds a web page message with an optional thumbnail from a drawable resource and sends it.
 */
package com.almefen.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.util.pay.Util;

/**
 * 微信分享: 把网页分享给微信好友(0)或朋友圈(1).
 */
public class WeixinShareManager {

	/**
	 * App id used both to create the API client and to register the app.
	 */
	private static final String WAPPID = "WX_APP_ID_PLACEHOLDER";

	private static WeixinShareManager instance;
	private Context context;
	private IWXAPI api;

	private WeixinShareManager(Context context) {
		this.context = context;
		// The last argument asks the SDK to check the app's signature.
		api = WXAPIFactory.createWXAPI(context, WAPPID, true);
		api.registerApp(WAPPID);
	}

	public static WeixinShareManager getInstance(Context context) {
		// A call with a different context replaces the cached manager, so the instance always
		// holds the context from the latest call.
		if (instance == null || instance.context != context) {
			instance = new WeixinShareManager(context);
		}
		return instance;
	}

	/** 分享的内容 */
	public abstract class ShareContent {
		/**
		 * Non-static inner classes: they need an enclosing manager, e.g. manager.new
		 * ShareContentWebpage(...).
		 */
		protected String title, content, url, imgUrl;
		protected int pictureResource;
	}

	/** 网页: 标题, 摘要, 链接, 缩略图(资源), 图片地址 */
	public class ShareContentWebpage extends ShareContent {
		public ShareContentWebpage(String title, String content, String url, int pictureResource, String imgUrl) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
			this.imgUrl = imgUrl;
		}
	}

	/** shareType: 0 微信好友, 1 朋友圈 */
	public void shareByWeixin(ShareContent shareContent, int shareType) {
		// Shows a toast and sends nothing when the WeChat client is not installed.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareContent.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareContent.title;
		msg.description = shareContent.content;
		// A resource that does not decode gives null, and the message goes out without a
		// thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), shareContent.pictureResource);
		if (thumb != null) {
			msg.thumbData = Util.bmpToByteArray(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current milliseconds make each request's transaction distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only 0 goes to a friend chat; any other value, e.g. 2, goes to the timeline.
		req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
