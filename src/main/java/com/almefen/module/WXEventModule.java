/*
 * Weex module that gives JavaScript pages native Android features: loading and hint dialogs,
 * camera and album picking, QR scanning and QR image creation, location and Baidu map navigation,
 * WeChat and Alipay payment, WeChat sharing and mini-program launch, push alias setup, page-stack
 * navigation and image upload. Nearly every method works through static state in Constants.
 * crtContext is the Activity used for dialogs and intents. jscallback holds a JS callback that
 * some later step answers, such as mHandler for Alipay. The instance field plumap serves as the
 * reply map for several methods, so one call can replace the map another call is still filling.
 * push and pop keep Constants.activityList and activityMap in step as MainActivity pages are
 * opened and closed, and both ignore a call that comes within 1.5 seconds of the previous one.
 */
package com.almefen.module;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.google.zxing.WriterException;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.jiguang.TagAliasOperatorHelper;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.LocationCallBack;
import com.almefen.util.pay.AliPayUtil;
import com.almefen.util.pay.Result;
import com.almefen.util.pay.Util;
import com.almefen.picturedetail.ShowImageDetailsActivity;
import com.almefen.share.WeixinShareManager;
import com.ab.soap.AbSoapListener;
import com.almefen.ui.MainActivity;
import com.almefen.ui.MipcaActivityCapture;
import com.almefen.ui.WebViewActivity;
import com.almefen.ui.WeexApplication;
import com.almefen.util.AbStrUtil;
import com.almefen.utils.AppInfo;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.DisplayUtil;
import com.almefen.utils.MarketUtils;
import com.almefen.utils.PermissionCallback;
import com.almefen.utils.QsNetUtil;
import com.almefen.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields such as plumap, pushTime, dConfig and mHandler belong to each module object.
 * Navigation, loading and callback state is static in Constants and is shared by every caller.
 */
public class WXEventModule extends WXModule {

    /*
     * 支付结果的回调
     */
    private static final int SDK_PAY_FLAG = 1;    //支付宝支付回调
    /**
     * Both flags are the msg.what values that mHandler switches on. SDK_PAY_FLAG messages carry
     * the raw result string that Result parses. SDK_CHECK_FLAG messages are only shown as a toast.
     */
    private static final int SDK_CHECK_FLAG = 2;  //支付宝账户检查回调

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    //微信开放平台 AppID
    private static final String WAPPID = "WX_APP_ID_PLACEHOLDER";

    /**
     * Holds the time in milliseconds of the last push or pop call, whether it was accepted or
     * dropped. A call within 1500 ms of it is dropped, and the drop still moves this value
     * forward, so a steady run of rapid taps keeps being dropped until there is a pause longer
     * than 1.5 seconds.
     */
    private long pushTime = 0;
    private long curTime = 0;

    public static final String ACTION_PICK = "almefen.ACTION_PICK";
    //通过action打开多选图片页面
    public static final String ACTION_MULTIPLE_PICK = "almefen.ACTION_MULTIPLE_PICK";

    private static final String WEEX_ACTION = "com.taobao.android.intent.action.WEEX";
    private static final String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";
    private IWXAPI api;
    /**
     * Created lazily by the push-message methods and replaced on every push call. Every read of
     * the stored push message goes through it.
     */
    private DataConfig dConfig;
    /**
     * Created on the first pop and then reused by backKey to remove session keys from storage.
     */
    private WXStorageModule wXStorageModule;

    /**
     * Holds only the dialog from alert's first branch. A new alert can therefore dismiss that
     * dialog if it is still showing before it opens another.
     */
    private Dialog alertDialog;

    /**
     * App-store package names. toMarket passes them to MarketUtils.filterInstalledApps so that the
     * dialog lists only the stores installed on the device.
     */
    private String[] applist = { "com.tencent.android.qqdownloader", // 应用宝市场
            "com.qihoo.appstore", // 360应用商店
            "com.baidu.appsearch", // 百度手机助手
            "com.xiaomi.market",// 小米应用商店
            "com.huawei.appmarket", // 华为应用商店
            "com.wandoujia.phoenix2", // 豌豆荚应用商店
            "com.dragon.android.pandaspace",// 91应用商店
            "zte.com.market",
            "com.oppo.market", //OPPO应用商店
            "com.lenovo.leos.appstore", //联想应用商店
            "com.letv.app.appstore",//乐视应用商店
            "com.sec.android.app.samsungapps",//三星应用市场
            "com.leshi.appstore", //乐视应用商店
            "com.hiapk.marketpho",// 安卓市场
            "com.mappn.gfan",// gfan 应用商店
            "com.bbk.appstore", //vivo应用商店
            "com.meizu.mstore.permission.appdownload" //魅族应用商店
    };

    /**
     * With uiThread = false the bridge may call this off the main thread. The loaddata flag is
     * therefore set at once on the calling thread, while the dialog is built on the UI thread
     * through runOnUiThread on the current Activity.
     */
    @JSMethod(uiThread = false)
    public void loading(Map<String, Object> options) {
        Constants.loaddata = true;
        ((Activity) Constants.crtContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                load(null);
            }
        });
    }

    /**
     * Dismisses any existing loading dialog before creating a new one, so dialogs never stack. The
     * new dialog is shown only while Constants.RL_LOAD is GONE. Otherwise it is created and stored
     * but stays hidden.
     */
    public static void load(Map<String, Object> options) {
        if (Constants.loading != null) {
            Constants.loading.dismiss();
        }
        Constants.loading = DialogUtil.showLoadingDialog(Constants.crtContext,
                "");
        if (Constants.RL_LOAD.getVisibility() == View.GONE) {
            Constants.loading.show();
        }
    }

    /**
     * Clears the flag and dismisses the current dialog but keeps the reference in
     * Constants.loading. The next load call dismisses that same reference again before replacing
     * it.
     */
    @JSMethod(uiThread = false)
    public void rmloading() {
        Constants.loaddata = false;
        if (Constants.loading != null) {
            Constants.loading.dismiss();
        }
    }

    /**
     * Shared reply map. alert, makeCodeImage, request, aliPay and startWXPay each assign a new map
     * to it, and mHandler writes the Alipay result into whichever map is current when its message
     * arrives.
     */
    private Map<String, Object> plumap = null;

    /**
     * Each option is joined to an empty string, so any value, including null, becomes a String. A
     * null becomes the text "null".
     */
    @JSMethod(uiThread = true)
    public void alert(Map<String, Object> options, final JSCallback callback) {
        // Each alert gets a fresh map. Whichever button is pressed writes the single key result,
        // "cancel" for the left button and "ok" for the right one, invokes the callback and then
        // closes the dialog.
        plumap = new HashMap<String, Object>();
        String title = "" + Utils.getValueOfMap(options, "title");
        String message = "" + Utils.getValueOfMap(options, "message");
        // The okTitle option is read into addr and passed to DialogUtil in both branches. Only the
        // branch taken when attribute is empty also passes cancelTitle.
        String addr = "" + Utils.getValueOfMap(options, "okTitle");
        String cancelTitle = "" + Utils.getValueOfMap(options, "cancelTitle");
        String left = "" + Utils.getValueOfMap(options, "left");
        String attribute = "" + Utils.getValueOfMap(options, "attribute");

        // Closes a still-visible dialog from an earlier alert so the two do not overlap.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // An empty attribute selects the overload that takes a cancel title and keeps the dialog
        // in alertDialog.
        if (AbStrUtil.isEmpty(attribute)) {
            alertDialog = DialogUtil.showHintDialog(Constants.crtContext, false,
                    title, message, left, cancelTitle, addr,
                    new CustomDialogButtonClickListener() {

                        @Override
                        public void leftButtonOnClickListener(Dialog dialog) {
                            plumap.put("result", "cancel");
                            callback.invoke(plumap);
                            dialog.dismiss();
                        }

                        @Override
                        public void rightButtonOnClickListener(Dialog dialog) {
                            plumap.put("result", "ok");
                            callback.invoke(plumap);
                            dialog.dismiss();
                        }
                    });
        } else {
            // A non-empty attribute uses the shorter overload. Its dialog is not stored, so a
            // later alert does not dismiss it.
            DialogUtil.showHintDialog(Constants.crtContext, false, title,
                    message, left, addr, new CustomDialogButtonClickListener() {

                        @Override
                        public void leftButtonOnClickListener(Dialog dialog) {
                            plumap.put("result", "cancel");
                            callback.invoke(plumap);
                            dialog.dismiss();
                        }

                        @Override
                        public void rightButtonOnClickListener(Dialog dialog) {
                            plumap.put("result", "ok");
                            callback.invoke(plumap);
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * The callback is stored in Constants.jscallback and is never invoked by this method. From
     * Android 6.0 (API 23) the camera permission is requested at runtime before the capture screen
     * opens. Older versions grant it at install, so the scanner starts directly.
     */
    @JSMethod(uiThread = true)
    public void scanQRCode(JSCallback callback) {
        Constants.jscallback = callback;
        // Without a current context the method returns quietly, leaving the stored callback
        // unanswered.
        if (Constants.crtContext == null)
            return;
        // When permission is denied only a long toast appears, and the scanner is not opened.
        if (Build.VERSION.SDK_INT >= 23) {
            Utils.requrestPermission(Constants.crtContext, Manifest.permission.CAMERA, new PermissionCallback() {

                @Override
                public void OnPermissionCallback(boolean ok) {
                    if (ok) {
                        Intent intent = new Intent(Constants.crtContext, MipcaActivityCapture.class);
                        Constants.crtContext.startActivity(intent);
                    } else {
                        Toast.makeText(Constants.crtContext, "您拒绝了访问“相机”权限，请在设置中打开", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Intent intent = new Intent(Constants.crtContext, MipcaActivityCapture.class);
            Constants.crtContext.startActivity(intent);
        }
    }

    /**
     * Shows a photo-source dialog and parks the callback in Constants.jscallback. Neither branch
     * invokes the callback here.
     */
    @JSMethod(uiThread = true)
    public void chooseImage(Map<String, Object> param, JSCallback jsCall) {
        Constants.jscallback = jsCall;
        if (Constants.crtContext == null)
            return;
        // hadcount is parsed as an int, with 0 when the key is absent, and is passed on as the
        // pathSize extra of the multi-pick intent. A non-numeric value throws
        // NumberFormatException before the dialog appears.
        final int hadcount = Integer.parseInt(param.get("hadcount") != null ? param.get("hadcount")
                        + "" : "0");
        // The dialog reports the id of the pressed view. The photo id leads to the camera path and
        // the album id to the multi-pick screen. Each branch first dismisses the dialog passed as
        // objects[0].
        DialogUtil.showUserPhotoDialog(Constants.crtContext, new BackCall() {
            @Override
            public void deal(int id, Object... objects) {
                switch (id) {
                    case R.id.dialog_user_photo:
                        ((Dialog) objects[0]).dismiss();
                        // The photo file is written under external storage, so the camera path is
                        // taken only when that storage is mounted.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            requestPhotoPermission((Activity) Constants.crtContext);
                        } else {
                            Toast.makeText(mWXSDKInstance.getContext(),
                                    "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.dialog_user_Album:
                        ((Dialog) objects[0]).dismiss();
                        pickImage(hadcount, ((Activity) Constants.crtContext));
                        break;
                }
            }


        }, null);
    }

    /**
     * On API 23 and later, storage and camera are requested separately. Only the camera result
     * decides whether takePhoto runs; a storage denial just shows a toast.
     */
    private void requestPhotoPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            Utils.requrestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void OnPermissionCallback(boolean ok) {
                    if (!ok) {
                        Toast.makeText(activity, "您拒绝了存储权限，请在设置中打开", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Utils.requrestPermission(activity, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void OnPermissionCallback(boolean ok) {
                    if (ok) {
                        takePhoto(activity);
                    } else {
                        Toast.makeText(activity, "您拒绝了访问“相机”权限，请在设置中打开", Toast.LENGTH_LONG).show();
                    }
                }
            });


        } else {
            // Below API 23 there is no runtime permission check, so the camera is opened and
            // released at once to test whether it can be used. Any exception shows a dialog whose
            // confirm button opens this app's settings page.
            try {
                Camera.open().release();
                takePhoto(activity);
            } catch (Exception e) {
                DialogUtil.showHintNewDialog(Constants.crtContext, false, "请在设置中允许应用访问“相机”权限", "", "确定", new CustomDialogButtonClickListener() {
                    @Override
                    public void leftButtonOnClickListener(Dialog dialog) {

                    }

                    @Override
                    public void rightButtonOnClickListener(Dialog dialog) {
                        dialog.dismiss();
                        Intent localIntent = Utils.getAppDetailSettingIntent(Constants.crtContext);
                        Constants.crtContext.startActivity(localIntent);
                    }
                });
            }
        }
    }

    /**
     * Creates the target file and starts the system camera with request code 100. The plain file
     * Uri is also kept in Constants.mImageCaptureUri, the same slot makeCodeImage overwrites.
     */
    private void takePhoto(Activity activity) {
        String tm = Utils.getCurrentTimes("yyyyMMdd_HHmmss");
        // The yyyyMMdd_HHmmss pattern gives names of the form IMG_<8-digit date>_<6-digit
        // time>.png. Two shots in the same second therefore get the same name.
        File fi = new File(Constants.saveImagesFilePath, "IMG_" + tm + ".png");
        Constants.mImageCaptureUri = Uri.fromFile(fi);
        Uri pictureUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", fi);
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < 24 ? Constants.mImageCaptureUri : pictureUri);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Starts the screen registered for ACTION_MULTIPLE_PICK with request code 200 once storage
     * permission is granted. On denial nothing happens and the stored callback stays unanswered.
     */
    private void pickImage(final int count, final Activity activity) {
        Utils.requrestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void OnPermissionCallback(boolean ok) {
                if (ok) {
                    Intent intent = new Intent(
                            ACTION_MULTIPLE_PICK);
                    intent.putExtra("pathSize", count);
                    activity.startActivityForResult(intent, 200);
                }
            }
        });
    }

    /**
     * Every path invokes the callback once with status and errMsg set to the same value. The value
     * is "FAIL" when permission is denied, when location fails or when the city is empty, and "OK"
     * otherwise.
     */
    @JSMethod(uiThread = true)
    public void getLocation(final JSCallback callback) {
        Constants.jscallback = callback;
        Utils.requrestPermission(Constants.crtContext, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
            @Override
            public void OnPermissionCallback(boolean ok) {
                if (ok) {
                    new AcquisitionLocation(Constants.crtContext, true,
                            new LocationCallBack() {
                                @Override
                                public void locationFailure(LocationClient client) {
                                    Map<String, Object> plumap1 = new HashMap<String, Object>();
                                    plumap1.put("status", "FAIL");
                                    plumap1.put("errMsg", "FAIL");
                                    callback.invoke(plumap1);

                                }

                                @Override
                                public void locationSuccess(LocationClient cli,
                                                            double lon, double lat, String provinces, String cities,
                                                            String address) {
                                    JSONObject jo = new JSONObject();
                                    Map<String, Object> plumap1 = new HashMap<String, Object>();
                                    plumap1.put("address", address);
                                    // district carries the same address string as address.
                                    // Coordinates are sent as strings, so a latitude of 31.2
                                    // arrives as "31.2".
                                    plumap1.put("district", address);
                                    plumap1.put("lat", lat + "");
                                    plumap1.put("lng", lon + "");
                                    plumap1.put("city", cities);
                                    // A fix that has no city counts as a failure, even though the
                                    // address and coordinates are still included in the reply.
                                    if (TextUtils.isEmpty(cities)) {
                                        plumap1.put("status", "FAIL");
                                        plumap1.put("errMsg", "FAIL");
                                    } else {
                                        plumap1.put("status", "OK");
                                        plumap1.put("errMsg", "OK");
                                    }
                                    callback.invoke(plumap1);

                                }
                            });
                } else {
                    Map<String, Object> plumap1 = new HashMap<>();
                    plumap1.put("status", "FAIL");
                    plumap1.put("errMsg", "FAIL");
                    callback.invoke(plumap1);
                }
            }
        });

    }

    /**
     * A missing title or url becomes an empty string. The callback is only stored in
     * Constants.jscallback and is not invoked here.
     */
    @JSMethod(uiThread = true)
    public void goWebView(Map<String, Object> param, JSCallback callback) {
        Constants.jscallback = callback;
        String title = param.get("title") != null ? param.get("title").toString() : "";
        String url = param.get("url") != null ? param.get("url").toString() : "";

        Intent intent = new Intent(Constants.crtContext, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        Constants.crtContext.startActivity(intent);
    }

    /**
     * Start and end points of the most recent navigation request. startNavi's location callbacks
     * overwrite them on every call.
     */
    private LatLng myLocation;
    private double myLongitude;
    private double myLatitude;
    private LatLng terminalLocation;

    /**
     * LONGITUDE and LATITUDE give the destination, and lng and lat give the start point used in
     * the map-app URI. All four values are parsed, so a missing or non-numeric lng or lat makes
     * Double.parseDouble throw NumberFormatException.
     */
    @JSMethod(uiThread = true)
    public void startNavi(Map<String, Object> options) {
        String DESTP_LNG_LOC = "" + Utils.getValueOfMap(options, "LONGITUDE");
        String DESTP_LAT_LOC = "" + Utils.getValueOfMap(options, "LATITUDE");
        String SCADD_LNG_LOC = "" + Utils.getValueOfMap(options, "lng");
        String SCADD_LAT_LOC = "" + Utils.getValueOfMap(options, "lat");
        String DESTP_END_LOC = "" + Utils.getValueOfMap(options, "ADDR");

        // Without a destination the method returns before any loading dialog is shown.
        if (AbStrUtil.isEmpty(DESTP_LNG_LOC)
                || AbStrUtil.isEmpty(DESTP_LAT_LOC))
            return;
        // loading sets Constants.loaddata and posts the dialog to the UI thread. Every branch in
        // the location callbacks below later calls rmloading.
        loading(null);
        final double DESTP_LNG_LOCD = Double.parseDouble(DESTP_LNG_LOC);
        final double DESTP_LAT_LOCD = Double.parseDouble(DESTP_LAT_LOC);
        final double SCADD_LNG_LOCD = Double.parseDouble(SCADD_LNG_LOC);
        final double SCADD_LAT_LOCD = Double.parseDouble(SCADD_LAT_LOC);
        final String endData = DESTP_END_LOC;
        // A fresh location supplies the start point only for the SDK NaviParaOption. The map-app
        // URI uses the lng and lat passed in.
        new AcquisitionLocation(Constants.crtContext, true,
                new LocationCallBack() {

                    @Override
                    public void locationSuccess(LocationClient cli, double lon,
                                                double lat, String provinces, String cities,
                                                String address) {
                        myLatitude = lat;
                        myLongitude = lon;
                        myLocation = new LatLng(myLatitude, myLongitude);
                        terminalLocation = new LatLng(DESTP_LAT_LOCD,
                                DESTP_LNG_LOCD);
                        NaviParaOption para = new NaviParaOption()
                                .startPoint(myLocation).startName("从这里开始")
                                .endPoint(terminalLocation).endName("到这里结束");
                        if (isAvilible(Constants.crtContext.getApplicationContext(),
                                "com.baidu.BaiduMap")) {// 传入指定应用包名
                            try {
                                // 唤起百度地图客户端
                                String url = "intent://map/direction?"
                                        +

                                        // 起终点坐标
                                        "origin=latlng:"
                                        + SCADD_LAT_LOCD
                                        + ","
                                        + SCADD_LNG_LOCD
                                        + "|name:我的位置&" // 起点
                                        + "destination=latlng:" + DESTP_LAT_LOCD
                                        + "," + DESTP_LNG_LOCD
                                        + "|name:" + Uri.encode(endData) // 终点
                                        + "&mode=driving&" // 导航路线方式
                                        + "region=&"
                                        + "src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

                                try {
                                    Intent intent = Intent.getIntent(url);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    Constants.crtContext
                                            .startActivity(intent); // 启动调用
                                    rmloading();
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                rmloading();
                            } catch (BaiduMapAppNotSupportNaviException e) {
                                // On BaiduMapAppNotSupportNaviException the web navigation page
                                // opens with the NaviParaOption built from the freshly acquired
                                // location.
                                e.printStackTrace();
                                // 失败时使用网页版导航
                                BaiduMapNavigation.openWebBaiduMapNavi(para,
                                        Constants.crtContext);
                                rmloading();
                            }
                        } else {
                            Toast.makeText(Constants.crtContext,
                                    "您尚未安装百度地图app或app版本过低", Toast.LENGTH_SHORT).show();
                            rmloading();
                        }

                    }

                    // A location failure still starts navigation. It tries SDK navigation in the
                    // map app first and the web page second.
                    @Override
                    public void locationFailure(LocationClient client) {
                        rmloading();
                        Toast.makeText(Constants.crtContext, "请开启定位权限",
                                Toast.LENGTH_SHORT).show();
                        // When no location is available, this fixed coordinate becomes the start
                        // point.
                        myLongitude = 121.490772;
                        myLatitude = 31.213268;
                        myLocation = new LatLng(myLatitude, myLongitude);
                        terminalLocation = new LatLng(DESTP_LAT_LOCD,
                                DESTP_LNG_LOCD);
                        NaviParaOption para = new NaviParaOption()
                                .startPoint(myLocation).startName("从这里开始")
                                .endPoint(terminalLocation).endName("到这里结束");

                        try {
                            BaiduMapNavigation.openBaiduMapNavi(para,
                                    Constants.crtContext);
                        } catch (BaiduMapAppNotSupportNaviException e) {
                            e.printStackTrace();
                            BaiduMapNavigation.openWebBaiduMapNavi(para,
                                    Constants.crtContext);
                        }
                    }
                });

    }

    /**
     * Encodes the required code option as a QR bitmap of 290 dp converted to pixels and saves it
     * as PNG under Constants.saveBitmapFilePath. The callback gets image set to the file Uri
     * string. A WriterException or I/O error answers with an empty map instead, and a missing code
     * key throws at toString.
     */
    @JSMethod(uiThread = true)
    public void makeCodeImage(Map<String, Object> options,
                              JSCallback addressCallback) {

        String url = options.get("code").toString();
        plumap = new HashMap<>();
        try {
            Bitmap bitmaps = Utils.createQRCode(url, DisplayUtil.dip2px(Constants.crtContext, 290));

            String tm = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            // The result is stored in Constants.mImageCaptureUri, replacing any Uri that takePhoto
            // left there.
            Constants.mImageCaptureUri = Uri.fromFile(new File(
                    Constants.saveBitmapFilePath, "IMG_" + tm + ".png"));
            FileOutputStream fos = new FileOutputStream(
                    Constants.mImageCaptureUri.toString().replace(
                            "file://", ""));
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bitmaps.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (WriterException e) {
            e.printStackTrace();
            addressCallback.invoke(plumap);
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            addressCallback.invoke(plumap);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            addressCallback.invoke(plumap);
            return;
        }
        plumap.put("image", Constants.mImageCaptureUri.toString());

        addressCallback.invoke(plumap);
    }

    /**
     * Sends CODE and PARAMS through QsNetUtil.requestDate. The callback gets ok true or false,
     * with the raw response text in data, and each listener result replaces plumap with a new map.
     */
    @JSMethod(uiThread = true)
    public void request(Map<String, Object> options, final JSCallback callback) {
        String CODE = "" + Utils.getValueOfMap(options, "CODE");
        String PARAMS = "" + Utils.getValueOfMap(options, "PARAMS");

        AbSoapListener listener = new AbSoapListener() {

            @Override
            public void onSuccess(int i, String s) {
                plumap = new HashMap<String, Object>();
                plumap.put("ok", true);
                plumap.put("data", s);
                callback.invoke(plumap);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                plumap = new HashMap<String, Object>();
                plumap.put("ok", false);
                plumap.put("data", s);
                callback.invoke(plumap);
            }
        };
        Constants.jscallback = callback;
        QsNetUtil.requestDate(Constants.crtContext, CODE, PARAMS, listener);
    }

    /**
     * Makes the current container focusable, including in touch mode, and moves focus to it.
     * Whichever view held focus, such as a text field, loses it.
     */
    @JSMethod(uiThread = true)
    public void clearFocus() {
        Constants.crtContainer.setFocusable(true);
        Constants.crtContainer.setFocusableInTouchMode(true);
        Constants.crtContainer.requestFocus();
        Constants.crtContainer.requestFocusFromTouch();

    }

    /**
     * Starts WeChat's launcher activity by explicit component in a new task and answers res "ok".
     * If WeChat is not installed, the ActivityNotFoundException is caught and the callback is
     * never invoked.
     */
    @JSMethod(uiThread = true)
    public void goweixin(Map<String, Object> options, JSCallback callback) {
        Constants.jscallback = callback;
        if (Constants.crtContext == null)
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            Constants.crtContext.startActivity(intent);
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("res", "ok");
            callback.invoke(m);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Registers the callback as Constants.pushcallback and passes any stored push message to it at
     * once through bdpushcback.
     */
    @JSMethod(uiThread = true)
    public void bdpush(JSCallback callback) {
        Constants.pushcallback = callback;
        DataConfig dc = new DataConfig(Constants.crtContext);
        bdpushcback(dc);
    }

    /**
     * Delivers the stored push JSON with errMsg "ok" added, for example {"id":"5"} becomes a map
     * with id 5 and errMsg ok. It runs only when the message is non-empty and not {} and a push
     * callback is registered. Malformed JSON is only logged, and the stored message is left in
     * place.
     */
    public static void bdpushcback(DataConfig dc) {
        if (!AbStrUtil.isEmpty(dc.getPushMessage())
                && !"{}".equals(dc.getPushMessage())) {
            try {
                JSONObject js = new JSONObject(dc.getPushMessage());
                js.put("errMsg", "ok");

                if (Constants.pushcallback != null) {
                    Constants.pushcallback.invoke(Utils.jsonToMap(js));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends two alias actions through TagAliasOperatorHelper with sequence numbers 1 and 2. The
     * first is an action-3 alias bean with no alias value. The second, sent after a one-second
     * pause, is an action-2 bean carrying custId as the alias.
     */
    @JSMethod(uiThread = true)
    public void setPushUserid(Map<String, Object> options) {
        if(dConfig==null){
            dConfig = new DataConfig(Constants.crtContext);
        }
        String pushuserid = "" + Utils.getValueOfMap(options, "custId");
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.isAliasAction = true;
        tagAliasBean.action = 3;
        TagAliasOperatorHelper.getInstance().handleAction(
                Constants.crtContext.getApplicationContext(), 1,
                tagAliasBean);
        try {
            // Because this method runs on the UI thread, the sleep blocks that thread for the full
            // second between the two actions.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TagAliasOperatorHelper.TagAliasBean aliasBean2 = new TagAliasOperatorHelper.TagAliasBean();
        aliasBean2.action = 2;
        aliasBean2.alias = pushuserid;
        aliasBean2.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(Constants.crtContext.getApplicationContext(),2,aliasBean2);
    }

    /**
     * Returns a value to JS synchronously: the stored push message, or the text {} when nothing is
     * stored.
     */
    @JSMethod(uiThread = true)
    public String getPushMessage() {
        if(dConfig==null){
            dConfig = new DataConfig(Constants.crtContext);
        }
        if (!AbStrUtil.isEmpty(dConfig.getPushMessage()))
                return dConfig.getPushMessage();
        return new JSONObject().toString();
    }

    /**
     * Stores {} rather than an empty string. bdpushcback treats {} the same as no message.
     */
    @JSMethod(uiThread = true)
    public void clearPushMessage() {
        if(dConfig==null){
            dConfig = new DataConfig(Constants.crtContext);
        }
        dConfig.setPushMessage(new JSONObject().toString());
    }

    /**
     * Only assigns the list to the static WeexApplication.clearCurrentKey, replacing any earlier
     * list.
     */
    @JSMethod(uiThread = true)
    public void clearCurrentKey(List<String> key) {
        WeexApplication.clearCurrentKey = key;
    }

    /**
     * The scene "shareFriends" passes 0 to shareByWeixin, and any other scene passes 1. Both send
     * the same webpage content with the share_logo image resource and the imgUrl text. A missing
     * scene throws NullPointerException at equals.
     */
    @JSMethod(uiThread = true)
    public void share(Map<String, Object> param, JSCallback callback) {
        Constants.jscallback = callback;
        WeixinShareManager weixinShareManager = WeixinShareManager
                .getInstance(Constants.crtContext);
        // 要分享的内容摘要
        if (param.get("scene").equals("shareFriends")) {
            WeixinShareManager.ShareContent shareContent = weixinShareManager.new ShareContentWebpage(
                    "" + param.get("title"), "" + param.get("desc"), ""
                    + param.get("shareUrl"), R.mipmap.share_logo, ""
                    + param.get("imgUrl"));
            weixinShareManager.shareByWeixin(shareContent, 0);
        } else {
            WeixinShareManager.ShareContent shareContent = weixinShareManager.new ShareContentWebpage(
                    "" + param.get("title"), "" + param.get("desc"), ""
                    + param.get("shareUrl"), R.mipmap.share_logo, ""
                    + param.get("imgUrl"));
            weixinShareManager.shareByWeixin(shareContent, 1);
        }
    }

    /**
     * The result arrives later through mHandler, which fills plumap and invokes
     * Constants.jscallback. A call that replaces either field before then changes where this reply
     * goes.
     */
    @JSMethod(uiThread = true)
    public void aliPay(final String tradeId, String price, final JSCallback callback) {
        plumap = new HashMap<String, Object>();
        Constants.jscallback = callback;
        // The price is divided by 100 before it is passed as the amount. For example, "1250"
        // becomes 12.5 and is sent as "12.5". A non-numeric price throws NumberFormatException.
        float result = Float.parseFloat(price);
        float temp = result / 100;
        AliPayUtil.pay((Activity) Constants.crtContext, mHandler, "e养车商品", "e养车商品的详细描述", temp + "", tradeId);
    }

    /**
     * Lists the installed stores from applist in a dialog. Both buttons only dismiss it.
     */
    @JSMethod(uiThread = true)
    public void toMarket() {

        ArrayList<AppInfo> list = MarketUtils.filterInstalledApps(Constants.crtContext, applist);
        DialogUtil.showMarketsDialog(Constants.crtContext, true, "使用以下方式打开", list, "取消", "确定", new CustomDialogButtonClickListener() {

            @Override
            public void leftButtonOnClickListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButtonOnClickListener(Dialog dialog) {
                dialog.dismiss();

            }
        });


    }


    /**
     * The same price string goes to WeChat unchanged as total_fee, but aliPay divides it by 100.
     */
    @JSMethod(uiThread = true)
    public void pay(Map<String, Object> options, JSCallback callback) {

        String way = "" + Utils.getValueOfMap(options, "payWay");  /*进入的微信支付还是支付宝支付*/
        String tradeId = "" + Utils.getValueOfMap(options, "trade_id");
        String price = "" + Utils.getValueOfMap(options, "price");

        // Only payWay "wx" selects WeChat Pay. Any other value, including a missing one that
        // becomes "null", goes to aliPay.
        if ("wx".equals(way)) {
            startWXPay(tradeId, price, callback);
        } else {
            aliPay(tradeId, price, callback);
        }
    }

    /**
     * Asks for confirmation before calling the tel value. On API 23 and later the CALL_PHONE
     * permission is requested first.
     */
    @JSMethod(uiThread = true)
    public void phone(Map<String, Object> options) {
        final String tel = "" + Utils.getValueOfMap(options, "tel");
        DialogUtil.showHintDialog(Constants.crtContext, true, "拨打电话", tel, "", "取消", "拨打", new CustomDialogButtonClickListener() {
            @Override
            public void leftButtonOnClickListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButtonOnClickListener(Dialog dialog) {
                dialog.dismiss();
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        Utils.requrestPermission(Constants.crtContext, Manifest.permission.CALL_PHONE, new PermissionCallback() {
                            @Override
                            public void OnPermissionCallback(boolean ok) {
                                if (ok) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                                    // The permission is checked again just before the call, and
                                    // the method returns quietly if it is still not granted.
                                    if (ActivityCompat.checkSelfPermission(Constants.crtContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    Constants.crtContext.startActivity(callIntent);
                                } else {
                                    Toast.makeText(Constants.crtContext, "您拒绝了存储权限，请在设置中打开", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Below API 23 the call is placed directly. An exception here shows a
                        // dialog whose confirm button opens this app's settings page.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        if (ActivityCompat.checkSelfPermission(Constants.crtContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Constants.crtContext.startActivity(callIntent);
                    }
                } catch (Exception e) {
                    DialogUtil.showHintNewDialog(Constants.crtContext, false, "请在设置中允许应用访问“通话”权限", "", "确定", new CustomDialogButtonClickListener() {
                        @Override
                        public void leftButtonOnClickListener(Dialog dialog) {

                        }

                        @Override
                        public void rightButtonOnClickListener(Dialog dialog) {
                            dialog.dismiss();
                            Intent localIntent = Utils.getAppDetailSettingIntent(Constants.crtContext);
                            Constants.crtContext.startActivity(localIntent);
                        }
                    });
                }
            }
        });
    }

    /**
     * 跳转到图片预览界面
     *
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void goPictureDetails(Map<String, Object> options, JSCallback callback) {
        final Intent intent = new Intent(Constants.crtContext, ShowImageDetailsActivity.class);
        Constants.crtContext.startActivity(intent);
    }

    /**
     * 跳转到微信小程序
     *
     * @param options
     */
    @JSMethod(uiThread = true)
    public void goWxMini(Map<String, Object> options) {

        // Creates an open-SDK API object with the app id each time this method runs.
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(Constants.crtContext, WAPPID);

        String url = "";
        String usercode = "";
        // url becomes req.path and userName becomes req.userName. An absent or empty value leaves
        // an empty string.
        if (options.size() > 0 && options.get("url") != null && !options.get("url").equals("")){
            url = "" + options.get("url").toString();
        }
        if (options.size() > 0 && options.get("userName") != null && !options.get("userName").equals("")){
            usercode = "" + options.get("userName").toString();
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = usercode;
        req.path = url;                  //拉起的小程序页面的可带参路径，不填默认拉起小程序首页
        // miniprogramType is always set to 2.
        req.miniprogramType = 2;
        api.sendReq(req);
    }

    /**
     * Answers at once with errMsg "cancel" and result "fail" when WeChat is missing or does not
     * support the API. Otherwise it prepares the payment on a background thread.
     */
    public void startWXPay(final String mStrTaskId, String price, final JSCallback callback) {
        plumap = new HashMap<String, Object>();
        Constants.jscallback = callback;
        if (!isWXAppInstalledAndSupported()) {
            Toast.makeText(Constants.crtContext, "未安装微信客户端！", Toast.LENGTH_LONG).show();
            plumap.put("errMsg", "cancel");
            plumap.put("result", "fail");
            callback.invoke(plumap);
            return;
        }
        final String mstrPrice = price;

        // The HTTP request runs on its own thread because Android does not allow network access on
        // the main thread, where this method is called.
        new Thread() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(Constants.crtContext, WAPPID);

                String url = String.format(Constants.WX_PAY_NOTIFY_URL);  //服务端支付回调地址

                String body = "e养车产品";
                String out_trade_no = mStrTaskId;  // 系统的订单ID,
                String total_fee = mstrPrice; //价格分为单位

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("body", body);
                    jsonObject.put("out_trade_no", out_trade_no);
                    jsonObject.put("total_fee", total_fee);
                    jsonObject.put("ip", "192.168.1.1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts body, out_trade_no, total_fee and ip as JSON to
                // Constants.WX_PAY_NOTIFY_URL. The reply is decoded as GBK text.
                byte[] buf = Util.httpPost(url, jsonObject.toString());
                try {
                    String content = new String(buf, "GBK");
                    try {
                        // A reply that is not a JSON object answers "fail" on both keys. Missing
                        // fields become empty strings through optString.
                        JSONObject json = new JSONObject(content);
                        PayReq req = new PayReq();
                        req.appId = json.optString("appId");
                        req.partnerId = json.optString("mchId");
                        req.prepayId = json.optString("prepayId");
                        req.nonceStr = json.optString("nonceStr");
                        req.timeStamp = json.optString("timeStamp");
                        // The WeChat app-pay request uses the fixed package value "Sign=WXPay". On
                        // success the request is sent and WeexApplication.WX_PAY_PASS is set, but
                        // the callback is not invoked on this path.
                        req.packageValue = "Sign=WXPay";
                        req.sign = json.optString("paySign");
                        api.sendReq(req);
                        WeexApplication.WX_PAY_PASS = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        plumap.put("errMsg", "fail");
                        plumap.put("result", "fail");
                        callback.invoke(plumap);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    plumap.put("errMsg", "fail");
                    plumap.put("result", "fail");
                    callback.invoke(plumap);
                }
            }
        }.start();

    }

    /**
     * Registers the app id on a fresh API object. It returns true only when WeChat is installed
     * and its version supports the API.
     */
    private boolean isWXAppInstalledAndSupported() {

        IWXAPI msgApi = WXAPIFactory.createWXAPI(Constants.crtContext, null);
        msgApi.registerApp(WAPPID);

        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

    private String mResultStatus;
    /**
     * Bound to the Looper of the thread that creates the module, so messages are handled on that
     * thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Result alipayResult = new Result((String) msg.obj);

                    // Only the resultStatus "9000" maps to "ok", and every other status maps to
                    // "fail". errMsg and result both get that value before Constants.jscallback is
                    // invoked with the current plumap.
                    mResultStatus = alipayResult.resultStatus;
                    String result = "fail";
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(mResultStatus, "9000")) {
                        result = "ok";
                    } else if (TextUtils.equals(mResultStatus, "6001")) {
                        result = "fail";
                    } else {
                        result = "fail";
                    }
                    plumap.put("errMsg", result);
                    plumap.put("result", result);
                    Constants.jscallback.invoke(plumap);
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(Constants.crtContext,
                            "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Finishes pages from the top of Constants.activityList and does nothing while one page or
     * fewer is open. refresh is written to Constants.refresh only when it is true.
     */
    public static  void backKey(final String index, final String lastUrl, final boolean refresh) {
        if (Constants.activityList.size() > 1) {
            if (refresh)
                Constants.refresh = refresh;

            // The count defaults to 1. A non-empty index is parsed and negated, so "-2" closes 2
            // pages, while a positive index gives a negative count and closes none.
            int i = 1;
            if (!TextUtils.isEmpty(index.trim())) {
                i = Integer.parseInt(index);
                i = -i;
            }
            //根据 判断lastUrl中是否可以与activityList中的url对应
            if (!TextUtils.isEmpty(lastUrl.trim())) {
                // If lastUrl names a page in activityMap, the count becomes the number of pages
                // above it. For example, with 5 pages and the target at position 1, 5 - 1 - 1 = 3
                // pages are closed.
                if (Constants.activityMap.containsKey(lastUrl)) {
                    i = Constants.activityList.size() - 1 - Constants.activityList.indexOf(Constants.activityMap.get(lastUrl));
                }
            }
            // Each step finishes the top Activity, then removes it from the map and from the list.
            for (int j = 0;j < i;j++){
                Constants.activityList.get(Constants.activityList.size() - 1).finish();
                // Collection.remove on values() removes one map entry whose value is the top page.
                // This line must run before the list removal, because both lines find the top page
                // through size - 1.
                Constants.activityMap.values().remove(Constants.activityList.get(Constants.activityList.size() - 1));
                Constants.activityList.remove(Constants.activityList.size() - 1);
            }
            // Recorded even when no page was closed. push will not open a url equal to this value.
            Constants.lastUrl = lastUrl;
        }
    }
    /**
     * Removes session keys from storage before going back. A single key is removed as is. A
     * comma-separated list such as "a,b" removes a and then b, each with a null callback.
     */
    public static void backKey(final String index, final String lastUrl, boolean refresh, WXStorageModule wxStorageModule, String sessonKeyList) {
        if (!TextUtils.isEmpty(sessonKeyList)) {
            if (sessonKeyList.indexOf(",") < 0) {
                wxStorageModule.removeItem(sessonKeyList, null);
            } else {
                String[] skList = sessonKeyList.split(",");
                for (int i = 0; i < skList.length; i++) {
                    wxStorageModule.removeItem(skList[i], null);
                }
            }
        }
        backKey(index,lastUrl,refresh);
    }

    /**
     * Uses the same pushTime guard as push, so a pop right after a push is also dropped.
     */
    @JSMethod(uiThread = true)
    public void pop(Map<String, Object> options) {
        curTime = new Date().getTime();
        // Example: a pop at 1000 ms is accepted. Another at 2200 ms is dropped, 1200 ms later, and
        // moves pushTime to 2200. A third at 3800 ms, 1600 ms later, is accepted.
        if (pushTime != 0l && curTime - pushTime <= 1500) {
            pushTime = curTime;
            Log.e("xxxxx","222222222222");
            return;
        }
        pushTime = curTime;
        Log.e("xxxxx","11111111111");
        String index = "" + Utils.getValueOfMap(options, "index");  /*返回主页面数*/
        String backdepart = "" + Utils.getValueOfMap(options, "backdepart");
        String session = "" + Utils.getValueOfMap(options, "session");  /*清除sessionList*/
        String isRefresh = "" + Utils.getValueOfMap(options, "refresh");  /*是否刷新上一个页面*/

        // Only the exact value "yes" turns refresh on.
        boolean refresh = "yes".equals(isRefresh)?true:false;
        // Created once and reused by later pops.
        if(wXStorageModule == null)
            wXStorageModule = new WXStorageModule();
        backKey(index,backdepart,refresh,wXStorageModule,session);

    }

    /**
     * Falls back to the Weex instance's context when Constants.crtContext is unset. A non-empty
     * url that differs from Constants.lastUrl either returns to an open page or opens a new
     * MainActivity. Otherwise the method only logs lastUrl.
     */
    @JSMethod(uiThread = true)
    public void push(Map<String, Object> options) {
        if (Constants.crtContext == null) {
            Constants.crtContext = mWXSDKInstance.getContext();
        }
        dConfig = new DataConfig(Constants.crtContext);
        String url = "" + Utils.getValueOfMap(options, "url");
        String index = "" + Utils.getValueOfMap(options, "index");
        String backdepart = "" + Utils.getValueOfMap(options, "backdepart");
        String refresh = "" + Utils.getValueOfMap(options, "refresh");
        String session = "" + Utils.getValueOfMap(options, "session");
        if (!TextUtils.isEmpty(url) && !url.equals(Constants.lastUrl)) {
            String scheme = Uri.parse(url).getScheme();
            StringBuilder builder = new StringBuilder();
            // 没有 http/https/file 协议头时补上 http:
            if (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme)
                    && !TextUtils.equals("file", scheme)) {
                builder.append("http:");
                builder.append(url);
            } else {
                builder.append(url);
            }
            String pageUrl = builder.toString();
            String pageName = pageUrl.substring(pageUrl.lastIndexOf("/") + 1);
            // 页面已在栈中则返回到该页面，否则打开新页面
            if (Constants.WXURL.contains(pageName) && Constants.activityList.size() > 1) {
                // Pops back with refresh on, bypassing the 1500 ms guard. It returns to the page
                // when activityMap has its name; otherwise index "" closes just one page.
                backKey("", pageName, true);
            } else {
                curTime = new Date().getTime();
                // Only opening a new page is subject to the time guard. The page URL and the
                // index, backdepart, refresh and session strings travel as intent extras.
                if (pushTime != 0l && curTime - pushTime <= 1500) {
                    pushTime = curTime;
                    Log.e("xxxxx","44444444444");
                    return;
                }
                pushTime = curTime;
                Log.e("xxxxx","33333333333");
                Intent intent = new Intent(Constants.crtContext, MainActivity.class);
                intent.putExtra("Uri", pageUrl);
                intent.putExtra("index", index);
                intent.putExtra("backdepart", backdepart);
                intent.putExtra("refresh", refresh);
                intent.putExtra("session", session);
                Constants.crtContext.startActivity(intent);
            }
            return;
        }
        Log.e("555555====", Constants.lastUrl);
    }

    //判断指定包名的应用是否已安装
    private boolean isAvilible(Context context, String packageName) {
        // Collects the package name of each installed package that the PackageManager reports and
        // checks for an exact match. A null list counts as not installed.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @JSMethod(uiThread = true)
    public void getAppVersion(JSCallback callback) {
        PackageManager packageManager = Constants.crtContext.getPackageManager();
        if (plumap == null) {
            plumap = new HashMap<String, Object>();
        }
        // Clears the reused plumap so that only the version key is sent with the reply.
        plumap.clear();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(Constants.crtContext.getPackageName(), 0);
            plumap.put("version", packInfo.versionName);
            callback.invoke(plumap);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        callback.invoke(plumap);
    }

    @JSMethod(uiThread = true)
    public void netchantiswork(JSCallback callback) {
        // Reports "yes" when either the Wi-Fi or the mobile network is in the CONNECTED state, and
        // "no" otherwise. Nothing is sent when no callback is given.
        ConnectivityManager manager = (ConnectivityManager) Constants.crtContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取WIFI網絡連接狀態
        NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        boolean flag = false;
        // 判斷是否正在使用WIFI網絡
        if (NetworkInfo.State.CONNECTED == state) {
            flag = true;
        }
        // 獲取GPRS網絡連接狀態
        state = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        // 判斷是否正在使用GPRS網絡
        if (NetworkInfo.State.CONNECTED == state) {
            flag = true;
        }
        if (callback != null) {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("netchantiswork", flag ? "yes" : "no");
            callback.invoke(res);
        }
    }

    /**
     * 图片上传
     * TOKEN             token，
     * CUST_ID           用戶ID
     * TASK_ID           工單主鍵id
     * REVIEW_ID         评价id（不需要的请传空）
     * localIds          选择的图片，本地id数组
     *
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void uploadImage(Map<String, Object> options, JSCallback callback) {

        // Any missing key among localIds, TOKEN, CUST_ID, TASK_ID and REVIEW_ID, or a localIds
        // value that is not a JSON array, answers errMsg "fail" at once.
        Constants.jscallback = callback;
        try {
            JSONArray array = new JSONArray(options.get("localIds").toString());
            String TOKEN = options.get("TOKEN").toString();
            String CUST_ID = options.get("CUST_ID").toString();
            String TASK_ID = options.get("TASK_ID").toString();
            String REVIEW_ID = options.get("REVIEW_ID").toString();

            // Uploads start at index 0 and go one image at a time. The final reply arrives later
            // through Constants.jscallback.
            uploadImg(array, 0, REVIEW_ID, CUST_ID, TOKEN);
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("errMsg", "fail");
            callback.invoke(map);
        }
    }

    /**
     * Sends image ct with the "review" and "png" arguments. On a reply with code 0 it recurses
     * with ct + 1 until the last index. For example, three images upload as 0, 1 and 2, and "ok"
     * is sent after index 2 because length - 1 equals 2.
     */
    private void uploadImg(final JSONArray array, final int ct, final String reviewId, final String custId, final String token) {
        try {
            // array.getString(ct) is passed to Utils.Bitmap2StrByBase64 together with the index as
            // text, and any "file:" text is removed from the returned string.
            QsNetUtil.requestDateUpdateImage(Constants.crtContext, "commonImageUpload",
                    QsNetUtil.commonImageUploadHtml(Constants.crtContext, custId, token, reviewId, "review", "png", Utils.Bitmap2StrByBase64(array.getString(ct), "" + ct).replace("file:", ""), ""),
                    new AbSoapListener() {
                @Override
                public void onFailure(int i, String message, Throwable throwable) {
                    // A failure with status 900 retries the same index. Any other failure
                    // dismisses loading and shows the message in a toast, without answering the
                    // callback.
                    if (i == 900) {
                        uploadImg(array, ct, reviewId, custId, token);
                    } else {
                        rmloading();
                        Toast.makeText(Constants.crtContext, message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int i, String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // optInt defaults to 1, so a reply without a code is treated as an error.
                        int code = json.optInt("code", 1);
                        if (code == 0) {
                            // After the last index, loading is dismissed and the callback gets
                            // errMsg "ok".
                            if (array.length() - 1 == ct) {
                                rmloading();
                                JSONObject json1 = new JSONObject();
                                json1.put("errMsg", "ok");
                                Constants.jscallback.invoke(Utils.jsonToMap(json1));
                            } else
                                uploadImg(array, ct + 1, reviewId, custId, token);
                        } else if(code==100){
                            // Code 100 and onTokenFail both go back to the login.js page without
                            // refresh and show a toast. The callback is not answered on these
                            // paths.
                            backKey("","login.js",false);
                            Toast.makeText(Constants.crtContext,"令牌失效，请重新登录",Toast.LENGTH_LONG).show();
                        }  else {
                            rmloading();
                            Toast.makeText(Constants.crtContext, json.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTokenFail() {
                    backKey("","login.js",false);
                    Toast.makeText(Constants.crtContext,"令牌失效，请重新登录",Toast.LENGTH_LONG).show();
                }
            });

        } catch (IOException e) {
            // An IOException or JSONException while building a request is only logged, and the
            // upload chain stops at that index.
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
