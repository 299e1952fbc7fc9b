package com.almefen.util;

import android.widget.PopupWindow;

/**
 * 回调: 列表项, 弹框和弹出窗口把点中的控件 id 与相关数据交给调用者.
 */
public class BackCall {

	public void deal(int which, Object... obj) {
	}

	public void deal(int which, PopupWindow popupWindow) {
		deal(which, new Object[] { popupWindow });
	}
}
