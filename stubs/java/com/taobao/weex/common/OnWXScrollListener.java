/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in; a
 * page's scrolling (the stand-in renders no page, so nothing scrolls).
 */
package com.taobao.weex.common;

import android.view.View;

public interface OnWXScrollListener {

	void onScrolled(View view, int x, int y);

	void onScrollStateChanged(View view, int x, int y, int newState);
}
