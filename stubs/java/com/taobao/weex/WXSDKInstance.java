/*
 * Stand-in for the Weex engine (com.taobao.weex), which no registry serves: a plain stand-in for a
 * page instance. It renders no script: renderByUrl delivers an empty root view, then success, on
 * the main thread. What the engine does for a page's call of a registered module's @JSMethod
 * (callModuleMethod: module name, method name, arguments) it does too: one module object per
 * instance, with mWXSDKInstance set; JSON objects and arrays among the arguments become Map and
 * List (whose toString is JSON text again), a JSCallback is handed on as it is; the method runs on
 * the caller's thread.
 */
package com.taobao.weex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

public class WXSDKInstance {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, WXModule> modules = new HashMap<String, WXModule>();
	private IWXRenderListener renderListener;

	public WXSDKInstance(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The listener is dropped here; Weex calls it as the page scrolls.
	 */
	public void registerOnWXScrollListener(OnWXScrollListener listener) {
	}

	public void registerRenderListener(IWXRenderListener listener) {
		renderListener = listener;
	}

	public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
			WXRenderStrategy flag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (renderListener != null) {
					renderListener.onViewCreated(WXSDKInstance.this, new FrameLayout(context));
					// Reports a size of 0 by 0; Weex reports the size of the rendered page.
					renderListener.onRenderSuccess(WXSDKInstance.this, 0, 0);
				}
			}
		});
	}

	/** A page calls module.method(args); returns what the method returns. */
	public Object callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
		WXModule module = modules.get(moduleName);
		if (module == null) {
			Class<? extends WXModule> moduleClass = WXSDKEngine.getModule(moduleName);
			if (moduleClass == null) {
				throw new IllegalArgumentException("module not registered: " + moduleName);
			}
			module = moduleClass.newInstance();
			module.mWXSDKInstance = this;
			modules.put(moduleName, module);
		}
		for (Method method : module.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)) {
				Object[] params = new Object[method.getParameterTypes().length];
				for (int i = 0; i < params.length && i < args.length; i++) {
					params[i] = fromJson(args[i]);
				}
				try {
					return method.invoke(module, params);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new IllegalArgumentException("no @JSMethod " + moduleName + "." + methodName);
	}

	private static Object fromJson(Object value) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map<String, Object> map = new HashMap<String, Object>() {
				@Override
				public String toString() {
					return new JSONObject(this).toString();
				}
			};
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, fromJson(object.opt(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>() {
				@Override
				public String toString() {
					return new JSONArray(this).toString();
				}
			};
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.opt(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		renderListener = null;
		modules.clear();
	}

	/**
	 * These do nothing here; Weex passes these activity events on to the page and its modules.
	 */
	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void onActivityStop() {
	}

	public void onActivityDestroy() {
	}
}
