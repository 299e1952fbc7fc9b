/*
 * Callback receiving an old value, a new value and a loop flag.
 */
package com.almefen.wheelview;

public interface OnWheelCallBack {
	public void onWheelCallBack(int oldValue, int newValue,boolean hasLoop);
}
