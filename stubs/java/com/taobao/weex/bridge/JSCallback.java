/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in; the
 * page's function that a module method answers through.
 */
package com.taobao.weex.bridge;

public interface JSCallback {

	void invoke(Object data);
}
