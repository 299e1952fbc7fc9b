/*
 * Hosts one Weex page per activity instance and, on the first instance of the process, also runs
 * the startup flow: an optional three-page guide, a splash overlay that may show a downloaded ad
 * with a countdown, an update check, and push and receiver setup. The update response fans out to
 * background threads that fetch ad images and a JS bundle zip, and to a dialog that can download a
 * new APK; each reports back through a main-thread Handler that persists results in DataConfig.
 * Rendering runs onCreate → initview → initWeex, whose render listener then calls AD() or
 * initLayout. Much state is static in Constants and WeexApplication (loading dialog, activity list
 * and map, refresh, refreshKey and OutTime flags), so instances and other modules read and change
 * it. initview and the DataConfig must exist before initWeex runs, since it reads rl_load, re_emty
 * and dConfig.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXRenderStrategy;
import com.almefen.R;
import com.almefen.checkupdate.ApkUtil;
import com.almefen.module.WXEventModule;
import com.almefen.module.WXStorageModule;
import com.ab.soap.AbSoapListener;
import com.almefen.util.AbStrUtil;
import com.almefen.util.Constants;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.utils.PermissionCallback;
import com.almefen.utils.QsNetUtil;
import com.almefen.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面类
 *
 */
public class MainActivity extends BaseActivity {
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0x01;
    /** mUri**/
    private String mUri;

    /** 上下文环境 **/
    private Context mContext;

    /** 内部WeexSDK实例对象 **/
    protected WXSDKInstance mWeexInstance;

    /** 网络改变接收器 **/
    private ConnectionChangeReceiver mNetworkStateReceiver;

    /** activity间传值 **/
    private Intent intent;

    /** 引导页 **/
    /** ViewPager **/
    private ViewPager viewPager;
    /** 界面数据 **/
    private List<View> data = new ArrayList<View>();
    /** 导航界面数据 **/
    private int[] views = {R.layout.pager_nav_1,R.layout.pager_nav_2,R.layout.pager_nav_3};
    private View viewd;
    /**
     * Skip labels on the three guide pages; each one ends the guide through goMain.
     */
    private TextView jump1,jump2,jump3;
    /**
     * Root view of the last guide page; tapping anywhere on it also ends the guide.
     */
    private RelativeLayout pager3;

    /** 判断ViewPager是否滑动 **/
    private Boolean misScrolled;
    /** 配置数据 **/
    private DataConfig dConfig;

    /**loading界面ID**/
    private RelativeLayout rl_load;

    /** 空报错页面的ID **/
    private RelativeLayout re_emty;
    /**
     * Retry button on the error overlay; it re-renders only after onException has set refreshKey.
     */
    private TextView tv_look_emty;

    /**广告页ID**/
    private ImageView iv_ecar_top;
    /**跳过控件**/
    private TextView tv_pass;
    /**计时器**/
    private MyCountAD mc3;

    /** 升级对象 **/
    private ApkUtil apkUtil;
    /** apk名称 **/
    private String apk_name;
    /** 升级时更新的信息 **/
    private Handler mHandler;

    /**启动界面Layout**/
    private FrameLayout mContainer;
    /**本地存储模块**/
    private WXStorageModule wXStorageModule;

    /**接收服务端的广告信息**/
    private String adInfo;

    /**随机索引**/
    private int mod;
    /**广告信息存起来**/
    private JSONArray ja=null;
    /** 服务端的JS信息 **/
    private String UPDATE_MESSAGE_H5;
    /** 服务端的V **/
    private String UPDATE_VERSION_H5;
    //JS压缩包下载完成后解压
    Handler ziphandler = new Handler() {
        // Runs on the main thread because the Handler is built with the activity. It unpacks the
        // zip written by zipnetworkTask into saveJsFilePath. The new JS version is stored only
        // when unzip does not throw, so a failed unzip leaves the old version number in
        // DataConfig.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("mylog", "请求结果为-->" +msg.getData().getString("value"));
            //此处可以更新UI
            try {
                // The same helper is called with true and the bundled name "ecar.zip" in
                // firstUpZip; here it gets the full path of the downloaded file.
                Utils.unZip(mContext,Constants.saveJsFilePath.toString() + "/ecar.zip",Constants.saveJsFilePath.toString(),false);
                dConfig.saveJsVersion(UPDATE_VERSION_H5);
                Log.i("!!!!!!!!!!","数据更新成功！");
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("!!!!!!!!!!","下载数据更新失败，解压出错！" + e);
            }
        }
    };

    //JS压缩包下载子线程
    Runnable zipnetworkTask = new Runnable() {

        // Background worker for the JS bundle update. It empties the whole local JS directory
        // first, so until unzip finishes initWeex finds no local file and falls back to the
        // network URL. The message is sent whatever download returns, so ziphandler always
        // attempts the unzip.
        @Override
        public void run() {
            //清空本地数据
            Utils.deleteFile(Constants.saveJsFilePath);
            //　网络操作
            Utils.download(UPDATE_MESSAGE_H5,Constants.saveJsFilePath.toString() + "/ecar.zip");
            //　利用Message对象，把结果发送给主线程
            Message msg = new Message();
            // The bundle carries only a fixed text that the handler logs.
            Bundle b = new Bundle();// 存放数据
            b.putString("value", "请求结果");
            msg.setData(b);
            ziphandler.sendMessage(msg);
        }
    };

    /**JS文件接口返回结果接口**/
    AbSoapListener abSoapUpdateListener = new AbSoapListener(){
        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            // Shows the content text given by the request helper as a long toast.
            Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onFinish() {
        }
        @Override
        public void onStart() {
        }
        @Override
        public void onSuccess(int statusCode, String content) {
            // Three independent checks on the same "details" object: ad images (any code), JS
            // bundle (code 0, 1 or 2) and APK update (code 0 only). For example code 1 with both
            // UPDATE_MESSAGE_H5 and UPDATE_MESSAGE set starts the zip download but shows no
            // upgrade dialog. A missing "code" throws JSONException and nothing else runs.
            try {
                final JSONObject returnInfoUpdate = new JSONObject(content);
                int code=returnInfoUpdate.getInt("code");
                if ( !AbStrUtil.isEmpty(returnInfoUpdate.optJSONObject("details").optString("UPDATE_VERSION_AD"))){
                    // adInfo is set before the thread starts because networkTask reads the field,
                    // and the main-thread handler later persists it.
                    adInfo = returnInfoUpdate.optJSONObject("details").toString();
                    //开启子线程
                    new Thread(networkTask).start();
                }
                if ((code == 0 || code == 1 || code == 2)&& !AbStrUtil.isEmpty(returnInfoUpdate.optJSONObject("details").optString("UPDATE_MESSAGE_H5"))){
                    // Both values are stored in fields for the worker: the URL for zipnetworkTask
                    // and the version for ziphandler to save after unzipping.
                    UPDATE_MESSAGE_H5 = returnInfoUpdate.optJSONObject("details").optString("UPDATE_MESSAGE_H5");
                    UPDATE_VERSION_H5 = returnInfoUpdate.optJSONObject("details").optString("UPDATE_VERSION_H5");
                    //开启子线程
                    new Thread(zipnetworkTask).start();
                }
                if (code == 0 && !AbStrUtil.isEmpty(returnInfoUpdate.optJSONObject("details").optString("UPDATE_MESSAGE"))){
                    // BIG_VERSION true picks a dialog with an empty left label and a left handler
                    // that does nothing, so the only action offered is the upgrade.
                    if (returnInfoUpdate.optJSONObject("details").has("BIG_VERSION") && returnInfoUpdate.optJSONObject("details").optBoolean("BIG_VERSION",false)){
                        DialogUtil.showUpdateDialog(mContext, false, "最新版本:"+returnInfoUpdate.optJSONObject("details").optString("VERSION"), returnInfoUpdate.optJSONObject("details").optString("UPDATE_MESSAGE"), "", "立即升级", new CustomDialogButtonClickListener() {
                            @Override
                            public void leftButtonOnClickListener(Dialog dialog) {
                            }
                            @Override
                            public void rightButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                                // apk_name is kept in the field because MyHandler installs the
                                // file by that name when download ends.
                                Resources resources = mContext.getResources();
                                apk_name = resources.getString(R.string.apk_name);
                                // The loading dialog stays up until MyHandler gets 9003 (start) or
                                // 9006 (failure), both of which dismiss it.
                                Constants.loading.show();
                                JSONObject object = returnInfoUpdate.optJSONObject("details");
                                // An absent URL is passed as an empty string.
                                apkUtil.down_apk(mContext,object.optString("URL","") , apk_name, mHandler);
                            }
                        });
                    }else {
                        // Optional update: the left button only closes the dialog.
                        DialogUtil.showUpdateDialog(mContext, true, "最新版本:"+returnInfoUpdate.optJSONObject("details").optString("VERSION"), returnInfoUpdate.optJSONObject("details").optString("UPDATE_MESSAGE"), "暂不升级", "立即升级", new CustomDialogButtonClickListener() {
                            @Override
                            public void leftButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                            }
                            @Override
                            public void rightButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                                Resources resources = mContext.getResources();
                                apk_name = resources.getString(R.string.apk_name);
                                Constants.loading.show();
                                JSONObject object = returnInfoUpdate.optJSONObject("details");
                                apkUtil.down_apk(mContext,object.optString("URL","") , apk_name, mHandler);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Main-thread end of networkTask. On success it stores the "SID" of the saved city as the last
     * city, then persists adInfo and prunes old ad images. networkTask returns without sending on
     * a failed download, so adInfo is then not persisted and the previous ad set stays in use.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //此处可以更新UI
            Bundle b = msg.getData();
            Log.i("mylog", "请求结果为-->" +b.getString("value"));
            boolean issucc = b.getBoolean("issucc");
            if (issucc){
                WXStorageModule wxm = new WXStorageModule();
                JSONObject jb = null;
                try {
                    // Weex storage returns a map whose "data" entry holds the text "undefined"
                    // when no city was saved; that case becomes an empty object, so SID is an
                    // empty string.
                    String jsStr = wxm.getItem("city", null).get("data").toString();
                    String data = "undefined".equals(jsStr)?"{}":jsStr;
                    jb = new JSONObject(data);
                    dConfig.setLastCity(jb.optString("SID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saving adInfo only after every image downloaded means the stored version always
                // names files fetched for it.
                dConfig.setADInfo(adInfo);
                String oldVersion = "";
                try {
                    oldVersion = new JSONObject(dConfig.getADInfo()).optString("UPDATE_VERSION_AD");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //删除非当前版本的广告图片
                Utils.deleteExceptPartFile(Constants.saveADFilePath,oldVersion + "_");
            }
        }
    };

    /**
     * Background worker for ad images. For each AD_CONTENT entry it downloads AD_URL to
     * ad_<version>_<index><extension>, the extension taken from the last dot; for version 12,
     * index 0 and a URL ending ".gif" that gives ad_12_0.gif. AD() rebuilds the same name from its
     * random index. The first failed download stops the loop and no message is sent.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            //　要上网络的操作
            try {
                //广告图片判断
                JSONArray ja = new JSONArray(new JSONObject(adInfo).optString("AD_CONTENT"));
                String adVersion = "";
                try {
                    adVersion = new JSONObject(adInfo).optString("UPDATE_VERSION_AD");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean issucc =true;
                if (ja.length() > 0){
                    for (int i = 0; i < ja.length(); i++) {
                        String AD_URL = ja.getJSONObject(i).optString("AD_URL");
                        issucc = Utils.download(AD_URL, Constants.saveADFilePath.toString() + "/ad_"+adVersion+"_"+i+AD_URL.substring(AD_URL.lastIndexOf(".")));
                        if (!issucc){
                            return;
                        }
                    }
                }
                //　利用Message对象，把结果发送给主线程
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("value", "请求结果");
                b.putBoolean("issucc", issucc);
                msg.setData(b);
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** 第一次打開APP需要解壓  **/
    private void firstUpZip(){
        // First-launch setup: clears the JS directory and unpacks the bundled ecar.zip into it, so
        // local rendering has files before any update arrives.
        try {
            //清空本地数据
            Utils.deleteFile(Constants.saveJsFilePath);
            Utils.unZip(mContext,"ecar.zip",Constants.saveJsFilePath.toString(),true);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("!!!!!!!!!!","解压出错！");
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //是否存在前一个activity
        if (com.almefen.util.Constants.activityList != null ) {
            // activityList is created by the first instance below, so every later MainActivity
            // gets this theme; setTheme must run before super.onCreate to take effect.
            setTheme(R.style.NoActionBar);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mContext = this;
        // mContainer is still null here because initview runs later; onResume publishes the real
        // container again.
        Constants.crtContext = mContext;
        Constants.crtContainer = mContainer;
        if (wXStorageModule == null) {
            wXStorageModule=new WXStorageModule();
        }

        // Storage permission is requested at runtime from API 23; a refusal closes the activity
        // and ends the process.
        if (Build.VERSION.SDK_INT >= 23) {
            //获取权限
            Utils.requrestPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
                @Override
                public void OnPermissionCallback(boolean isSuccess) {
                    if (!isSuccess){
                        Toast.makeText(MainActivity.this,"您拒绝了存储权限，请在设置中打开",Toast.LENGTH_SHORT).show();
                        finish();
                        System.exit(0);
                    }
                }
            });
        }

        //初始化界面
        initview();

        /**
         * 获取uri
         */
        intent = getIntent();
        // Pages opened by other pages pass their address in "Uri". Without it this is the root
        // page, and only a root whose address contains tabbar.js keeps the splash overlay visible.
        mUri = intent.getStringExtra("Uri");
        if (mUri == null) {
            mUri = Constants.WXURL;
            if (mUri.contains("tabbar.js")) {
                rl_load.setVisibility(View.VISIBLE);
            }else {
                rl_load.setVisibility(View.GONE);
            }
        }else {
            rl_load.setVisibility(View.GONE);
        }

        /**
         * 初始化数据
         */
        dConfig = new DataConfig(mContext);
        // Needs dConfig from the line above and the views from initview.
        initWeex();

        // updateToast is cleared at the end of this block, so everything inside runs for the first
        // instance in the process only, while updateToast stays false.
        if (com.almefen.util.Constants.updateToast) {

            wXStorageModule.removeItem("page", null);

            //读取广告信息
            try {
                // Cached for AD(); if the stored text is not valid JSON, jsonAD keeps its previous
                // value.
                com.almefen.util.Constants.jsonAD = new JSONObject(dConfig.getADInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //			第一次打开程序，ViewPager显示
            if (dConfig.getIsFirst()) {
                //首次启动-解压文件
                firstUpZip();
                findViewById(R.id.rl_navigation).setVisibility(View.VISIBLE);
                viewPager = (ViewPager) findViewById(R.id.vp_navigation);

                // Inflates the three guide layouts in the order of views, keeping each in data for
                // the adapter and picking the skip label of each page.
                for (int i = 0; i < 3; i++) {
                    viewd = getLayoutInflater().inflate(views[i], null);
                    data.add(viewd);
                    if (i == 0) {
                        jump1 = (TextView) data.get(i).findViewById(R.id.tv_jump1);
                    }
                    if (i == 1) {
                        jump2 = (TextView) data.get(i).findViewById(R.id.tv_jump2);
                    }
                    if (i == 2) {
                        jump3 = (TextView) data.get(i).findViewById(R.id.tv_jump3);
                        pager3 = (RelativeLayout) data.get(i).findViewById(R.id.pager3);
                    }
                }
                jump1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goMain();
                    }
                });

                jump2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goMain();
                    }
                });

                jump3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goMain();
                    }
                });

                pager3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goMain();
                    }
                });

            /* 设置适配器 */
                MyPagerAdapter adapter = new MyPagerAdapter();
                viewPager.setAdapter(adapter);

                /* 设置监听器 */
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                        switch (arg0) {
                            case 1:// 手势滑动
                                misScrolled = false;
                                break;
                            case 2:// 界面切换
                                misScrolled = true;
                                break;
                            case 0:// 滑动结束
                                // 当前为最后一页，并且发生过滑动动作
                                if (viewPager.getCurrentItem() == viewPager.getAdapter()
                                        .getCount() - 1 && !misScrolled) {
                                    goMain();
                                }
                                misScrolled = true;
                                break;
                        }
                    }
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }
                    @Override
                    public void onPageSelected(int arg0) {
                    }
                });
            }

            // Global background timer of AD_TIME milliseconds; onResume cancels it, and when it
            // finishes it sets OutTime, which onResume acts on.
            WeexApplication.mcBackstage = new MyCountBackstage(Constants.AD_TIME, 1000);
            // Registered once for this instance, for connectivity changes and system dialog
            // closing; registration also clears maintdayInfo2 from storage.
            if (mNetworkStateReceiver == null){
                mNetworkStateReceiver = new ConnectionChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                registerReceiver(mNetworkStateReceiver,filter);

                wXStorageModule.removeItem("maintdayInfo2", null);
            }

            //初始化推送服务
            initWithApiKey();

            // Both must exist before the update request, since the response listener uses them.
            apkUtil = new ApkUtil();
            mHandler = new MyHandler();

            //			判断是否升级
            QsNetUtil.requestDate(mContext, "androidProgramUpdate",
                    QsNetUtil.androidProgramUpdate(mContext), abSoapUpdateListener);
            com.almefen.util.Constants.updateToast = false;

            int sdkInt = Build.VERSION.SDK_INT;
        }

        // Every instance adds itself to the shared list, whose size the back and resume logic uses
        // as the depth of the page stack.
        if (com.almefen.util.Constants.activityList == null){
            com.almefen.util.Constants.activityList = new ArrayList<>();
        }
        com.almefen.util.Constants.activityList.add(this);
        if (com.almefen.util.Constants.activityMap == null){
            com.almefen.util.Constants.activityMap = new HashMap<>();
        }
        // Keyed by the last path segment of the address finally rendered, since initWeex may have
        // rewritten mUri; ".../login.js" gives "login.js".
        com.almefen.util.Constants.activityMap.put(mUri.substring(mUri.lastIndexOf("/")+1),this);
    }

    /**
     * 界面初始化
     */
    private void initview() {

        // The overlay is also published through Constants so other code can reach it.
        rl_load = (RelativeLayout) findViewById(R.id.rl_load);
        Constants.RL_LOAD = rl_load;
        mContainer = (FrameLayout) findViewById(R.id.container);
        re_emty = (RelativeLayout) findViewById(R.id.re_emty);
        tv_look_emty = (TextView) findViewById(R.id.tv_look_emty);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        iv_ecar_top = (ImageView) findViewById(R.id.iv_ecar_top);

        //对应行为的监听;点击重新加载
        tv_look_emty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshKey is set by onException and cleared here, so each failed render allows
                // one retry, and only with a network.
                if (Utils.isNetworkAvailable(mContext) && com.almefen.util.Constants.refreshKey){
                    com.almefen.util.Constants.refreshKey = false;
                    if (mUri.contains("tabbar.js")){
                        rl_load.setVisibility(View.VISIBLE);
                    }
                    re_emty.setVisibility(View.GONE);
                    initWeex();
                }
            }
        });

        tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳过广告
                initLayout();
            }
        });
    }

    /**
     * 关闭加载对话框
     */
    public void dismiss(){
        // Reads the "page" value from Weex storage; the loading dialog stays open when this is a
        // tabbar.js page and "page" is "1", and is dismissed in every other case.
        String lastPage = (String) wXStorageModule.getItem("page", null).get("data");

        if (!(mUri.contains("tabbar.js") && lastPage.equals("1"))) {
            com.almefen.util.Constants.loading.dismiss();
        }
    }

    /**启动界面的布局显示**/
    private void initLayout() {
        // Cancelling first stops MyCountAD from finishing later; the method can run several times
        // with the same result.
        if (mc3 != null) {
            mc3.cancel();
        }
        rl_load.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 广告加载
     */
    private void AD() {

        // Runs only while the splash overlay is shown; otherwise it just reveals the rendered
        // page.
        if (rl_load.getVisibility() == View.VISIBLE){
            int interval = 3;
            try {
                // An empty ad list leaves the overlay at once.
                ja = new JSONArray(com.almefen.util.Constants.jsonAD.optString("AD_CONTENT"));
                if (ja == null || ja.length() == 0){
                    mod = 0;
                    initLayout();
                    return;
                }
                // Picks an index from a roll of 0 to 9 reduced by the list size; with three ads a
                // roll of 7 gives index 1.
                mod = (int) (10 * Math.random()) % ja.length();
                if (!AbStrUtil.isEmpty(ja.getJSONObject(mod).optString("AD_TIMEOUT"))){
                    // AD_TIMEOUT is read as whole seconds and replaces the default of 3.
                    interval = Integer.parseInt(ja.getJSONObject(mod).optString("AD_TIMEOUT"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                initLayout();
                return;
            }

            String adVersion="";
            String imgUrl = "";
            try {
                adVersion = new JSONObject(dConfig.getADInfo()).optString("UPDATE_VERSION_AD");
                if (ja != null){
                    imgUrl = ja.getJSONObject(mod).optString("AD_URL");
                }
                if (imgUrl.contains(".gif")){
                    // A GIF gets one extra second; AD_TIMEOUT "5" on a GIF gives a timer of 6000
                    // ms.
                    interval += 1;
                }
                mc3 = new MyCountAD(interval * 1000L, 1000);
                //广告图片取得
                if (!AbStrUtil.isEmpty(imgUrl) ) {
                    // Same file name as networkTask writes; when the file is missing the overlay
                    // keeps whatever image it already shows.
                    String path = Constants.saveADFilePath+"/ad_"+adVersion+"_"+mod+imgUrl.substring(imgUrl.lastIndexOf("."));
                    File adImg = new File(path);
                    if (adImg.exists()){
                        Glide.with(mContext).load(new File(path))
                                .into(new GlideDrawableImageViewTarget(iv_ecar_top,1));//只播放一次
                    }
                }
                // A tap handler is set only when the ad has a link target.
                if (ja != null && !AbStrUtil.isEmpty(ja.getJSONObject(mod).optString("AD_URL_HREF"))) {
                    iv_ecar_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //在这里跳转
                            if (rl_load.getVisibility() == View.VISIBLE) {
                                try {
                                    // "external" opens the link through the system VIEW action,
                                    // and any failure to start it is ignored; "in_static" and
                                    // "in_function" only close the overlay.
                                    if (ja != null && ja.getJSONObject(mod).optString("AD_URL_HREF_TYPE").equals("external")) {
                                        try {
                                            Intent in = new Intent();
                                            in.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(ja.getJSONObject(mod).optString("AD_URL_HREF"));
                                            in.setData(content_url);
                                            startActivity(in);
                                        } catch (Exception e) {

                                        }
                                    } else if (ja != null && ja.getJSONObject(mod).optString("AD_URL_HREF_TYPE").equals("in_static")) {
                                        initLayout();
                                    } else if (ja != null && ja.getJSONObject(mod).optString("AD_URL_HREF_TYPE").equals("in_function")) {
                                        initLayout();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //显示'跳过'按钮+倒计时开始
            tv_pass.setVisibility(View.VISIBLE);
            //开始倒计时
            mc3.start();
        }else {
            initLayout();
        }
    }

    /**
     * 定时广告处理
     */
    class MyCountAD extends CountDownTimer {
        /**
         * Countdown for the ad overlay; its finish plays a zoom animation and reveals the rendered
         * page.
         */
        public MyCountAD(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //显示时钟
            tv_pass.setText(millisUntilFinished/1000+1 + "秒");
        }

        @Override
        public void onFinish() {
            tv_pass.setText("1秒");
            tv_pass.setVisibility(View.GONE);
            //取得放大动画
            final Animation anim_to_big_Tran= AnimationUtils.loadAnimation(mContext, R.anim.anim_to_big);
            //设置动画保存动画完成后状态
            anim_to_big_Tran.setFillAfter(true);
            //动画监听
            anim_to_big_Tran.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_load.clearAnimation();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Only acts if the overlay was not already closed by skip or a tap.
            if (rl_load.getVisibility() == View.VISIBLE) {
                rl_load.clearAnimation();
                rl_load.startAnimation(anim_to_big_Tran);

                rl_load.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Background timer whose end clears maintdayInfo2 and sets OutTime for onResume to handle.
     */
    public class MyCountBackstage extends CountDownTimer{

        public MyCountBackstage(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            wXStorageModule.removeItem("maintdayInfo2", null);
            com.almefen.util.Constants.OutTime = true;
        }
    }

    /**
     * JPush推送初始化
     */
    private void initWithApiKey(){
        // Resumes JPush delivery with the application context.
        JPushInterface.resumePush(getApplicationContext());

    }

    /**
     * 加载weex开始
      */
    public void initWeex() {
        //取消所有等待
        if (com.almefen.util.Constants.loading != null)
            dismiss();
        // Any old loading dialog is dismissed through dismiss() before a new one replaces it in
        // Constants.
        com.almefen.util.Constants.loading = DialogUtil.showLoadingDialog(this, "");

        // While the splash overlay is visible it serves as the loading screen, so the dialog is
        // only shown when the overlay is gone.
        if (rl_load.getVisibility() == View.GONE)
            com.almefen.util.Constants.loading.show();

        // 强制刷新的情况下，删除已有对象
        if (mWeexInstance != null)
            mWeexInstance.destroy();
    
        // Hides the error overlay that onException may have shown.
        re_emty.setVisibility(View.GONE);

        mWeexInstance = new WXSDKInstance(mContext);

        // 设置滚动监听
        mWeexInstance.registerOnWXScrollListener(new OnWXScrollListener(){
            @Override
            public void onScrolled(View view, int x, int y) {
            }

            @Override
            public void onScrollStateChanged(View view, int x, int y, int newState) {
            }
        });

        // 设置界面加载监听
        mWeexInstance.registerRenderListener(new IWXRenderListener() {
            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                // 添加渲染出的视图
                if (mContainer != null) {
                    // The rendered view is added to the container that initLayout later makes
                    // visible.
                    mContainer.addView(view);
                }
            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                // 关闭加载对话框
                dismiss();

                // With the overlay still shown, the ad starts one second after render; otherwise
                // the page is revealed at once.
                if (rl_load.getVisibility() == View.VISIBLE){
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //延时1秒显示广告
                            AD();
                        }
                    },1000);
                }else {
                    initLayout();
                }
            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                }
            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {
                // Only a network error shows the error overlay; every error enables one retry and
                // dismisses loading.
                if (errCode.equals("wx_network_error")){
                    re_emty.setVisibility(View.VISIBLE);
                    rl_load.setVisibility(View.GONE);
                }
                com.almefen.util.Constants.refreshKey = true;
                Constants.loading.dismiss();
                }
            });

        if (dConfig.getIsFirst()) {
            //首次启动加载指定页面
            mUri=Constants.WXURL_FIRST;
        }else if (Constants.local) {
            //替换uri 链接--->本地js文件
            if (mUri.contains(Constants.WXNETURL)){
                mUri = mUri.replace(Constants.WXNETURL,"file://" + Constants.saveJsFilePath.toString());
            }
            if (!new File(mUri.replace("file://","")).exists()){
                mUri = mUri.replace("file://" + Constants.saveJsFilePath.toString(),Constants.WXNETURL);
            }
        }

        // Published so other code can see the address last rendered.
        Constants.lastUrl = mUri;
        mWeexInstance.renderByUrl("pageName", mUri, null, null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    public void goMain() {

        // Clearing the flag ends the guide, firstUpZip and the WXURL_FIRST choice for later
        // launches.
        dConfig.setIsFirst(false);
        //隐藏图片
        findViewById(R.id.rl_navigation).setVisibility(View.GONE);
    }

    /**
     * 某些界面的显示取决于其上一界面的返回结果。
     * 因此需要重写此回调方法，如要调用摄像头
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == RESULT_OK){
            String[] allPhotos = data.getStringArrayExtra("all_path");
            Map<String, Object> result = new HashMap<String, Object>();
            List<String> photoList = new ArrayList<>();
            for (String path:allPhotos) {
                photoList.add("file://" + path);
            }
            result.put("localIds", photoList);
            result.put("errMsg", "ok");
            Constants.jscallback.invoke(result);
        }else if (requestCode == 200 && resultCode == RESULT_CANCELED) {
            Constants.jscallback.invoke(null);

        }else if (requestCode == 100
                && resultCode == RESULT_OK) {

            // 取照相机拍照得到的图片
            String imagePath ;
            // For request 100 the photo path comes from the capture URI when there is no result
            // intent, otherwise from the media store DATA column of the returned URI, falling back
            // to the capture URI when that is empty.
            if (data == null) {
                imagePath = Constants.mImageCaptureUri.toString();
            } else {
                Uri imageUri = data.getData();
                // 根据图片的Uri获取图片的绝对路径
                imagePath = null;
                if (imageUri != null) {
                    Cursor cursor = mContext.getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                }
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = Constants.mImageCaptureUri.toString();
                }
            }
            Map<String, Object> result = new HashMap<String, Object>();

            List<String> photoList = new ArrayList<>();
            photoList.add(imagePath);
            result.put("localIds", photoList);
            result.put("errMsg", "ok");
            Constants.jscallback.invoke(result);
        }else if (requestCode == 100
                && resultCode == RESULT_CANCELED) {
            Constants.jscallback.invoke(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * back键产生的响应事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on an error.js page returns false without any of the handling below.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            if (mUri.contains("error.js") || mUri.contains("error.js")){
                return false;
            }
            // Compares the last 8 characters of this address and of WXURL to tell the root page
            // from the others.
            if (!Constants.WXURL.substring(Constants.WXURL.length() - 8).equals(mUri.substring(mUri.length() - 8))) {
                if (wXStorageModule==null) {
                    wXStorageModule=new WXStorageModule();
                }

                if (mUri.contains("login.js")){
                    wXStorageModule.removeItem("page", null);
                    // From the login page, back goes up past every stacked page: with 4 activities
                    // it passes "-3".
                    WXEventModule.backKey(-(com.almefen.util.Constants.activityList.size()-1) + "", "", true);
                    return true;
                }
                // Other pages go back using their index, backdepart, refresh and session extras,
                // an absent extra becoming an empty string.
                WXEventModule.backKey(intent.getStringExtra("index") != null ? intent.getStringExtra("index") : "", intent.getStringExtra("backdepart") != null ? intent.getStringExtra("backdepart") : "","yes".equals(intent.getStringExtra("refresh")),wXStorageModule
                        ,intent.getStringExtra("session") != null ? intent.getStringExtra("session") : "");
                return true;
            } else {
                long secondTime = System.currentTimeMillis();
                // Two presses within 800 ms exit; firstTime starts at 0, so the first press always
                // shows the toast.
                if (secondTime - firstTime > 800) {
                    wXStorageModule.removeItem("maintdayInfo2", null);
                    Toast.makeText(mContext, "再按一次返回键退出", Toast.LENGTH_LONG).show();
                    firstTime = secondTime;
                    return true;
                } else {// 完全退出
                    // Before exiting, stacked pages are popped through backKey with the negative
                    // list size.
                    if (com.almefen.util.Constants.activityList.size() > 1) {
                        WXEventModule.backKey(-com.almefen.util.Constants.activityList.size() + "", "", false);
                    }
                    finishAffinity();
                    System.exit(0);
                }
            }
        }
        return false;
    }
    /**
     * Time of the last back press on the root page.
     */
    private long firstTime = 0;

    /**
     * Receives progress from apkUtil.down_apk: 9003 carries the total size and 9004 the bytes so
     * far, both as Long in obj; 9005 installs the file named apk_name and 9006 closes the dialogs
     * and shows a notice.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 9003:// 开始下载
                    com.almefen.util.Constants.loading.dismiss();
                    long filesize = ((Long) msg.obj).longValue();

                    DialogUtil.showProgressBarDialog(mContext,
                            getString(R.string.version_down), true,
                            filesize);
                    break;
                case 9004:// 下载进度
                    long current = ((Long) msg.obj).longValue();
                    DialogUtil.progressBarDialog
                            .setDProgress(current);
                    break;
                case 9005:// 下载完成
                    DialogUtil.closeProgressBarDialog();
                    apkUtil.install_apk(mContext, apk_name);
                    break;
                case 9006:// 下载失败
                    com.almefen.util.Constants.loading.dismiss();
                    DialogUtil.closeProgressBarDialog();
                    DialogUtil.showAlertMsg(
                            mContext,
                            getString(R.string.common_prompt_title),
                            getString(R.string.version_down_fail),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    return;
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Serves the inflated guide views in data; instantiateItem returns the view itself, so
     * isViewFromObject compares by identity.
     */
    public final class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ((ViewPager) view).removeView(data.get(position));
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(data.get(position), 0);
            return data.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 退出系统相关处理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the lifecycle to the Weex instance, as onPause and onStop below do.
        if (mWeexInstance != null)
            mWeexInstance.onActivityDestroy();
    }

    /**
     * 恢复系统相关处理
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Gives the container focus each time the activity returns.
        mContainer.setFocusable(true);
        mContainer.setFocusableInTouchMode(true);
        mContainer.requestFocus();
        mContainer.requestFocusFromTouch();

        // Whichever instance resumes republishes its context and container, so Constants refers to
        // the one in front.
        Constants.crtContext = mContext;
        Constants.crtContainer = mContainer;

        // Stops the background timer while this activity is in front.
        WeexApplication.mcBackstage.cancel();
        // After the background timeout, stored page data is cleared. With stacked pages this pops
        // back to the root and leaves OutTime set, so the root's own onResume, seeing one
        // activity, resets the splash image and re-renders.
        if ( com.almefen.util.Constants.OutTime){

            if (wXStorageModule == null) {
                wXStorageModule=new WXStorageModule();
            }
            wXStorageModule.removeItem("page", null);
            wXStorageModule.removeItem("maintdayInfo2", null);

            if (com.almefen.util.Constants.activityList.size() > 1) {
                WXEventModule.backKey("" + -(com.almefen.util.Constants.activityList.size()-1), "", false);
                return;
            }
            com.almefen.util.Constants.OutTime = false;
            Glide.with(mContext).load(R.mipmap.ecar_start).into(iv_ecar_top);
            rl_load.setVisibility(View.VISIBLE);
            initWeex();
        }

        // tabbar pages clear the stored keys named by WeexApplication.clearCurrentKey on every
        // resume.
        if (mUri.contains("tabbar.js")){
            if (wXStorageModule == null) {
                wXStorageModule=new WXStorageModule();
            }
            wXStorageModule.clearCurrentInfor(WeexApplication.clearCurrentKey);
        }

        // A refresh requested elsewhere re-renders once and clears the flag.
        if (com.almefen.util.Constants.refresh) {
            initWeex();
            com.almefen.util.Constants.refresh = false;
        }

        if (mWeexInstance != null)
            mWeexInstance.onActivityResume();
    }

    /**
     * 暂停系统相关处理
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWeexInstance != null)
            mWeexInstance.onActivityPause();
    }

    /**
     * 停止系统相关处理
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mWeexInstance != null)
            mWeexInstance.onActivityStop();
    }

}
