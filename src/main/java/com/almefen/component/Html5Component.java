/*
 * Hosts an Android WebView as a Weex component. The host view is created first. Setting the
 * "weburl" prop then configures the view and loads the page. Once a page finishes loading, a flag
 * is set and a "finish" event is fired to Weex. executeJsFunction can then run a named script
 * function and return its result to the Weex callback.
 */
package com.almefen.component;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

public class Html5Component extends WXComponent<WebView>{

    /**
     * Set only in onPageFinished and never reset; executeJsFunction ignores calls until it is
     * true.
     */
    private boolean mLoadFinish = false;
    private String url;
    private WXSDKInstance instance;
    private WebView webView;
    protected Context mContext;

    public Html5Component(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @WXComponentProp(name = "weburl")
    public void weburl(String weburl){
        try {
            url = weburl;
            // init uses webView, so this depends on initComponentHostView having already run; any
            // exception is printed and the prop is otherwise ignored.
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        webView.setInitialScale(100);


        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        // Page scripts can reach this object's @JavascriptInterface methods under the global name
        // "native".
        webView.addJavascriptInterface(this,"native");

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Serves cached content even when expired and uses the network only when nothing is
        // cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires on every finished load, so Weex may receive "finish" more than once.
                mLoadFinish = true;
                fireEvent("finish");
            }
        });
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        webView  = new WebView(context);
        return webView;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @JavascriptInterface
    @JSMethod
    @WXComponentProp(name = "path")
    public void executeJsFunction(String function, String params,final JSCallback callback){
        // Calls made before the first load finishes return without invoking the callback.
        if(!mLoadFinish) return;
        if (!TextUtils.isEmpty(function)) {
            // Params are inserted verbatim as the argument list, e.g. function "add" with params
            // "1,2" gives "javascript:add(1,2)"; null params becomes the text "null".
            webView.evaluateJavascript("javascript:"+function+"("+params+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if(callback != null){
                        HashMap<String,String> hashMap = new HashMap<>();
                        // The value is the JSON form of the script's result, handed back under the
                        // key "res".
                        hashMap.put("res",value);
                        callback.invoke(hashMap);
                    }

                }
            });
        }
    }

    protected void onDestroy() {
        super.onActivityDestroy();
        webView.destroy();
    }
}
