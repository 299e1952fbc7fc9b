/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in; what
 * a page's rendering reports to its host.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {

	void onViewCreated(WXSDKInstance instance, View view);

	void onRenderSuccess(WXSDKInstance instance, int width, int height);

	void onRefreshSuccess(WXSDKInstance instance, int width, int height);

	void onException(WXSDKInstance instance, String errCode, String msg);
}
