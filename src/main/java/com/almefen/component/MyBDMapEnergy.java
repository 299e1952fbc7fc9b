/*
 * Embeds a Baidu MapView as a Weex component that shows the device position and markers for the
 * items passed through the "points" property. init builds the map, a location client that reports
 * every 5000 ms, and a driving-route search. The location listener stores the device coordinates
 * and sets Overlay, which gates the "points" property; the first real fix fires "ready" and
 * "sizeChange". initOverlay redraws everything from buMultItemList. Marker clicks and a one-item
 * navigator list start a route search, whose result fires "markerClick". Zoom changes that cross
 * level 14 switch the marker style and fire "sizeChange" through the shared map field.
 */
package com.almefen.component;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.almefen.R;
import com.almefen.module.WXStorageModule;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.almefen.util.Constants;
import com.almefen.utils.PermissionCallback;
import com.almefen.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBDMapEnergy extends WXComponent {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Initial map center, applied in init before any location fix arrives.
     */
    private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);// 上海市中心的经纬度
    /**
     * Only the first real fix removes the own-location marker and can fire the "ready" event.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Ensures that, on failed fixes, the permission request or toast runs only on the first
     * failure.
     */
    boolean isRequestFailure = true;
    /**
     * Stays true until the first real fix fires "ready". Route results are reported only after it
     * has been cleared.
     */
    boolean isRequestSuccess = true;
    private LocationClient mLocClient;
    private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.my_location_markb);
    private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.mer_loc);
    /**
     * Built in init as a 1.2x scaled copy of the marker resource.
     */
    private BitmapDescriptor merchantLocationMarkbig;//商家放大了的图片
    private double myLatitude;
    private double myLongitude;
    /**
     * Set by the first real fix or by the fallback position. The "points" property ignores input
     * while it is false.
     */
    private boolean Overlay = false;
    /**
     * Items from the last "points" value. A marker's zIndex is its index in this list, and the
     * click listener relies on that.
     */
    private ArrayList<JSONObject> buMultItemList;
    /**
     * Most recently clicked marker. It detects repeat clicks, and initOverlay uses its coordinates
     * to choose an icon.
     */
    private Marker lastmarker;
    /**
     * Smallest DISTANCE value seen. 0 means none yet. It is kept across "points" calls.
     */
    private double distance = 0;
    private RoutePlanSearch mSearch;
    /**
     * Item whose route is being searched. The route callback reads it when the result arrives.
     */
    private JSONObject jsonMerchant;
    private Marker myLocationMarke;
    private float zoom = 14;//放大缩小级别
    /**
     * Zoom level at the previous status-change finish, used to detect a crossing of level 14.
     */
    private float lastzoom = 14;
    private float curzoom;
    /**
     * Size value last sent in a "sizeChange" event.
     */
    private float length = 14;
    /**
     * Current zoom, set by the "zoom" property and by every status-change finish. Below 14,
     * markers use the plain icon.
     */
    private float lengthnew = 14;
    /**
     * Shared event payload, created on the first real fix or on a route result. The status
     * listener does nothing while it is null.
     */
    private Map<String, Object> map, sonmap;
    private Object poiListener;
    private WXStorageModule wXStorageModule;
    private Bitmap bitmap;

    /**
     * isLazy is not used; only the instance, parent and data reach the superclass.
     */
    public MyBDMapEnergy(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // init creates a new MapView each time it runs, and the view returned here is the one it
        // just created.
        init();
        return mMapView;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    protected void initView() {
        init();
    }

    /**
     * Storing the value in lengthnew makes the next initOverlay pick the matching marker style. A
     * null value fails on unboxing, and that error is caught here.
     */
    @WXComponentProp(name = "zoom")
    public void zoom(Float val) {
        try {
            lengthnew = val;
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(lengthnew);
            mBaiduMap.setMapStatus(msu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The MapView must exist before mBaiduMap is taken from it, and the listeners are attached
     * before location updates start. If the LocationClient constructor throws, the map and the
     * route search still work.
     */
    protected void init() {
        if (buMultItemList == null) {
            buMultItemList = new ArrayList<>();
        }
        if (wXStorageModule == null) {
            wXStorageModule = new WXStorageModule();
        }
        bitmap = BitmapFactory.decodeResource(Constants.crtContext.getResources(), R.mipmap.merchant_location_markb);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales both sides by 1.2: a 40x50 bitmap becomes 48x60.
        matrix.postScale(1.2f, 1.2f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        merchantLocationMarkbig = BitmapDescriptorFactory.fromBitmap(bitmap);

        mMapView = new MapView(Constants.crtContext);
        mBaiduMap = mMapView.getMap();
        //地图移动
        //1. newLatLng(LatLng latLng) 以中心点改变地图状态
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
        mBaiduMap.setOnMapStatusChangeListener(new MyOnMapStatusChangeListener());

        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 定位初始化
        try {
            mLocClient = new LocationClient(Constants.crtContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the constructor threw above, mLocClient is null and location setup is skipped.
        if (mLocClient != null) {
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        // A fix is requested every 5000 ms, so the listener runs repeatedly and its flags limit
        // the one-time work.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        }


        //驾车路线搜索
        mSearch = RoutePlanSearch.newInstance();
        // Route results arrive asynchronously in onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());

    }

    @WXComponentProp(name = "points")
    public void onClick(String point) {
        // Points are ignored until the first location fix or fallback position sets Overlay, so the
        // own-location marker and route origin have real coordinates.
        if (!Overlay) {
            return;
        }
        try {
            JSONArray pk = new JSONArray(point);
            // The old list is replaced, so marker indices always match the new array.
            buMultItemList.clear();
            for (int i = 0; i < pk.length(); i++) {
                // Tracks the minimum DISTANCE: with 3.2, 1.5 and 2.0 starting from 0, distance
                // becomes 3.2, then 1.5, and stays 1.5.
                if (distance == 0 || distance > pk.optJSONObject(i).optDouble("DISTANCE")) {
                    distance = pk.optJSONObject(i).optDouble("DISTANCE");
                }
                buMultItemList.add(pk.optJSONObject(i));
            }
            initOverlay();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The origin is the last stored own position, either real or fallback. Each call starts one
     * asynchronous driving search.
     */
    public void SearchProcess(double lat, double lng) {
        PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude, myLongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(lat, lng));
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

    public void initOverlay() {
        // Removes every overlay, including route lines and the own marker, before redrawing from
        // buMultItemList.
        mBaiduMap.clear();
        //普通marker
        if (buMultItemList.size() > 0 && !buMultItemList.get(0).optBoolean("isNavigator", false)) {
            Map<String, Object> map = wXStorageModule.getItem("center", null);
            String center = (String) map.get("data");
            final String lat = (String) wXStorageModule.getItem("centerlat", null).get("data");
            final String lng = (String) wXStorageModule.getItem("centerlng", null).get("data");
            LatLng point;
            // When storage holds "yes" under "center", the stored centerlat/centerlng are used
            // once. Clearing "center" makes later redraws use the own position.
            if (center.equals("yes")) {
                point = new LatLng(Double.valueOf(lat.trim()), Double.valueOf(lng.trim()));
                wXStorageModule.setItem("center", null, null);
            } else {
                point = new LatLng(myLatitude, myLongitude);
            }
            MarkerOptions lp = new MarkerOptions()
                    .position(point).icon(myLocationMarkb).zIndex(-1).draggable(false);
            myLocationMarke = (Marker) mBaiduMap.addOverlay(lp);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }

        switch (buMultItemList.size()) {
            case 0:
                break;
            default: {
                for (int i = 0; i < buMultItemList.size(); i++) {
                    JSONObject jsonObject = buMultItemList.get(i);
                    double lat = jsonObject.optDouble("STATION_LAT", 0);
                    double lng = jsonObject.optDouble("STATION_LNG", 0);
                    // Items with a missing or zero coordinate are skipped but keep their index, so
                    // zIndex still maps back to the list.
                    if (lat == 0 || lng == 0) {
                        continue;
                    }
                    //导航
                    if (i == 0 && jsonObject.optBoolean("isNavigator", false) && buMultItemList.size() == 1) {
                        jsonMerchant = jsonObject;
                        SearchProcess(lat, lng);
                    } else {//网点mark
                        LatLng lastpoint;
                        // clear() has removed the old marker object, so the previously clicked
                        // item is matched by its coordinates.
                        if (lastmarker != null) {
                            lastpoint = lastmarker.getPosition();
                        } else {
                            lastpoint = null;
                        }
                        LatLng point = new LatLng(lat, lng);
                        MarkerOptions option;
                        //获取自定义布局上的控件
                        if (lengthnew < 14) {
                            option = new MarkerOptions().
                                    position(point).icon(merchantLocationMarkb)
                                    .zIndex(i).draggable(false);
                        } else {
                            View view = View.inflate(Constants.crtContext, R.layout.energy_marker, null);
                            TextView markNumber = (TextView) view.findViewById(R.id.mark_number);
                            // With DC_FREE_CNT 2 and AC_FREE_CNT 5 the label reads "快2慢5".
                            markNumber.setText("快" + buMultItemList.get(i).optJSONObject("CONNECTOR_CNT").optInt("DC_FREE_CNT") + "慢" + buMultItemList.get(i).optJSONObject("CONNECTOR_CNT").optInt("AC_FREE_CNT"));
                            TextView markPrice = (TextView) view.findViewById(R.id.mark_price);
                            markPrice.setText("￥" + buMultItemList.get(i).optDouble("ELECTRICITY_FEE"));
                            BitmapDescriptor merchantLocationMarkbb = BitmapDescriptorFactory.fromView(view);
                            //设置mark图片
                            View viewb = View.inflate(Constants.crtContext, R.layout.energy_marker, null);
                            TextView markNumberb = (TextView) viewb.findViewById(R.id.mark_number);
                            markNumberb.setText("快" + buMultItemList.get(i).optJSONObject("CONNECTOR_CNT").optInt("DC_FREE_CNT") + "慢" + buMultItemList.get(i).optJSONObject("CONNECTOR_CNT").optInt("AC_FREE_CNT"));
                            TextView markPriceb = (TextView) viewb.findViewById(R.id.mark_price);
                            markPriceb.setText("￥" + buMultItemList.get(i).optDouble("ELECTRICITY_FEE"));
                            BitmapDescriptor merchantLocationMarkbbb = BitmapDescriptorFactory.fromView(viewb);
                            // An exact coordinate match with the last clicked marker picks
                            // merchantLocationMarkbbb. Both descriptors come from the same layout
                            // with the same text.
                            option = new MarkerOptions().
                                    position(point).icon((lastpoint != null && (lastpoint.latitude == lat && lastpoint.longitude == lng)) ? merchantLocationMarkbbb : merchantLocationMarkbb)
                                    .zIndex(i).draggable(false);
                        }
                        mBaiduMap.addOverlay(option);
                    }

                }
            }
            break;
        }

    }

    @Override
    public void onActivityDestroy() {
        // Location updates stop before the view is released. Nulling mMapView makes any later
        // location callback return early.
        if (mLocClient != null) {
            mLocClient.stop();// 停止定位
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        myLocationMarkb.recycle();
        //释放商家mark图片点
        merchantLocationMarkb.recycle();
        super.onActivityDestroy();
    }

    private void addCenterMarker(Object point) {

    }


    private class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // 获取步行线路规划结果
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
            // 获取公交换乘路径规划结果
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // Null results and every non-success code end the callback without an event.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }

            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getRouteLines().size() >= 1) {
                // This reads the first route line for the reported distance and duration, the same
                // line the navigator overlay below draws; the size check above guarantees it exists.
                DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
                // getDistance() is in meters and divided as a float, so the fraction is kept:
                // 2350 m gives 2.35.
                float distance = drivingRouteLine.getDistance() / 1000f;
                // getDuration() is in seconds and integer division truncates: 659 s gives 10.
                int time = drivingRouteLine.getDuration() / 60;

                // Builds {driving: {distance: "2.35公里", duration: "10分钟"}, result: item} and fires
                // "markerClick". Reassigning the shared map means that later "sizeChange" events
                // from the status listener also carry these entries.
                if (!isRequestSuccess) {
                    map = new HashMap<>();
                    sonmap = new HashMap<>();
                    sonmap.put("distance", String.valueOf(distance) + "公里");
                    sonmap.put("duration", time + "分钟");
                    map.put("driving", sonmap);
                    Map<String, Object> sonMap = Utils.jsonToMap(jsonMerchant);
                    map.put("result", sonMap);
                    fireEvent("markerClick", map);
                    if (jsonMerchant.optBoolean("isNavigator", false)) {
                        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                        // The overlay replaces the component's marker click listener, so later
                        // marker clicks no longer reach MyOnMarkerClickListener.
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }
                }
            }
        }

        private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

            public MyDrivingRouteOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            @Override
            public BitmapDescriptor getStartMarker() {
                return null;
            }

            @Override
            public BitmapDescriptor getTerminalMarker() {
                return null;
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult result) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {
            // 获取自行车路线规划结果
        }
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // A latitude of Double.MIN_VALUE is treated as a failed fix. Fixed fallback
            // coordinates are stored and Overlay is set. On API 23+ the first failure requests
            // fine location and redraws if it is granted; below 23 it shows a toast and redraws.
            // isFirstLoc is left unchanged, so a later real fix still runs the first-fix branch.
            if (Double.MIN_VALUE == location.getLatitude()) {
                myLatitude = 31.213268;
                myLongitude = 121.490772;
                Overlay = true;
                if (isRequestFailure) {
                    isRequestFailure = false;
                    if (Build.VERSION.SDK_INT >= 23) {
                        Utils.requrestPermission(Constants.crtContext,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                new PermissionCallback() {
                                    @Override
                                    public void OnPermissionCallback(boolean res) {
                                        if (res) {
                                            initOverlay();
                                        } else {
                                            Toast.makeText(Constants.crtContext, "您拒绝了访问“定位”权限，请在设置中打开", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(Constants.crtContext, "请在设置中打开定位权限", Toast.LENGTH_LONG).show();
                        initOverlay();
                    }
                }
                return;
            }
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            // The direction is a constant, not a value read from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100.0f)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            // The first real fix removes any own marker drawn at the fallback position; the next
            // initOverlay draws it again.
            if (isFirstLoc) {
                isFirstLoc = false;
                if (myLocationMarke != null) {
                    myLocationMarke.remove();
                }
                if (isRequestSuccess) {
                    isRequestSuccess = false;
                    map = new HashMap<>();
                    map.put("LATITUDE", myLatitude);
                    map.put("LONGITUDE", myLongitude);
                    fireEvent("ready", null);
                    // "ready" carries no payload, and clear() drops the coordinate entries, so
                    // "sizeChange" carries only center.
                    map.clear();
                    Map<String, Object> vMap = new HashMap<>();
                    vMap.put("lat", myLatitude);
                    vMap.put("lng", myLongitude);
                    map.put("center", vMap);
                    fireEvent("sizeChange", map);
                    // Creating map above also lets the status listener start firing "sizeChange".
                    Overlay = true;
                }
            }
        }
    }

    private class MyOnMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Navigator mode and the time before the first fix produce no size events.
            if (buMultItemList.size() > 0 && buMultItemList.get(0).optBoolean("isNavigator", false)) {
                return;
            }
            if (map == null) {
                return;
            }
            curzoom = mapStatus.zoom;
            // lastlength is the previous zoom minus the current one, and lengthnew advances on
            // every finish.
            float lastlength = lengthnew - curzoom;
            lengthnew = curzoom;
            // Fires only when the zoom crosses 14. From 15 to 13: lastlength 2 gives 20*(1+2) =
            // 60. From 13 to 15: -2 gives -4+10 = 6. From 13 to 18: -10 gives 0, which is below 2,
            // so 1.
            if ((lastzoom < 14 && curzoom >= 14) || (lastzoom >= 14 && curzoom < 14)) {
                lastzoom = curzoom;
                length = lastlength > 0 ? 2 * 10 * (1 + lastlength) : (lastlength * 2 + 10) >= 2 ? (lastlength * 2 + 10) : 1;
                Map<String, Object> vMap = new HashMap<>();
                vMap.put("lat", myLatitude);
                vMap.put("lng", myLongitude);
                map.put("center", vMap);
                map.put("length", "" + (int) length);
                fireEvent("sizeChange", map);
            } else {
                lastzoom = curzoom;
            }
        }
    }

    //放大与商家马克点自定位
    private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Clicks on the own marker, on an empty list, or in navigator mode get no handling
            // here. Returning false leaves them to the map's default handling.
            if (marker.getZIndex() == -1 || buMultItemList.size() <= 0 || buMultItemList.get(0).optBoolean("isNavigator", false)) {
                return false;
            }
            // zIndex was set to the item's list index in initOverlay.
            int zindex = marker.getZIndex();
            jsonMerchant = buMultItemList.get(zindex);

            if (marker != null) {
                // Below 14 the marker gets the plain icon. Otherwise an InfoWindow with free
                // counts ("快2 慢5") and fee is shown at the marker, with no offset and no click
                // listener.
                if (lengthnew < 14) {
                    marker.setIcon(merchantLocationMarkb);
                } else {
                    //获取覆盖物坐标，设置给InfoWindow
                    marker.hideInfoWindow();
                    LinearLayout ll = (LinearLayout) ((LayoutInflater) Constants.crtContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.energy_marker_c, null);
                    TextView markNumber = (TextView) ll.findViewById(R.id.mark_number);
                    TextView markPrice = (TextView) ll.findViewById(R.id.mark_price);
                    JSONObject bean = buMultItemList.get(zindex);
                    markNumber.setText("快" + buMultItemList.get(zindex).optJSONObject("CONNECTOR_CNT").optInt("DC_FREE_CNT") + " 慢" + buMultItemList.get(zindex).optJSONObject("CONNECTOR_CNT").optInt("AC_FREE_CNT"));
                    markPrice.setText("￥" + buMultItemList.get(zindex).optDouble("ELECTRICITY_FEE"));

                    LatLng pt = marker.getPosition();
                    InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(ll), pt, 0, null);
                    marker.showInfoWindow(infoWindow);
                }
            }
            // A repeat click on the same marker shows its window again but starts no new search.
            if ((lastmarker != null) && (lastmarker != null && marker == lastmarker)) {
                return false;
            }
            if (lastmarker != null) {
                lastmarker.hideInfoWindow();
            }
            lastmarker = marker;
            // Starts the route search from the own position. Its result fires "markerClick" with
            // this item.
            SearchProcess(jsonMerchant.optDouble("STATION_LAT", 0), jsonMerchant.optDouble("STATION_LNG", 0));
            return false;
        }
    }

}
