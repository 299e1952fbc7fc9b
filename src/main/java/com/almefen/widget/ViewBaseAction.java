/*
 * Declares show and hide for views that can be toggled.
 */
package com.almefen.widget;

public interface ViewBaseAction {
	/**
	 * 显示
	 */
	public void show();
	/**
	 * 隐藏
	 */
	public void hide();
}
