/*
 * Shows the results of a merchant search on a Baidu map. On creation it reads the search text from
 * the launching intent, shows a loading dialog, centres the map on a fixed Shanghai point and
 * starts periodic location updates. The first usable fix places a custom marker for the user, pans
 * to it and, only once, sends a SOAP request for page 0 of matching merchants. Each merchant with
 * non-zero coordinates becomes a marker whose z-index is its position in the result list, so a
 * marker tap can look the record up again and fill the detail panel and an info window. The user's
 * coordinates, kept in fields, feed the distance shown in that panel.
 */
package com.almefen.flash.sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.almefen.R;
import com.almefen.location.BaiduDistanceUtil;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商家地点地图显示页面
 */
public class SearchResultsLocationActivity extends Activity{

	/******************************************************************************************************/
	/** 宣告Activity */
	private Context mContext;
	/** 声明获取商家地点 */
	private AbSoapUtil mAbSoapUtil;
	/** 百度地图控件 */
	private MapView mMapView;
	/**
	 * Assigned in getMyLocation rather than initWidget; every later map call, including the
	 * lifecycle ones, relies on that having run in onCreate.
	 */
	private BaiduMap mBaiduMap;
	/** 设置标题栏 */
	private ImageView title_left;
	/**
	 * Tapping it sets isFirstLoc, so the next accepted fix redraws the user's marker and pans back
	 * to it.
	 */
	private TextView tv_my_location;

	/** 设置搜索地点的的详细信息 */
	private LinearLayout ll_merchant_detail_message;
	private TextView tv_merchant_name,tv_merchant_distance,tv_merchant_address,tv_merchant_phone;

	/** 搜索商家的结果 */
	private ArrayList<JSONObject> buMultItemList;

	/** 获取页面传递的结果 */
	private Intent intent;
	/**
	 * Taken from the "search" intent extra and sent as the SEARCH field of every request.
	 */
	private String searchContent;
	private InfoWindow mInfoWindow;
	/**
	 * Index into buMultItemList of the merchant marker tapped last, read from that marker's
	 * z-index.
	 */
	private int position;

	/** 获得我的位置经纬度*/
	private double myLatitude;
	/**
	 * Both stay 0 until the listener accepts a fix, then are overwritten on every accepted fix.
	 */
	private double myLongitude;
	/** 我的位置标志 */
	private Marker myLocationMarke;
	//开始定位
	private LocationClient mLocClient;
	// UI相关
    boolean isFirstLoc = true;// 是否首次定位
    /** 判断是否再请求数据*/
    boolean isRequest = true;
	/** 自定义定位图标 */
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.my_location_markb);
	/**
	 * Both descriptors are shared by all markers added here and are recycled in onDestroy.
	 */
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.merchant_location_markb);
	/** 上海市的经纬度 */
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);
	/** 加载 */
	private Dialog loading;
	/****************************************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_location_activity);
		mContext = this;
		//初始化通信服务类
		if(mAbSoapUtil == null)
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		//初始化商家数组
		if(buMultItemList == null)
			buMultItemList = new ArrayList<JSONObject>();
		intent = getIntent();
		if(intent != null){
			searchContent = intent.getStringExtra("search");
		}
		// initWidget must run before getMyLocation, because getMyLocation shows the loading dialog
		// that initWidget creates.
		initWidget();
		getMyLocation();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget(){
		//加载对话框
		loading = DialogUtil.showLoadingDialog(mContext);
		//获取标题栏控件
		title_left = (ImageView)findViewById(R.id.title_left);
		tv_my_location = (TextView) findViewById(R.id.tv_my_location);
		//获取商家详细的表
		ll_merchant_detail_message = (LinearLayout) findViewById(R.id.ll_merchant_detail_message);
		//商家信息控件
		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
		tv_merchant_distance= (TextView) findViewById(R.id.tv_merchant_distance);
		tv_merchant_address= (TextView) findViewById(R.id.tv_merchant_address);
		tv_merchant_phone= (TextView) findViewById(R.id.tv_merchant_phone);
		//标题栏点击事件
		MyOnClickListener onClickListener = new MyOnClickListener();
		title_left.setOnClickListener(onClickListener);
		tv_my_location.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // mMapView was set during onCreate, which always precedes onResume.
        mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        mMapView.onPause();
	}
	
	/**
	 * 获取我的地址
	 */
	private void getMyLocation(){
		//显示加载
		loading.show();
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		//获取地图
		mBaiduMap = mMapView.getMap();
		//初始化移动到上海
		MapStatusUpdate shanghai = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
		// Centring and zoom are applied as two separate updates: first the Shanghai point, then
		// level 12.
		mBaiduMap.setMapStatus(shanghai);
		//初始化自定义map的大小
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);  
		mBaiduMap.setMapStatus(msu); 
		//地图添加点击事件
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
		//不显示我的位置
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		// The listener is registered before start, so the first fix is delivered to it.
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 5000 ms, so the listener runs repeatedly; isFirstLoc limits
		// marker placement and recentring to the first accepted one.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);//定义是否需要获取地址
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		//开始定位
        mLocClient.start();
	}
	
	/** 定位SDK监听函数 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Only GPS, network, offline and cached results carry a usable position; any other
			// type is ignored and leaves the stored coordinates unchanged.
			int locType = location.getLocType();
			if (locType != BDLocation.TypeGpsLocation
					&& locType != BDLocation.TypeNetWorkLocation
					&& locType != BDLocation.TypeOffLineLocation
					&& locType != BDLocation.TypeCacheLocation)
				return;
			//获得我的经纬度
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			// Direction is fixed at 100 rather than taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			//定位数据
			mBaiduMap.setMyLocationData(locData);
			// True only for the first accepted fix after creation or after a tap on
			// tv_my_location; later fixes just update location data and the stored coordinates.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 移除已添加的我的定位标志
				if (myLocationMarke != null) {
					myLocationMarke.remove();
				}
				// 添加自定义定位标志
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				//添加我的位置
				OverlayOptions options = new MarkerOptions()
						.position(ll).icon(myLocationMarkb).zIndex(-1) // z坐标设为-1，标识我的位置
						.draggable(true);// 可以拖拽
				// The z-index of -1 is what the marker click listener tests to tell this marker
				// from merchant markers, which use indexes from 0 up.
				myLocationMarke = (Marker) mBaiduMap.addOverlay(options);
				// 移动到我的位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				//更新地图
				mBaiduMap.animateMapStatus(u);
				//是否请求附近的商家
				if(isRequest){
					// Cleared before the call, so a later reset of isFirstLoc recentres the map
					// without fetching merchants again.
					isRequest = false;
					getMerchantInfo("appProvSearchList", requestBody(0));
				}
			}
		}
	}
	
	/** 点击事件 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
				//返回上一页面
				finish();
				break;
			case R.id.tv_my_location:
				//返回我当前位置
				isFirstLoc = true;
				break;
			}
		}
	}
	
	/** 地点点击事件 */
	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener{

		@Override
		public boolean onMarkerClick(Marker marker) {
			//首先创建一个Button
			Button button = new Button(mContext);
			//设置Button文本颜色
			button.setTextColor(getResources().getColor(R.color.black));
			//设置Button的背景
			button.setBackgroundResource(R.drawable.popup_marker);
			//判断我的位置点
			if(marker.getZIndex()==-1){
				//我的现在位置
				button.setText(getResources().getString(R.string.my_current_location));
				//隐藏商家详细信息
				ll_merchant_detail_message.setVisibility(View.GONE);
			}else{
				// initOverlay gave each merchant marker its list index as z-index, so this
				// recovers the matching record.
				position = marker.getZIndex();
				showMerchantDetailMessage(button);
			}
			//获取经纬度
			LatLng ll = marker.getPosition();
			//设置Info窗口
            mInfoWindow = new InfoWindow( BitmapDescriptorFactory.fromView(button),
            		ll, -87, null);
            //显示Info窗口
            mBaiduMap.showInfoWindow(mInfoWindow);
			return false;
		}
	}
	
	/**
	 * 获取附近商家的详细
	 * @param method 接口方法名
	 * @param requestBody 请求参数
	 * @return 空字符串
	 */
   private String getMerchantInfo(String method,String requestBody){
	   //获取服务器传递参数
	   AbSoapParams params = new AbSoapParams();
	   // The service takes the method name as arg0 and the JSON request text as arg1.
	   params.put("arg0", method);
	   params.put("arg1",requestBody);
	   //设置通信服务
		mAbSoapUtil.setDotNet(false);
		//设置访问时间
		mAbSoapUtil.setTimeout(5000);
		//开始请求商家信息
		Log.e("arg1+++++++++++", requestBody);
		// The call is asynchronous; results arrive in the listener below, so the method returns an
		// empty string right away.
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onStart() {

					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// getInt throws if code is missing or not numeric, which skips the
							// rest of this block and goes to the catch.
							int returnCode = returnInfo.getInt("code");
							// Only code 0 counts as success; any other code adds no merchants but
							// still dismisses the dialog.
							if(returnCode == 0){
								JSONArray jsonArray = returnInfo.optJSONArray("details");
								if(jsonArray != null){
									for(int i=0;i<jsonArray.length();i++){
										// Entries are appended to whatever the list already holds,
										// and initOverlay then adds a marker for every entry in
										// it.
										buMultItemList.add(jsonArray.optJSONObject(i));
									}
									initOverlay();
								}
							}
							//关闭加载
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						//关闭加载
						loading.dismiss();
					}

					@Override
					public void onFinish() {
						//关闭加载
						loading.dismiss();
					}
				});
		return "";
   }
   
   /**
    * 初始化商家位置信息
    */
	public void initOverlay() {
		// With no results the map keeps only the user's marker.
		if(buMultItemList == null ||
				buMultItemList.size()==0)
			return;
		for (int i=0; i<buMultItemList.size();i++) {
			JSONObject object = buMultItemList.get(i);
			//获取经纬度
			double latitude = object.optDouble("LATITUDE", 0);
			double longitude = object.optDouble("LONGITUDE", 0);
			// Missing or non-numeric coordinates default to 0 and are skipped, as is any merchant
			// lying exactly on latitude or longitude 0.
			if(latitude==0 || longitude==0)
				continue;
			//初始化经纬度
			LatLng merchantLocation = new LatLng(latitude,longitude);
			// The loop index, not a count of added markers, becomes the z-index, so skipped
			// entries leave gaps but each marker still maps to its own record.
			OverlayOptions options = new MarkerOptions()
					.position(merchantLocation).icon(merchantLocationMarkb).zIndex(i) // z坐标设为商家在列表中的下标
					.draggable(true);// 可以拖拽
			//添加位置信息
			mBaiduMap.addOverlay(options);
		}
	}
	
	/**
	 * 初始化商家详细信息
	 * @param button 信息窗口中显示的按钮
	 */
	private void showMerchantDetailMessage(Button button){
		//设置详细的表的显示
		ll_merchant_detail_message.setVisibility(View.VISIBLE);
		// position was set by the marker tap just before this call.
		JSONObject jsonObject = buMultItemList.get(position);
		// For PROV_NAME_SUM "A" and REVIEW_POINT "4.5" the button reads "A  4.5" followed by the
		// minute string resource.
		button.setText(jsonObject.optString("PROV_NAME_SUM", "")+"  "+jsonObject.optString("REVIEW_POINT", "")
				+getResources().getString(R.string.minute));
		//设置商家信息
		tv_merchant_name.setText(jsonObject.optString("PROV_NAME", ""));
		// The distance is computed only when both coordinates are present and not null; otherwise
		// the field is cleared.
		if(jsonObject.isNull("LATITUDE") || jsonObject.isNull("LONGITUDE")
				|| TextUtils.isEmpty(jsonObject.optString("LATITUDE", ""))
				|| TextUtils.isEmpty(jsonObject.optString("LONGITUDE", "")))
			tv_merchant_distance.setText("");
		else
			tv_merchant_distance.setText(BaiduDistanceUtil.deuceFormatDistance(myLatitude, myLongitude,
					Double.parseDouble(jsonObject.optString("LATITUDE", "")),
					Double.parseDouble(jsonObject.optString("LONGITUDE", ""))));
		// Absent fields show as empty text rather than leaving the previous merchant's values.
		tv_merchant_address.setText(jsonObject.optString("ADDR", ""));
		tv_merchant_phone.setText(jsonObject.optString("TEL", ""));
	}
	
	/**
	 * 请求商家详细信息的参数
	 * @param page 页码
	 * @return 请求参数的JSON字符串，出错时为空字符串
	 */
	private String requestBody(int page){
		// Stays empty if a put throws, in which case an empty arg1 is sent.
		String requestBody = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("SEARCH", searchContent);
			// CITY is always the fixed value 210, and PAGE is sent as a string, so page 0 becomes
			// "0".
			jsonObject.put("CITY", "210");
			jsonObject.put("PAGE",""+page);
			requestBody = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

    /**
     * Location updates stop first so no new fix is requested while the map is torn down; setting
     * mMapView to null also makes the listener's null check drop any late fix.
     */
    @Override
    protected void onDestroy() {
    	//关闭定位
    	mLocClient.stop();
    	//关闭显示我的位置
		mBaiduMap.setMyLocationEnabled(false);
		//销毁地图
		mMapView.onDestroy();
		mMapView = null;
        super.onDestroy();
        //回收图
        myLocationMarkb.recycle();
        // Recycled only after the map that drew these icons has been destroyed.
        merchantLocationMarkb.recycle();
    }
}
