/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in; how
 * a page is rendered.
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
	APPEND_ASYNC, APPEND_ONCE
}
