/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in; the
 * base of a module whose @JSMethod methods pages call (see WXSDKInstance.callModuleMethod).
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

	/** the page instance that called the module */
	public WXSDKInstance mWXSDKInstance;
}
