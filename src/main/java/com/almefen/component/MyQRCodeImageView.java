/*
 * Weex component that shows a QR code in an ImageView. The "makeCode" and "val" props do the same
 * thing: each encodes its string through Utils.createQRCode at a size of 290 dp converted to
 * pixels.
 */
package com.almefen.component;

import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.almefen.util.Constants;
import com.almefen.util.DisplayUtil;
import com.almefen.util.Utils;

public class MyQRCodeImageView extends WXComponent {

	private ImageView mImageView;

	public MyQRCodeImageView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
		super(instance, dom, parent, lazy);
	}

	@Override
	protected void initView() {
		// initView must run before either prop, since both write into mImageView.
		mImageView = new ImageView(Constants.crtContext);
		mHost = mImageView;
	}
	
	@WXComponentProp(name = "makeCode")
	public void makeCode(String code) {
		try {
			// If encoding fails, the stack trace is printed and the previous image stays on
			// screen.
			mImageView.setImageBitmap(Utils.createQRCode(code, DisplayUtil.dip2px(Constants.crtContext, 290)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@WXComponentProp(name = "val")
	public void val(String code) {
		try {
			mImageView.setImageBitmap(Utils.createQRCode(code, DisplayUtil.dip2px(Constants.crtContext, 290)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
