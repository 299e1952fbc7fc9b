/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in; keeps
 * the modules the app registers at start, by the name pages call them by.
 */
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

	private static final Map<String, Class<? extends WXModule>> modules = new HashMap<String, Class<? extends WXModule>>();

	public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
		modules.put(moduleName, moduleClass);
		return true;
	}

	static Class<? extends WXModule> getModule(String moduleName) {
		return modules.get(moduleName);
	}
}
