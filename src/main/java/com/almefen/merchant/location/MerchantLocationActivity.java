/*
 * Shows the user's position on a Baidu map, asks a SOAP service for nearby car-wash merchants,
 * drops one marker per merchant, and on a tap shows that merchant's details with driving distance
 * and time. onCreate fixes the request fields, initWidget binds views and the route search, and
 * getMyLocation sets up the map and starts periodic location updates. The first accepted fix
 * places the own marker, recenters the map and sends the merchant request once. A successful reply
 * fills buMultItemList and initOverlay adds markers whose zIndex equals the list index. The marker
 * click listener uses that index to pick the entry, and SearchProcess starts a driving search
 * whose result fills the distance and time fields.
 */
package com.almefen.merchant.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.almefen.R;
import com.almefen.ui.WashCarMerchantDetail;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantLocationActivity extends Activity{
	private Context mContext;
	private Intent intent;
	private ImageView title_left;
	private TextView title_middle;
	private TextView tv_my_location;//地图上的返回&测位
	private TextView tv_merchant_name;//详细信息的商家名
	private TextView tv_merchant_distance;//详细信息的距离
	private TextView tv_merchant_address;//详细信息的商家地址
	private TextView tv_merchant_time;//详细信息距离的时间
	private TextView tv_start_navigation;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * Kept so that a later first fix can remove the old own-location marker before adding a new
	 * one.
	 */
	private Marker myLocationMarke;
	private InfoWindow mInfoWindow;
	private LinearLayout ll_merchant_detail_message;
	/**
	 * Index into buMultItemList, taken from the tapped marker's zIndex and read by the wash button
	 * and showMerchantDetailMessage; it is 0 until a merchant marker is tapped.
	 */
	private int position;//点击mark的id
	/**
	 * Updated by every accepted fix and stays 0 before the first one; used in the request body and
	 * as the route start.
	 */
	private double myLatitude;//我的纬度
	private double myLongitude;//我的经度
	private String car_id;
	private String ma_id;
	private boolean ma_all_match;
	private AbSoapUtil mAbSoapUtil;
	private Dialog loading;
	/**
	 * Merchant entries from the service, appended on each successful reply; an entry's index
	 * matches its marker's zIndex.
	 */
	private ArrayList<JSONObject> buMultItemList;
	private RoutePlanSearch mSearch;
	
	/**
	 * While true, the next accepted fix redraws the own marker and recenters the map; the locate
	 * button sets it back to true.
	 */
	boolean isFirstLoc = true;
	/**
	 * Guards against a second merchant request; nothing resets it, so relocating recenters the map
	 * without fetching again.
	 */
	boolean isRequest = true;
	/**
	 * Both descriptors are recycled in onDestroy after the map is destroyed.
	 */
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory.fromResource(R.drawable.my_location_markb);
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory.fromResource(R.drawable.merchant_location_markb);
	
	//定位到上海
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_location_activity);
        mContext = MerchantLocationActivity.this;
        if(mAbSoapUtil == null){
        	mAbSoapUtil = AbSoapUtil.getInstance(mContext);
        }
        if(buMultItemList == null){
    		buMultItemList = new ArrayList<JSONObject>();
        }
        intent = getIntent();
        // The intent's extras are not read; MA_ID is a fixed comma-separated list and CAR_ID is
        // empty.
        if(intent != null){
			ma_all_match = false;
			car_id = "";
			ma_id = "1262,1263,1260,1261";
        }
        // Order matters: initWidget creates the loading dialog that getMyLocation shows, and
        // getMyLocation assigns mMapView, which onResume then uses.
        initWidget();
        getMyLocation();
	}

    private void initWidget() {
    	loading = DialogUtil.showLoadingDialog(mContext);
    	title_left = (ImageView)findViewById(R.id.title_left);
    	title_middle = (TextView)findViewById(R.id.title_middle);
    	title_middle.setText("爱车清洗");
    	tv_my_location = (TextView)findViewById(R.id.tv_my_location);
    	ll_merchant_detail_message = (LinearLayout) findViewById(R.id.ll_merchant_detail_message);
    	tv_merchant_name = (TextView)findViewById(R.id.tv_merchant_name);
    	tv_merchant_distance = (TextView)findViewById(R.id.tv_merchant_distance);
    	tv_merchant_address = (TextView)findViewById(R.id.tv_merchant_address);
    	tv_merchant_time = (TextView)findViewById(R.id.tv_merchant_time);
    	tv_start_navigation = (TextView)findViewById(R.id.tv_start_navigation);
    	tv_start_navigation.setText("洗车");
    	mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());
		tv_start_navigation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no merchant marker was tapped yet, position is 0 and the first entry opens;
				// with an empty list, get throws IndexOutOfBoundsException.
				JSONObject jsonObject2 = (JSONObject) buMultItemList.get(position);
				Intent intent = new Intent(MerchantLocationActivity.this,WashCarMerchantDetail.class);
				String Sid=jsonObject2.optString("SID","");
				Bundle bl=new Bundle();
				// The detail screen gets the whole entry as a JSON string plus SID, which is empty
				// when the key is absent.
				bl.putString("jsonobject", jsonObject2.toString());
				bl.putString("SID", Sid);
				intent.putExtras(bl);
				startActivity(intent);
				//从右侧滑入的切换效果
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
    	MyOnClickListener onClickListener = new MyOnClickListener();
    	//监听
    	title_left.setOnClickListener(onClickListener);
    	tv_my_location.setOnClickListener(onClickListener);
    	
	}
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }
    private void getMyLocation(){
    	loading.show();
    	mMapView = (MapView) findViewById(R.id.bmapView);
    	mBaiduMap = mMapView.getMap();
        
    	// 对地图状态的更新描述
    	MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
    	// 更新地图
    	mBaiduMap.setMapStatus(u1);
    	
    	// 设定缩放级别
    	// 地图缩放比例值，值越大地图越详细
    	MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15f);
    	mBaiduMap.setMapStatus(u);
    	
    	//Mark监听
    	mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
    	
    	// 关闭定位图层
    	mBaiduMap.setMyLocationEnabled(false);
    	// 定位初始化
    	mLocClient = new LocationClient(mContext);
    	mLocClient.registerLocationListener(new MyLocationListener());
    	LocationClientOption option = new LocationClientOption();
    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
    	// 打开gps-GPS_enable
    	option.setOpenGps(true);
    	// 设置坐标类型
    	option.setCoorType("bd09ll");
    	
    	// 定位间隔5秒
    	option.setScanSpan(5000);
    	// 需要地址信息
    	option.setIsNeedAddress(true);
    	// 定位结果包含定位时的方向信息
    	option.setNeedDeviceDirect(true);
    	
    	mLocClient.setLocOption(option);
    	mLocClient.start();
    }
    
    // 定位SDK监听函数
    private class MyLocationListener implements BDLocationListener {
    	@Override
    	public void onReceiveLocation(BDLocation location) {
    		//map view 销毁后不在处理新接收的位置
    		if (location == null || mMapView == null){
    			return;
    		}
    		int locType = location.getLocType();
    		// Only GPS, network, offline and cache results count; any other type is ignored and
    		// the last coordinates are kept.
    		if (locType != BDLocation.TypeGpsLocation
    				&& locType != BDLocation.TypeNetWorkLocation
    				&& locType != BDLocation.TypeOffLineLocation
    				&& locType != BDLocation.TypeCacheLocation) {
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
		    
			 mBaiduMap.setMyLocationData(locData);
			 if(isFirstLoc){
					isFirstLoc = false;
					
					// On a relocate, the previous own marker is removed so that only one is shown.
					if(myLocationMarke != null){
						myLocationMarke.remove();
					}
					//add myLocation mark
					LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
					OverlayOptions options = new MarkerOptions()
						.position(ll)//设置marker的位置
						.icon(myLocationMarkb)//设置marker图标
						.zIndex(-1)//设置marker的ZIndex
						.draggable(true);//设置marker是否可拖动
					myLocationMarke = (Marker) mBaiduMap.addOverlay(options);
					
					// 对地图状态的更新描述
					MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(ll);
					
					// 更新地图
					mBaiduMap.animateMapStatus(u1);
					//Http Request To Get Merchant Info
					if(isRequest){
						isRequest = false;
						getMerchantInfo("buMultItemList",requestBody());
					}
				}
    	}
    }
    /**
     * If JSONException is thrown, body stays "" because it is only assigned after toString
     * succeeds.
     */
    private String requestBody() { // 构造请求体JSON字符串
		String body = "";
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("CAR_ID", car_id);
			jObject.put("MA_ID", ma_id);
			jObject.put("CITY", Constants.CITY_CODE);
			jObject.put("TYPE", "price");
			jObject.put("PAGE", "all");
			jObject.put("GPS_DATA", "baidu");
			jObject.put("MA_ALL_MATCH", String.valueOf(ma_all_match));
			// Numbers are sent as strings, for example 121.481 becomes "121.481", and ma_all_match
			// becomes "false".
			jObject.put("LNG", String.valueOf(myLongitude));
			jObject.put("LAT", String.valueOf(myLatitude));
			body = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
    
    /**
	 * 调用服务获取附近商家信息
	 * @param type
	 * @param body 请求体JSON字符串
	 * @return 始终返回空串
	 */
	private String getMerchantInfo(String type,String body) {
		AbSoapParams params = new AbSoapParams();
		// arg0 carries the operation name ("buMultItemList") and arg1 carries the JSON body.
		params.put("arg0", type);
		params.put("arg1", body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		Log.e("arg1+++++++++++", body);
		//调用服务
		mAbSoapUtil.call(Constants.URL,Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				JSONObject returnInfo;
				try {
					returnInfo = new JSONObject(content);
					// A missing "code" makes getInt throw; it is caught, and onFinish still
					// dismisses the dialog.
					int returnCode = returnInfo.getInt("code");
					if(returnCode == 0){
						// A non-zero code or a missing "details" array adds nothing, so no
						// merchant markers appear.
						JSONArray jsonArray = returnInfo.optJSONArray("details");
						if(jsonArray != null){
							for (int i = 0; i < jsonArray.length(); i++) {
								buMultItemList.add(jsonArray.optJSONObject(i));
							}
							// Markers are added only after the list is filled, so each zIndex
							// refers to an existing entry.
							initOverlay();
						}
					}
					loading.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				loading.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				loading.dismiss();
			}
		});
		// The result arrives through the callback, so the return value is always "".
		return "";
	}
    /**
     * 加载所有覆盖物
     */
    public void initOverlay() {
    	
		
		//add marker overlay
		if(buMultItemList==null ||buMultItemList.size()==0) return;
		for (int i = 0; i < buMultItemList.size(); i++) {
			JSONObject object = buMultItemList.get(i);
			double latitude = object.optDouble("LATITUDE", 0.00);
			double longitude = object.optDouble("LONGITUDE", 0.00);
			// Entries with missing or zero coordinates get no marker but keep their index; if
			// entry 1 lacks LATITUDE, the markers carry zIndex 0 and 2, and both still map to the
			// right entries.
			if(latitude!=0.00 && longitude!=0.00){
				 LatLng merchantLocation = new LatLng(latitude,longitude);
				 OverlayOptions options = new MarkerOptions()
					.position(merchantLocation)//设置marker的位置
					.icon(merchantLocationMarkb)//设置marker图标
					.zIndex(i)//设置marker的ZIndex
					.draggable(true);//设置marker是否可拖动
				 mBaiduMap.addOverlay(options);
			}
		}
    }
 // 创建覆盖物监听器
  	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {

  		@Override
  		public boolean onMarkerClick(Marker marker) {
  			Button button = new Button(mContext);
			button.setTextColor(getResources().getColor(R.color.black));
  			button.setBackgroundResource(R.drawable.popup_marker);
  			// The own marker shows its label and hides the merchant panel.
  			if(marker.getZIndex() == -1){
  				button.setText(getResources().getString(R.string.my_current_location));
  				ll_merchant_detail_message.setVisibility(View.GONE);
  			}else{
  				position = marker.getZIndex();
  				showMerchantDetailMessage(button);
  			}
  			LatLng ll = marker.getPosition();
  			// The info window is drawn 87 pixels above the marker position and has no click
  			// listener.
  			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -87, null);
  			mBaiduMap.showInfoWindow(mInfoWindow);
  			return false;
  		}
    }
  // 显示商家信息
  	private void showMerchantDetailMessage(Button button) {
  		ll_merchant_detail_message.setVisibility(View.VISIBLE);
  		// The popup reads as name, two spaces, REVIEW_POINT, then the minute string.
  		JSONObject jsonObject = buMultItemList.get(position);
  		button.setText(jsonObject.optString("PROV_NAME_SUM", "") + "  "
  						+ jsonObject.optString("REVIEW_POINT", "")
  						+ getResources().getString(R.string.minute));
  		tv_merchant_name.setText(jsonObject.optString("PROV_NAME_SUM", ""));
  		tv_merchant_address.setText(jsonObject.optString("ADDR", ""));
  		// 线路规划
  		SearchProcess(Double.parseDouble(jsonObject.optString("LATITUDE", "0")),
  						Double.parseDouble(jsonObject
  								.optString("LONGITUDE", "0")));
  	}
    private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				//回退
		    	finish();
				break;
            //Get My Current Location
			case R.id.tv_my_location:
				// This only sets the flag, so the next accepted fix (within about 5 s) redraws the
				// marker and recenters without a new request.
				isFirstLoc = true;
				break;
			default:
				break;
			}
		}
    }
    
    /**
	 * 实现路径规划的监听
	 */
	private class MyOnGetRoutePlanResultListener implements
			OnGetRoutePlanResultListener {

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// 显示距离和耗时
					DrivingRouteLine routeline = result.getRouteLines().get(0);
					// getDistance() is in metres.
					float m = routeline.getDistance() / 1000f;
					// The distance 2350 becomes "2.35km"; the duration is integer-divided by 60,
					// so 150 becomes "2分钟".
					int time = routeline.getDuration() / 60;
					tv_merchant_distance.setText(String.valueOf(m) + "km");
					tv_merchant_time.setText(time + "分钟");
					
				}
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		}
	}

    /**
	 * 规划线路：根据所点坐标和当前坐标进行线路规划并显示结果
	 * @param merLatitude
	 * @param merLongitude
	 */
	public void SearchProcess(double merLatitude,double merLongitude) {
		// 起点为当前位置
		PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude, myLongitude));
		// 终点为商家位置
		PlanNode enNode = PlanNode.withLocation(new LatLng(merLatitude,merLongitude));

		// 驾车路线规划
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
						enNode));

	}
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		mLocClient.stop();
		//关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		//在activity执行onDestroy时必须调用mMapView.onDestroy()
		mMapView.onDestroy();
		// Setting this to null makes any later location callback return early.
		mMapView = null;
		super.onDestroy();
		//回收bitmap资源
		myLocationMarkb.recycle();
		merchantLocationMarkb.recycle();
	}
}
