/*
 * Defines the callback pair that CustomDialog calls, with the shown dialog, when its left or right
 * button is tapped.
 */
package com.almefen.location;

import android.app.Dialog;

/**
 * 自定义dialog按钮监听
 */
public interface CustomDialogButtonClickListener {
	
	public void leftButtonOnClickListener(Dialog dialog);
	
	public void rightButtonOnClickListener(Dialog dialog);

}
