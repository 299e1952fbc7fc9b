/*
 * Shows merchants near the user on a map, with a detail panel for a tapped merchant. onCreate
 * reads MA and PDU_ID from the "data" extra, binds the views, then centres the map and starts a
 * location client with a 5000 ms scan. The first usable fix, or fixed fallback coordinates when
 * the latitude is Double.MIN_VALUE, sends the merchant-list request. Its success handler fills
 * buMultItemList and draws one marker per merchant, using the list index as the marker's z-index.
 * Tapping a marker reads that index back into position, fills the panel and starts a driving-route
 * search, whose result writes distance and time.
 */
package com.almefen.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ab.soap.AbSoapListener;
import com.almefen.ui.BaseActivity;
import com.almefen.utils.QsNetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantLocationActivity extends BaseActivity {

	private Context mContext;
	private Intent intent;
	private Bundle bundle;
	private ImageView title_left;
	private TextView title_middle;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tv_my_location;
	private LocationClient mLocClient;
	/**
	 * True while the next real fix should add the own-location marker and pan the map; a tap on
	 * tv_my_location sets it true again.
	 */
	boolean isFirstLoc = true;
	/**
	 * Each of these flags lets its path send the merchant-list request once. isRequestSuccess also
	 * gates the distance and time text in the route listener.
	 */
	boolean isRequestFailure = true;
	boolean isRequestSuccess = true;
	private double myLatitude;
	private double myLongitude;

	private LinearLayout ll_merchant_detail_message;
	private TextView tv_merchant_name;
	private TextView tv_merchant_distance;
	private TextView tv_merchant_address;
	private TextView tv_merchant_time;
	private TextView tv_start_navigation;

	/**
	 * Both icons are created when the activity object is constructed, before onCreate, and are
	 * recycled in onDestroy.
	 */
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.my_location_markb);
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.merchant_location_markb);
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481); // 上海（旧的地理中心点坐标）

	/**
	 * Index into buMultItemList, copied from the z-index of the last tapped merchant marker; it is
	 * 0 until a marker is tapped.
	 */
	private int position;
	/**
	 * Entries are only appended. Each entry's index is also the z-index of its marker, which is
	 * how a tap finds it.
	 */
	private ArrayList<JSONObject> buMultItemList;
	private Marker myLocationMarke;
	private RoutePlanSearch mSearch;
	private InfoWindow mInfoWindow;
	private String mCustomerCarJsobj;
	private String gift_sid, ma_id, data, body;
	private JSONObject params;
	private String pduId;
	private String car_id;
	private String mStrCarType;
	private String mStrCarUuid;
	private String mStrCarYear;
	private String mStrCarMonth;
	private JSONObject mSelctedCar;

	/*
	 * 百度地图SDK获得当前的位置
	 */
	private void getMyLocation() {
		mMapView = (MapView) findViewById(R.id.bmapView); // 获取地图控件引用
		mBaiduMap = mMapView.getMap();
		// Two separate updates: centre on GEO_SHANGHAI, then zoom to level 11. The map stays there
		// until the first real fix pans it.
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI); // 地图状态改变相关的操作
		mBaiduMap.setMapStatus(msu);
		msu = MapStatusUpdateFactory.zoomTo(11.0f);	// zoomTo:更新地图缩放级别，zoomIn:放大一个地图缩放级别，zoomOut:缩小一个地图缩放级别
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());

		// The built-in location layer is turned off even though data is fed to it later; the
		// user's position is drawn as a custom marker with z-index -1.
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient = new LocationClient(mContext); // 声明LocationClient类
		mLocClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 5000 ms scan the listener runs every few seconds, so the flags above keep the
		// request and recentring from repeating.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		mLocClient.start(); // 调用此方法开始定位
	}

	/*
	 * View的初始化工作
	 */
	private void initWidget() {
		title_left = (ImageView) findViewById(R.id.title_left);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("汽车保养");

		tv_my_location = (TextView) findViewById(R.id.tv_my_location);
		
		ll_merchant_detail_message = (LinearLayout) findViewById(R.id.ll_merchant_detail_message);
		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
		tv_merchant_distance = (TextView) findViewById(R.id.tv_merchant_distance);
		tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
		tv_merchant_time = (TextView) findViewById(R.id.tv_merchant_time);
		tv_start_navigation = (TextView) findViewById(R.id.tv_start_navigation);
		tv_start_navigation.setText("保养");

		// Created here, before any marker can be tapped, because SearchProcess uses mSearch
		// directly.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());

		// 保养按钮：整理所选商家的参数
		tv_start_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the merchant at position, the index set by the last marker tap.
				JSONObject optJsonObject = buMultItemList.get(position);
				String SID = optJsonObject.optString("PROV_SID");
				// The bundle is reused across taps, and each tap overwrites the same keys.
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString("jsonobject", optJsonObject.toString());
				bundle.putString("SID", SID);
				bundle.putString("ma", ma_id);
				bundle.putString("mStrCarUuid",mStrCarUuid );
				bundle.putString("mStrCarId", car_id);
				bundle.putString("body", body);
			}
		});

		// 设置监听
		MyOnClickListener hl = new MyOnClickListener();
		title_left.setOnClickListener(hl);
		tv_my_location.setOnClickListener(hl);
	}

	/*
	 * 查询商户列表所需要的参数拼装成json
	 */
	private String requestBody() {
		// Each value is turned into a string with + "", so a null field is sent as "null" and a
		// double before any fix as "0.0". A JSONException gives an empty string.
		try {
			JSONObject json = new JSONObject();
			json.put("TOKEN", "");
			json.put("CUST_ID", "");
			json.put("CAR_ID", car_id + "");
			json.put("CAR_UUID", mStrCarUuid + "");
			json.put("MA", ma_id + "");
			json.put("CITY", "210");			// 市
			json.put("TYPE", "");
			json.put("PAGE", "all");
			json.put("LNG", myLongitude + "");
			json.put("LAT", myLatitude + "");
			json.put("AREA", "");
			json.put("LENGTH", "");
			json.put("PROV_RANK", "");
			json.put("SORT", "");
			json.put("GPS_DATA", "baidu");
			json.put("PDU_ID", pduId + "");
			json.put("PROV_DLV", "");
			json.put("GIFT_SID", gift_sid + "");
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * 用百度地图SDK显示商家的位置
	 */
	public void initOverlay() {
		// Does nothing when no merchants have been received.
		if (buMultItemList == null || buMultItemList.size() == 0) {
			return;
		}
		for (int i = 0; i < buMultItemList.size(); i++) {
			JSONObject optJsonObject = buMultItemList.get(i);
			// A missing or non-numeric coordinate becomes 0 here, and any entry with a 0 latitude
			// or longitude is skipped without a marker.
			double LATITUDE = optJsonObject.optDouble("LATITUDE", 0);
			double LONGITUDE = optJsonObject.optDouble("LONGITUDE", 0);
			if (LATITUDE == 0 || LONGITUDE == 0) {
				continue;
			}

			LatLng point = new LatLng(LATITUDE, LONGITUDE);// 地图坐标点

			// zIndex(i) keeps the list index even when earlier entries were skipped, so the tap
			// handler can map a marker back to its entry.
			MarkerOptions merchantLocationOption = new MarkerOptions()
					.position(point).icon(merchantLocationMarkb).zIndex(i)
					.draggable(true); // 商家位置覆盖物相关信息
			mBaiduMap.addOverlay(merchantLocationOption); // 加载商家位置覆盖物
		}
	}

	/*
	 * 显示商家详细信息
	 */
	private void showMerchantDetailMessage(final Button btn) {
		// Shows the panel and fills name and address at once. Distance and time keep their
		// previous text until the route search answers.
		ll_merchant_detail_message.setVisibility(View.VISIBLE);

		JSONObject optJsonObject = buMultItemList.get(position);
		tv_merchant_name.setText(optJsonObject.optString("PROV_NAME_SUM", ""));
		tv_merchant_address.setText(optJsonObject.optString("ADDR", ""));

		// Parsed from the string form with "0" as default; text that is not a number makes
		// Double.parseDouble throw NumberFormatException.
		double LATITUDE = Double.parseDouble(optJsonObject.optString(
				"LATITUDE", "0"));
		double LONGITUDE = Double.parseDouble(optJsonObject.optString(
				"LONGITUDE", "0"));

		SearchProcess(LATITUDE, LONGITUDE);
	}

	/**
	 * Shared by both merchant-list requests, so either path fills the list and the map.
	 */
	AbSoapListener abs = new AbSoapListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int arg0, String arg1) {
			try {
				JSONObject result = new JSONObject(arg1);
				// A missing "code" throws JSONException, which the catch below only logs.
				int code = result.getInt("code");
				if (code == 0) {
					// Code 0 reads details.PROV_LIST. Each merchant is appended, then the markers
					// for the whole list are drawn.
					JSONArray optJsonArray = result.optJSONObject("details")
							.optJSONArray("PROV_LIST");
					if (optJsonArray != null) {
						for (int i = 0; i < optJsonArray.length(); i++) {
							buMultItemList.add(optJsonArray.optJSONObject(i));
						}
						initOverlay();
					}
				} else if (code == 100) {
					Toast.makeText(mContext, "帐号已在别处登录，请重新登录。", Toast.LENGTH_LONG).show();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTokenFail() {
			super.onTokenFail();
			Toast.makeText(mContext, "令牌失效，请重新登录", Toast.LENGTH_LONG).show();
		}

		public void onFailure(int arg0, String arg1, Throwable arg2) {
		}
	};
	//传递参数
	private void getIntentMessage(){
		// The list is created before any request is sent, so onSuccess always has a list to append
		// to.
		buMultItemList = new ArrayList<>();
		intent = getIntent();
		if(intent !=null){
			data = intent.getStringExtra("data");
			try {
				// A missing extra gives an empty object, so MA and PDU_ID read as empty strings.
				if (data == null) {
					params = new JSONObject("{}");
				} else
					params = new JSONObject(data);

				ma_id = params.optString("MA");
				pduId = params.optString("PDU_ID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * 初始生命周期函数
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.merchant_location_activity);
		// Order matters: the intent values and views, including mSearch, must exist before
		// getMyLocation starts the client that calls back into them.
		getIntentMessage();
		initWidget();
		getMyLocation();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	

	@Override
	protected void onDestroy() {
		// The client is stopped and mMapView is set to null; the location listener checks that
		// null to ignore any fix that arrives later.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

		myLocationMarkb.recycle();
		merchantLocationMarkb.recycle();
	}

	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Only the own-location marker uses z-index -1, so tapping it hides the panel; any
			// other marker selects a merchant.
			if (marker.getZIndex() == (-1)) {
				ll_merchant_detail_message.setVisibility(View.GONE);
			} else {
				position = marker.getZIndex();
				showMerchantDetailMessage(null);
			}
			return false;
		}
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// 请开启定位权限。
			if (Double.MIN_VALUE == location.getLatitude()) {
				myLatitude = 31.213268;
				myLongitude = 121.490772;
				// Sent once on this path. Since isRequestSuccess stays true, a later real fix
				// sends the request again, and until then the route listener writes no distance or
				// time.
				if (isRequestFailure) {
					isRequestFailure = false;
					Toast.makeText(mContext, "请开启定位权限", Toast.LENGTH_LONG).show();
					QsNetUtil.requestDate(
							mContext,
							"optBuList_v34",
							QsNetUtil.optBuList(mContext, ma_id,
									myLongitude + "", myLatitude + "", "10",
									"[]", pduId), abs);
				}
				// Returning here leaves isFirstLoc true, so the first real fix after a failure
				// still places the marker and pans.
				return;
			}
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			// 设置定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()) // 精度参数
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build(); // 获取到定位的位置，给出坐标
			mBaiduMap.setMyLocationData(locData);
			// Runs on the first real fix and again after each my-location tap.
			if (isFirstLoc) {
				isFirstLoc = false;
				// The old marker is removed first so only one own-location marker is on the map.
				if (myLocationMarke != null) {
					// 自身位置覆盖物，需先清除后添加
					myLocationMarke.remove();
				}
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MarkerOptions myLocationOption = new MarkerOptions().position(
						ll).icon(myLocationMarkb).zIndex(-1).draggable(false);
				myLocationMarke = (Marker) mBaiduMap
						.addOverlay(myLocationOption); // 加载自身位置覆盖物
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u); // 实现地图平滑移动
				// The list request is sent only on the first pass; later recentring does not
				// reload merchants.
				if (isRequestSuccess) {
					isRequestSuccess = false;
					QsNetUtil.requestDate(
							mContext,
							"optBuList_v34",
							QsNetUtil.optBuList(mContext, ma_id,
									myLongitude + "", myLatitude + "", "10",
									"[]", pduId), abs);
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
				// The next fix, within one 5000 ms scan, re-adds the own marker and pans to it.
				isFirstLoc = true;
				break;
			}
		}
	}

	/*
	 * 查询商家和自己当前位置路径规划
	 */
	public void SearchProcess(double lat, double lon) {
		// Starts from myLatitude/myLongitude, which hold the fallback coordinates when no real fix
		// has come. The result arrives later in onGetDrivingRouteResult.
		PlanNode from = PlanNode
				.withLocation((new LatLng(myLatitude, myLongitude)));
		PlanNode to = PlanNode.withLocation(new LatLng(lat, lon));
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(from).to(to));
	}

	private class MyOnGetRoutePlanResultListener implements
			OnGetRoutePlanResultListener {
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}

		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {
		}

		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				} else {
				}
			}

			// An ambiguous address leaves the panel's distance and time as they were.
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Uses the first route line returned; the distance is in metres and is shown in
				// kilometres.
				DrivingRouteLine driving = result.getRouteLines().get(0);
				// Distance keeps its fraction; integer division truncates the minutes: 150 s gives 2 minutes.
				float distance = driving.getDistance() / 1000f;
				int duration = driving.getDuration() / 60;
				// Only written once the real-fix path has sent the merchant-list request.
				if (!isRequestSuccess) {
					tv_merchant_distance.setText(distance + "公里");
					tv_merchant_time.setText(duration + "分钟");
				}
			}
		}

		public void onGetIndoorRouteResult(IndoorRouteResult result) {
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
		}

	}

}
