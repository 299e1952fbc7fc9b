/*
 * Weex component that hosts a Baidu MapView and reports location and driving-route results to the
 * page as events. init() centres the map, starts a LocationClient that reports every 5 s, and
 * creates the route search. The first real fix fires "ready" and "sizeChange" and sets Overlay. A
 * failed fix uses a fallback position and sets Overlay the same way. Only after that does the
 * "points" prop fill buMultItemList and redraw markers through initOverlay(). A marker click or
 * info-window click stores jsonMerchant and runs SearchProcess(). Its asynchronous result fires
 * "markerClick" and, in navigator mode, draws the route. Zooming out fires "sizeChange".
 */
package com.almefen.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.OverlayOptions;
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
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.almefen.R;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.almefen.util.Constants;
import com.almefen.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBDMap extends WXComponent{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * map is the event payload shared by the location, zoom and route callbacks; each one either
	 * re-creates it or overwrites its keys before firing. sonmap holds the "driving" details of a
	 * route result.
	 */
	private Map<String, Object> map,sonmap;
	  // 定位相关
	private LocationClient mLocClient;
	/**
	 * isRequestFailure makes the permission toast and fallback redraw happen once.
	 * isRequestSuccess stays true until the first real fix is handled, and route results fire
	 * "markerClick" only after that.
	 */
	boolean isFirstLoc = true,isRequestFailure = true,isRequestSuccess =true;
	/**
	 * Stays false until the first real fix or the fallback position, and the "points" prop is
	 * ignored until then.
	 */
	private boolean Overlay = false;
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory
            .fromResource(R.mipmap.my_location_markb),merchantLocationMarkb = BitmapDescriptorFactory
            .fromResource(R.mipmap.merchant_location_markb),merchantLocationMarkbig;
	private Marker myLocationMarke;
    private RoutePlanSearch mSearch;
    private final LatLng GEO_SHANGHAI = new LatLng(31.227,121.481);
    /**
     * myLatitude/myLongitude are the route start point and own-marker position. distance holds the
     * smallest DISTANCE seen in any "points" list, with 0 meaning none seen yet.
     */
    private double myLatitude,myLongitude,distance=0;
    private Bitmap bitmap;
    /**
     * zoom is the initial and reference zoom level. lastzoom is the level at the last "sizeChange"
     * from zooming, and length is the size value sent with it.
     */
    private float zoom = 13,lastzoom = zoom,curzoom,length;
    private JSONObject jsonMerchant;
    /**
     * lastmarker is the merchant marker currently drawn with the enlarged icon.
     */
    private Marker lastmarker;
    private ArrayList<JSONObject> buMultItemList;
	public MyBDMap(WXSDKInstance instance, WXDomObject node,WXVContainer parent, boolean lazy) {
		super(instance,node,parent,lazy);
	}
	
	/**
	 * Plans a driving route from the last known position to the given point. The result comes back
	 * asynchronously in MyOnGetRoutePlanResultListener, which reads jsonMerchant, so callers set
	 * jsonMerchant first. mSearch must already exist, so init() must have run.
	 */
	public void SearchProcess(double mLatitude,double mLongitude){
		PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude,myLongitude));
	    PlanNode enNode = PlanNode.withLocation(new LatLng(mLatitude,mLongitude));
	    mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
	}
	
	protected void init() {
		if(buMultItemList==null)
			buMultItemList = new ArrayList<JSONObject>();
		// The icon is scaled by 1.2 on both axes, so a 40x40 bitmap becomes 48x48. createBitmap
		// applies the matrix with filtering.
		bitmap = BitmapFactory.decodeResource(Constants.crtContext.getResources(),R.mipmap.merchant_location_markb);
		int width = bitmap.getWidth(); 
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(1.2f,1.2f);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix,true);
		merchantLocationMarkbig = BitmapDescriptorFactory.fromBitmap(bitmap);
		mMapView = new MapView(Constants.crtContext);
		// mHost is the view Weex places on the page.
		mHost = mMapView;
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
        mBaiduMap.setMapStatus(msu);
        msu = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
        mBaiduMap.setOnMapStatusChangeListener(new MyOnMapStatusChangeListener());
        // The SDK's own location layer stays off; initOverlay() draws its own marker at
        // myLatitude/myLongitude instead.
        mBaiduMap.setMyLocationEnabled(false);
		 // 定位初始化
        mLocClient = new LocationClient(Constants.crtContext);
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // The 5000 ms scan span makes onReceiveLocation run again every 5 seconds, not once.
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());
	}
	
	/**
	 * Rebuilds every overlay from buMultItemList. clear() also removes any drawn route and info
	 * window. The own-location marker is drawn only when the list is non-empty and its first item
	 * is not a navigator entry. zIndex -1 lets the click listener tell it apart from merchant
	 * markers.
	 */
	public void initOverlay() {
		mBaiduMap.clear();
		if(buMultItemList.size()>0&&!buMultItemList.get(0).optBoolean("isNavigator",false)){
			LatLng ll = new LatLng(myLatitude,myLongitude);
			OverlayOptions options = new MarkerOptions().position(ll)//设置位置
			        .icon(myLocationMarkb)
			        .zIndex(-1)//设置marker所在层级
			        .draggable(false);//设置是否能拖动
			//将marker添加到地图上
			myLocationMarke = (Marker) (mBaiduMap.addOverlay(options));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);//改变地图状态
			mBaiduMap.animateMapStatus(u);//动画显示
		}
		if (buMultItemList == null||buMultItemList.size()==0)
			return;
		// Each merchant marker's zIndex is its list index, and onMarkerClick uses that index to
		// find the item again. Skipped entries leave gaps but keep the indexes aligned.
		for (int i = 0; i < buMultItemList.size(); i ++) {
			final JSONObject object = buMultItemList.get(i);
			 final double mLatitude = object.optDouble("LATITUDE", 0.0);
	         final double mLongitude = object.optDouble("LONGITUDE", 0.0);
	         // An item with a zero or missing coordinate gets no marker, because optDouble falls
	         // back to 0.0.
	         if (mLatitude == 0.0||mLongitude == 0.0)
	        	 continue;
			 // A list holding exactly one navigator item gets no marker; a route is requested for
			 // it at once.
			 if(i==0 && object.optBoolean("isNavigator",false)&&buMultItemList.size()==1){
				 jsonMerchant = object;
               SearchProcess(mLatitude, mLongitude);
			 }else{
				 LatLng ll2 = null;
				 if(lastmarker!=null)
					 ll2 = lastmarker.getPosition();
		         LatLng ll = new LatLng(mLatitude, mLongitude);
		         // The enlarged icon is kept for the item at the same position as the last
		         // selected marker, so a redraw keeps the highlight.
		         OverlayOptions options = new MarkerOptions().position(ll)
			        .icon(ll2!=null&&ll2.latitude==mLatitude&&ll2.longitude==mLongitude?merchantLocationMarkbig:merchantLocationMarkb)//设置图标
			        .zIndex(i)//设置marker所在层级
			        .draggable(false);//设置是否能拖动
			    mBaiduMap.addOverlay(options);
					// The item whose DISTANCE equals the smallest one recorded gets the info
					// window. For DISTANCE values 3.2, 1.5 and 4.0, distance is 1.5, so only the
					// second item gets it. Clicking the window requests a route to that item.
					if(distance == object.optDouble("DISTANCE")){
				         LayoutInflater inflater = (LayoutInflater) Constants.crtContext.getSystemService(
				                 Context.LAYOUT_INFLATER_SERVICE);
				         LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.liwozuijin, null);
						 InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener(){
							public void onInfoWindowClick() {	
									jsonMerchant = object;
									SearchProcess(mLatitude, mLongitude);
								}
						 };
						
						 InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(contentView), ll, -100, listener);
						 mBaiduMap.showInfoWindow(mInfoWindow);
                   }
		}
		}
	}
	
	 /**
	  * Returning null from both hooks leaves the start and end icons of a drawn route up to
	  * DrivingRouteOverlay.
	  */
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
	 
	 private class MyOnMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener{

	 	@Override
	 	public void onMapStatusChange(MapStatus mapstatus) {			
	 	}
	
	 	/**
	 	 * Does nothing in navigator mode. Otherwise it fires only after zooming out by at least
	 	 * 0.5 from lastzoom, and lastzoom moves only downward. From 13 to 12.5, szoom is 0.5, so
	 	 * length is (0.5+1)*10*2 = 30, sent as the string "30".
	 	 */
	 	@Override
	 	public void onMapStatusChangeFinish(MapStatus mapstatus) {
	 		if(buMultItemList.size()>0&&buMultItemList.get(0).optBoolean("isNavigator",false))
	 			return;
	 		curzoom = mapstatus.zoom;
	 		float szoom = zoom-curzoom;
	 		if(lastzoom-curzoom<0.5)
	 			return;
	 		lastzoom = curzoom;
	 		if(szoom>0){
	 			length = (szoom+1)*10*2;
	 		}else{
		 		length = (10+szoom*2)>=2?(10+szoom*2):1;
	 		}
	 		Map<String, Object> map2 = new HashMap<String, Object>();
	 		map2.put("lat", myLatitude);
	 		map2.put("lng", myLongitude);
	 		// Re-uses the map made in onReceiveLocation, or makes one when no first fix has
	 		// arrived yet.
	 		if(map==null)
	 			map = new HashMap<String, Object>();
	 		map.put("center", map2);
	 		// The cast truncates before the number becomes a string, so 30.9 is sent as "30".
	 		map.put("length", (int) length+"");
	 		fireEvent("sizeChange", map);
	 	}
	
	 	@Override
	 	public void onMapStatusChangeStart(MapStatus mapstatus) {
	 	}
	
	 	@Override
	 	public void onMapStatusChangeStart(MapStatus mapstatus, int reason) {		
	 	}
	 	 
	 }
	 
	 private class MyLocationListener implements BDLocationListener {

	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            // map view 销毁后不在处理新接收的位置
	            if (location == null || mMapView == null)
	                return;
	            // A latitude of Double.MIN_VALUE is taken as a failed fix. A fixed fallback
	            // position is used and the "points" prop is unlocked. The toast and first redraw
	            // happen only on the first failure. isFirstLoc stays true, so a later real fix
	            // still runs the first-fix branch.
	            if (Double.MIN_VALUE == location.getLatitude()){
	            	myLatitude = 31.213268;
	            	myLongitude = 121.490772;
	            	Overlay = true;
	            	if(isRequestFailure){
	            		isRequestFailure = false;
	            		Toast.makeText(Constants.crtContext, "请开启定位权限", Toast.LENGTH_LONG).show();
	            		initOverlay();	
	            	}
	            	return;
	            }
	            myLatitude = location.getLatitude();
	            myLongitude = location.getLongitude();
	            MyLocationData locData = new MyLocationData.Builder()
	                    .accuracy(location.getRadius())
	                            // 此处设置开发者获取到的方向信息，顺时针0-360
	                    .direction(100)
	                    .latitude(location.getLatitude())
	                    .longitude(location.getLongitude()).build();
	            // The location data is passed on even though the location layer is disabled in
	            // init().
	            mBaiduMap.setMyLocationData(locData);
	            if (isFirstLoc) {
	                isFirstLoc = false;
	                // Removes the own-location marker drawn at the fallback position, if one was
	                // drawn, since the real position now differs.
	                if (myLocationMarke != null)
	                	myLocationMarke.remove();
	                if(isRequestSuccess){
	                	isRequestSuccess = false;
	                	map = new HashMap<String, Object>();
					    map.put("LATITUDE", myLatitude);
					    map.put("LONGITUDE", myLongitude);
					    // "ready" carries no data. The following "sizeChange" carries only
					    // "center", with no "length".
					    fireEvent("ready", null);
					    map.clear();
					    Map<String, Object> map2 = new HashMap<String, Object>();
	                	map2.put("lat", myLatitude);
	                	map2.put("lng", myLongitude);
	                	map.put("center", map2);
					    fireEvent("sizeChange", map);
	                	Overlay = true;
				    }           	
	            }
	        }
	        
	    }
	 
	 private class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
			
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result != null) {
	            SearchResult.ERRORNO error = result.error;
	            SearchResult.ERRORNO errorno = SearchResult.ERRORNO.NO_ERROR;
	        }
	        // An ambiguous address result is dropped with no event.
	        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
	        
	            return;
	        }
	        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
	        	// Only the first route line is used for the numbers and the drawn route.
	        	DrivingRouteLine line = result.getRouteLines().get(0);
                // 12345 m gives 12.345 km; integer division gives 25 minutes for 1500 s.
                float distance = line.getDistance()/1000f;
                int time = line.getDuration()/60;
	        	// While no real fix has arrived, isRequestSuccess is still true and the result is
	        	// dropped.
	        	if(!isRequestSuccess){
	        		map = new HashMap<String, Object>();
	        		sonmap = new HashMap<String, Object>();
                	sonmap.put("distance", String.valueOf(distance) + "公里");
                	sonmap.put("duration", time + "分钟");
	        		map.put("driving", sonmap);
	        		map.put("result", Utils.jsonToMap(jsonMerchant));
	        		fireEvent("markerClick", map);
	        		// In navigator mode the route overlay becomes the marker-click listener, so
	        		// MyOnMarkerClickListener gets no more clicks. zoomToSpan fits the camera to
	        		// the route.
	        		if(jsonMerchant.optBoolean("isNavigator",false)){
		            	MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
					    mBaiduMap.setOnMarkerClickListener(overlay);
					    overlay.setData(result.getRouteLines().get(0));
					    overlay.addToMap();
					    overlay.zoomToSpan();
	        		}
                }
	        }
			
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult result) {
			
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
			
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			
		}
		 
	 }
	 
	 private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener{

		@Override
		public boolean onMarkerClick(Marker mark) {
			// Ignores the own-location marker (zIndex -1), an empty list, and navigator mode.
			if(mark.getZIndex()==-1||buMultItemList.size()<=0||buMultItemList.get(0).optBoolean("isNavigator",false))
				return false;
			int index = mark.getZIndex();
			jsonMerchant = buMultItemList.get(index);
			// The icon is enlarged and jsonMerchant is set even for a repeat click. Clicking the
			// already selected marker returns before a new route search.
			mark.setIcon(merchantLocationMarkbig);
			if(lastmarker!=null&&mark==lastmarker)
				return false;
			if(lastmarker!=null)
			lastmarker.setIcon(merchantLocationMarkb);
			lastmarker = mark;
	        SearchProcess(jsonMerchant.optDouble("LATITUDE", 0.0), jsonMerchant.optDouble("LONGITUDE", 0.0));
			return false;
		}
	 	
	 }
	
	@Override
	protected void initView() {
		init();
	}
	
	 /**
	  * Setting mMapView to null makes onReceiveLocation ignore late fixes and lets
	  * onActivityResume rebuild everything through initView().
	  */
	 @Override
	 public void onActivityDestroy() {
	        // activity 销毁时同时销毁地图控件
		 mLocClient.stop();
	     mBaiduMap.setMyLocationEnabled(false);
	     mMapView.onDestroy();
	     mMapView = null;
		 myLocationMarkb.recycle();
	     merchantLocationMarkb.recycle();
		 super.onActivityDestroy();
	 }
	 
	 @Override
	 public void onActivityResume() {
	        // activity 恢复时重新初始化视图
		 super.onActivityResume();
		 // init() runs here only while no MapView exists, so a resume keeps the current MapView
		 // and LocationClient.
		 if(mMapView==null)
			 initView();
	    }
	 
	 @WXComponentProp(name = "points")
	 public void onClick(String sites){
		if(!Overlay)
			return;
		try {
			JSONArray siteList = new JSONArray(sites);
			if(siteList!=null){
				buMultItemList.clear();
				for (int i = 0; i < siteList.length(); i++) {
					if(distance==0||distance>siteList.optJSONObject(i).optDouble("DISTANCE"))
						distance=siteList.optJSONObject(i).optDouble("DISTANCE");
					buMultItemList.add(siteList.optJSONObject(i));
				}
				initOverlay();
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
