/*
 * Sets or deletes the device's JPush alias through a single shared instance. Each request is a
 * TagAliasBean that handleAction sends to JPushInterface together with the caller's sequence
 * number.
 */
package com.almefen.jiguang;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的别名操作: 设置(ACTION_SET)或删除(ACTION_DELETE)本机的推送别名.
 */
public class TagAliasOperatorHelper {

	public static final int ACTION_SET = 2;
	public static final int ACTION_DELETE = 3;

	private static TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

	public static TagAliasOperatorHelper getInstance() {
		return instance;
	}

	/** 一次操作 */
	public static class TagAliasBean {
		public int action;
		public String alias;
		public boolean isAliasAction;
	}

	public void handleAction(Context context, int sequence, TagAliasBean bean) {
		// A null bean or a bean not marked as an alias action is ignored. Action codes other than
		// ACTION_SET and ACTION_DELETE also do nothing.
		if (bean == null || !bean.isAliasAction) {
			return;
		}
		if (bean.action == ACTION_SET) {
			JPushInterface.setAlias(context, sequence, bean.alias);
		} else if (bean.action == ACTION_DELETE) {
			JPushInterface.deleteAlias(context, sequence);
		}
	}
}
