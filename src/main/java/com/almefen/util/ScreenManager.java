package com.almefen.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 页面栈: 多步流程(添加车辆, 新建地址)的页面压栈, 完成时关掉根页面之上的所有页面.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** 从栈顶依次关闭页面, 直到遇到 cls 的页面(它留下) */
	public void popAllActivityExceptOne(Class<?> cls) {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.peek();
			if (activity.getClass().equals(cls)) {
				break;
			}
			activityStack.pop();
			activity.finish();
		}
	}
}
