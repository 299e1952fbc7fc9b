/*
 * Backs the page's storage module with the Android preferences file "WXStorage", so values a page
 * writes can also be read by native code. setItem, getItem and removeItem each touch one key and
 * then report through result. result both calls the page's callback and returns the map, so
 * getItem can also answer synchronously. clearCurrentInfor reuses removeItem with no callback.
 */
package com.almefen.module;

import android.content.SharedPreferences;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.almefen.ui.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面的本地存储(Weex 模块 storage): 页面写入的键值, 原生代码也能同步读取.
 * 结果与 Weex 的存储一样: {result: success|failed, data: 值, 没有时为 "undefined"}.
 */
public class WXStorageModule extends WXModule {

	/**
	 * Looks the file up again on every call through the application context; mode 0 is private to
	 * the app.
	 */
	private SharedPreferences sp() {
		return MyApplication.context.getSharedPreferences("WXStorage", 0);
	}

	/**
	 * A null callback only builds the map, which is how clearCurrentInfor removes keys silently.
	 */
	private static Map<String, Object> result(boolean success, Object data, JSCallback callback) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", success ? "success" : "failed");
		map.put("data", data);
		if (callback != null) {
			callback.invoke(map);
		}
		return map;
	}

	@JSMethod(uiThread = false)
	public void setItem(String key, String value, JSCallback callback) {
		// commit writes synchronously, so a native read right after setItem already sees the
		// value.
		sp().edit().putString(key, value).commit();
		result(true, "undefined", callback);
	}

	@JSMethod(uiThread = false)
	public Map<String, Object> getItem(String key, JSCallback callback) {
		String value = sp().getString(key, null);
		// A missing key gives {result: failed, data: "undefined"}; a stored value gives success
		// with the value itself.
		return result(value != null, value != null ? value : "undefined", callback);
	}

	@JSMethod(uiThread = false)
	public void removeItem(String key, JSCallback callback) {
		sp().edit().remove(key).commit();
		result(true, "undefined", callback);
	}

	/** 清除页面登记的当前信息的键 */
	public void clearCurrentInfor(List<String> keys) {
		// A null list is ignored; each key goes through removeItem and is committed one by one.
		if (keys != null) {
			for (String key : keys) {
				removeItem(key, null);
			}
		}
	}
}
