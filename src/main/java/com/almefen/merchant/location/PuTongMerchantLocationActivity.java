/*
 * Shows a Baidu map on which the device's first location fix places its own marker and triggers
 * one SOAP request for nearby merchants, whose results are drawn as merchant markers. The merchant
 * list, the tapped index and the two first-fix flags are shared between the location, marker,
 * route and click listeners. Tapping a merchant marker shows a popup and a detail panel and starts
 * a driving-route search that fills in distance and time. The panel's button forwards that
 * merchant and the car data to the detail screen. initWidget must run before getMyLocation, which
 * shows the loading dialog it creates.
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
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.ui.MerchantDetailKeepupF;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuTongMerchantLocationActivity extends Activity {

	private Context mContext;
	private DataConfig dConfig;
	private AbSoapUtil mAbSoapUtil;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * isFirstLoc makes the next accepted fix recenter the map and redraw the own marker; isRequest
	 * keeps the merchant request to once per activity instance.
	 */
	boolean isFirstLoc = true, isRequest = true;
	/**
	 * Only one own-location marker exists; it is removed and re-added whenever a fix is handled as
	 * first.
	 */
	private Marker myLocationMarke;
	private RoutePlanSearch mSearch;

	private Intent intent;// 获取上级人传过来的bundle
	private Bundle bundle;
	private ImageView title_left;
	private TextView tv_my_location, title_middle;// 我的位置
	private LinearLayout ll_merchant_detail_message;// 商家信息
	private TextView tv_merchant_name, tv_merchant_distance,
			tv_merchant_address, tv_merchant_time, tv_start_navigation;// 商家名字、距离、地址、预计时间、开始导航
	private InfoWindow mInfoWindow;

	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.my_location_markb);
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.merchant_location_markb);
	/**
	 * Centre used only until the first location fix arrives.
	 */
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);

	/**
	 * Merchants in server response order; each merchant's index here is also its marker's zIndex,
	 * which is how a tapped marker finds its data.
	 */
	private ArrayList<JSONObject> buMultItemList;

	/**
	 * Updated by every accepted fix, so the request and route searches use the most recent
	 * position.
	 */
	private double myLatitude, myLongitude;// 我的经纬度
	private JSONObject mSelctedCar;
	/**
	 * The car fields stay null unless the saved car belongs to the current customer.
	 */
	private String ma_id, body, pduId, mStrCarType, mStrCarUuid, mStrCarYear,
			mStrCarMonth, car_id, mCustomerCarJsobj;

	/**
	 * Index of the last tapped merchant marker; it stays 0 until a merchant is tapped.
	 */
	private int position;
	
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_location_activity);

		mContext = this;

		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		if (buMultItemList == null) {
			buMultItemList = new ArrayList<JSONObject>();
		}

		dConfig = new DataConfig(mContext);

		intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			// These extras are passed on to the request body and to the detail screen under the
			// same keys.
			ma_id = intent.getStringExtra("MA");
			body = intent.getStringExtra("boby");
			pduId = intent.getStringExtra("PDU_ID");
		}
		
		mCustomerCarJsobj = dConfig.getCustomerCar();
		if (StringUtils.isEmpty(mCustomerCarJsobj)) {
			mSelctedCar = null;
		} else {
			try {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				// getString throws if a key is missing; the catch then leaves the fields read
				// before that key set and the rest null.
				if (mSelctedCar.optString("custId", "").equals(dConfig.getCustId())) {
					mStrCarType = mSelctedCar.getString("CAR_TYPE");
					car_id = mSelctedCar.getString("CAR_ID");
					mStrCarYear = mSelctedCar.getString("CAR_YEAR");
					mStrCarMonth = mSelctedCar.getString("CAR_MONTH");
					mStrCarUuid = mSelctedCar.getString("CAR_UUID");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		initWidget();
		getMyLocation();// 获得我的位置,并从我的位置开始在地图上进行画点
	}

	/**
	 * 方法说明：初始化控件
	 */
	private void initWidget() {
		// The dialog is created here, shown in getMyLocation and dismissed by the request
		// callbacks.
		loading = DialogUtil.showLoadingDialog(mContext);
		
		title_left = (ImageView) findViewById(R.id.title_left);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("爱车保养");
		tv_my_location = (TextView) findViewById(R.id.tv_my_location);

		ll_merchant_detail_message = (LinearLayout) findViewById(R.id.ll_merchant_detail_message);

		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
		tv_merchant_distance = (TextView) findViewById(R.id.tv_merchant_distance);
		tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
		tv_merchant_time = (TextView) findViewById(R.id.tv_merchant_time);
		tv_start_navigation = (TextView) findViewById(R.id.tv_start_navigation);
		tv_start_navigation.setText("保养");
		// 初始化搜索模块，注册搜索事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());

		tv_start_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 进入商家详细信息页面
				// position is set by the last merchant marker tap, and this panel is shown only
				// after such a tap.
				JSONObject jsonObject2 = buMultItemList.get(position);
				Intent intent2 = new Intent(mContext,
						MerchantDetailKeepupF.class);
				String Sid = jsonObject2.optString("PROV_SID");
				// Puts into the incoming bundle, so the screen's original extras are forwarded
				// along with these keys.
				bundle.putString("jsonobject", jsonObject2.toString());
				bundle.putString("SID", Sid);
				bundle.putString("ma", ma_id);
				bundle.putString("mStrCarUuid", mStrCarUuid);
				bundle.putString("mStrCarId", car_id);
				bundle.putString("boby", body);
				intent2.putExtras(bundle);
				startActivity(intent2);
				// 动画
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		MyOnClickListener onClickListener = new MyOnClickListener();

		title_left.setOnClickListener(onClickListener);
		tv_my_location.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 地图mapView生命周期中必须执行的方法
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 地图mapView生命周期中必须执行的方法
		mMapView.onPause();
	}

	/**
	 * 方法说明：获得我的位置
	 */
	private void getMyLocation() {
		loading.show();
		
		// The map view is looked up here, not in initWidget, so every map callback depends on this
		// method having run.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 将地图显示在上海
		MapStatusUpdate shanghai = MapStatusUpdateFactory
				.newLatLng(GEO_SHANGHAI);
		mBaiduMap.setMapStatus(shanghai);

		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		// The map stays at Shanghai and zoom 15 until the first fix moves it.
		mBaiduMap.setMapStatus(msu);

		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());

		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(new MyLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 5000 ms makes the listener run about every five seconds; only fixes
		// handled as first recenter the map or request data.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);

		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 方法说明：设置并返回默认请求数据
	 */
	private String requestBody() {
		// If building the JSON fails, an empty string is returned as the body.
		String strBody = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("TOKEN", dConfig.getUserToken());
			jsonObject.put("CUST_ID", dConfig.getCustId());
			jsonObject.put("CAR_ID", car_id);
			jsonObject.put("CAR_UUID", mStrCarUuid);
			jsonObject.put("MA", ma_id);
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("TYPE", "");
			jsonObject.put("PAGE", "all");
			// Sent as strings; the listener sets them just before calling this, so they hold the
			// first accepted fix.
			jsonObject.put("LNG", String.valueOf(myLongitude));
			jsonObject.put("LAT", String.valueOf(myLatitude));
			jsonObject.put("AREA", "");
			jsonObject.put("LENGTH", "");
			jsonObject.put("PROV_RANK", "");
			jsonObject.put("SORT", "");
			jsonObject.put("GPS_DATA", "baidu");
			jsonObject.put("PDU_ID", pduId);
			jsonObject.put("PROV_DLV", "");
			strBody = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strBody;
	}

	/**
	 * 方法说明：默认商家信息网络请求
	 * 
	 * @param methodName
	 *            调用的方法名称
	 * @param jsonBody
	 *            传递的json参数
	 */
	private String getMerchantInfo(String methodName, String jsonBody) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", methodName);
		params.put("arg1", jsonBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(1000 * 5);
		// The call is asynchronous: the empty string returned below is not the result, which
		// arrives in onSuccess and fills buMultItemList.
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Only code 0 adds merchants; any other code leaves the list empty and
							// just closes the dialog.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("details");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = jsonArray
												.optJSONObject(i);
										// Entries are appended, never cleared; the isRequest flag
										// keeps this to a single response.
										buMultItemList.add(jsonObject2);
									}

									// 网络请求返回后在地图上画点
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
		return "";
	}

	/**
	 * 方法说明：初始化标志物
	 */
	public void initOverlay() {
		// With no merchants nothing is drawn, and the map shows only the own marker.
		if (buMultItemList == null || buMultItemList.size() == 0) {
			return;
		}

		for (int i = 0; i < buMultItemList.size(); i++) {
			JSONObject jsonObject = buMultItemList.get(i);
			double Latitude = jsonObject.optDouble("LATITUDE", 0);//纬度
			double Longitude = jsonObject.optDouble("LONGITUDE", 0);//经度

			// A merchant without coordinates (optDouble default 0) gets no marker but keeps its
			// list slot, so other markers' zIndex still matches their index.
			if (Latitude != 0 && Longitude != 0) {
				LatLng llC = new LatLng(Latitude, Longitude);
				// 新建OverlayOptions，编辑Marker的图标
				OverlayOptions oo = new MarkerOptions().position(llC)
						.icon(merchantLocationMarkb).zIndex(
								i)/* zIndex 为商家在列表中的下标，点击时据此取对应商家 */
						.draggable(true);
				// 用OverlayOptions对象在地图上添加Marker
				mBaiduMap.addOverlay(oo);
			}
		}
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is nulled in onDestroy, so fixes arriving afterwards are ignored here.
			if (location == null || mMapView == null) {
				return;
			}
			int locType = location.getLocType();
			// Only GPS, network, offline and cache fixes are used; any other result type is
			// dropped without changing the stored position.
			if (locType != BDLocation.TypeGpsLocation
					&& locType != BDLocation.TypeNetWorkLocation
					&& locType != BDLocation.TypeOffLineLocation
					&& locType != BDLocation.TypeCacheLocation) {
				return;
			}

			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();

			// The direction is a fixed 100, not a reading from the device.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// First fix, or first fix after the my-location button is tapped: replace the own
			// marker and animate the map to it.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 显示默认起始位置marker
				if (myLocationMarke != null) {
					myLocationMarke.remove();
				}
				// 新建OverlayOptions，编辑Marker的图标
				LatLng llC = new LatLng(location.getLatitude(),
						location.getLongitude());
				// A zIndex of -1 marks the own marker; merchant markers use their list index of 0
				// or more, which the marker click listener relies on.
				OverlayOptions myLocationMarkerOptions = new MarkerOptions()
						.position(llC).icon(myLocationMarkb).zIndex(-1)
						.draggable(true);
				myLocationMarke = (Marker) mBaiduMap
						.addOverlay(myLocationMarkerOptions);
				MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(llC);
				mBaiduMap.animateMapStatus(u5);

				// Skipped on later recenters, so tapping my-location never repeats the merchant
				// request.
				if (isRequest) {
					isRequest = false;
					getMerchantInfo("optBuList", requestBody());
				}
			}
		}

	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.tv_my_location:
				// Resets the flag so the next periodic fix, within about five seconds, recenters
				// and redraws the own marker.
				isFirstLoc = true;
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Location updates are stopped before the map is destroyed, and mMapView is nulled so the
		// listener's null check drops any late callback.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		// 回收 bitmap 资源
		myLocationMarkb.recycle();
		// The marker bitmaps are recycled last, after the map that drew them is gone.
		merchantLocationMarkb.recycle();
	}

	private void showMerchantDetailMessage(Button button) {
		ll_merchant_detail_message.setVisibility(View.VISIBLE);

		// position was just set by the marker click listener from the tapped marker's zIndex.
		JSONObject jsonObject = buMultItemList.get(position);
		Log.i("LOG", "******jsonObject:" + jsonObject);
		// The popup text is the merchant name, two spaces, the review point and the "minute"
		// string resource.
		button.setText(jsonObject.optString("PROV_NAME_SUM", "") + "  "
				+ jsonObject.optString("REVIEW_POINT", "") + getResources().getString(R.string.minute));

		tv_merchant_name.setText(jsonObject.optString("PROV_NAME_SUM", ""));
		tv_merchant_address.setText(jsonObject.optString("ADDR", ""));
		// Starts a driving search from the stored fix to the merchant; distance and time fill in
		// later, in the route listener.
		SearchProcess(Double.parseDouble(jsonObject.optString("LATITUDE", "0")),
				Double.parseDouble(jsonObject.optString("LONGITUDE", "0")));

	}

	/**
	 * 方法说明：百度路线查询
	 */
	public void SearchProcess(double merLatitude, double merLongitude) {
		PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude,
				myLongitude));
		PlanNode enNode = PlanNode.withLocation(new LatLng(
				merLatitude, merLongitude));//纬度、经度
		// Results go to MyOnGetRoutePlanResultListener, registered in initWidget.
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	private class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener{
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		}
		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {
		}
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				}
			}
			if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Only the first route line is shown; e.g. a distance of 12345 shows as
					// "12.345km" and a duration of 1590 as 26分钟, since the integer division drops
					// the remainder.
					DrivingRouteLine line = result.getRouteLines().get(0);
					// 总距离
					float _Distance = line.getDistance() / 1000f;
					// 总时间
					int _Duration = line.getDuration() / 60;

					tv_merchant_distance.setText(String.valueOf(_Distance)
							+ "km");
					tv_merchant_time.setText(_Duration + "分钟");
				}
			}
		}
	}
	
	//覆盖物点击事件
	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener{
		@Override
		public boolean onMarkerClick(Marker marker) {
			Button button = new Button(mContext);
			button.setTextColor(getResources().getColor(R.color.black));
			button.setBackgroundResource(R.drawable.popup_marker);

			// Own marker: show the current-location popup and hide the merchant panel.
			if (marker.getZIndex() == -1) {
				button.setText(getResources().getString(R.string.my_current_location));
				ll_merchant_detail_message.setVisibility(View.GONE);
			} else {
				// The zIndex set in initOverlay gives the merchant's index in buMultItemList.
				position = marker.getZIndex();
				showMerchantDetailMessage(button);
			}
			LatLng ll = marker.getPosition();
			// The popup is drawn from the button configured above and placed at the tapped
			// marker's position.
			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -87, null);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
			return false;
		}
		
	}

}
