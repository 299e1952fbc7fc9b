/*
 * Shows nearby maintenance merchants on a map centred on the device's position. onCreate reads
 * ma_id and PDU_SID from the intent and, when the stored car belongs to the current customer, the
 * car fields, then getMyLocation starts a location client that reports every 5 seconds. The first
 * usable fix places a "my location" marker, recentres the map and, only once, sends a SOAP request
 * whose JSON body carries those car fields and the fix's coordinates. Returned merchants fill
 * buMultItemList and become markers whose z-index is their list index. Tapping a marker reads that
 * index back to open the detail panel and an info window, while z-index -1 marks the user's own
 * position.
 */
package com.almefen.merchant.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.location.BaiduDistanceUtil;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaibaoMerchantLocationActivity extends Activity {
	/** 上下文环境 **/
	private Context mContext;
	private DataConfig dConfig;

	private Intent intent;
	String body;
	/**
	 * Created and started in getMyLocation and stopped in onDestroy.
	 */
	private LocationClient mLocClient;
	/**
	 * Looked up in getMyLocation rather than initWidget, which still happens during onCreate
	 * before onResume uses it.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String ma_id;
	private String PDU_SID;
	private Bundle bundle;

	/** 是否首次定位 **/
	boolean isFirstLoc = true;
	/** 是否请求服务器获取商家信息 **/
	boolean isRequest = true;
	/** 当前图标 **/
	private Marker myLocationMarke;
	/** 我的位置图片 **/
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory.fromResource(R.drawable.my_location_markb);
	/**
	 * Icon for every merchant marker; it is recycled in onDestroy together with the my-location
	 * icon.
	 */
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.merchant_location_markb);

	/** 标题控件 **/
	private ImageView title_left;
	private TextView title_middle;
	/** 刷新按钮 **/
	private TextView tv_my_location;

	/** 商家详情布局 **/
	private LinearLayout ll_merchant_detail_message;
	/**
	 * Detail panel labels, filled by showMerchantDetailMessage for the tapped merchant.
	 */
	private TextView tv_merchant_name;
	private TextView tv_merchant_distance;
	private TextView tv_merchant_address;
	private TextView tv_merchant_phone;

	private Dialog loading;

	/**
	 * Rebuilt on every marker tap; only the latest one is shown.
	 */
	private InfoWindow mInfoWindow;

	private AbSoapUtil mAbSoapUtil;

	/**
	 * One JSON record per merchant, appended in order from the server response; a merchant's index
	 * here is also its marker's z-index.
	 */
	private ArrayList<JSONObject> buMultItemList;
	/**
	 * Index of the last tapped merchant marker, read by showMerchantDetailMessage.
	 */
	private int position;

	/**
	 * These car fields stay null unless the stored car's custId matches the current customer, and
	 * org.json drops a key whose value is null, so the request body then omits them.
	 */
	private String mStrCarType;
	private String car_id;
	private String mStrCarYear;
	private String mStrCarMonth;
	private String mStrCarUuid;

	/**
	 * Updated on every accepted fix and read by requestBody and the distance calculation.
	 */
	private double myLatitude;
	private double myLongitude;
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);// 上海市经纬度

	private JSONObject mSelctedCar;
	String mCustomerCarJsobj;

	/** create方法 **/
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
			ma_id = intent.getStringExtra("ma_id");
			PDU_SID = intent.getStringExtra("PDU_SID");
		}

		mCustomerCarJsobj = dConfig.getCustomerCar();
		// An empty stored string means no car is selected.
		if (StringUtils.isEmpty(mCustomerCarJsobj)) {
			mSelctedCar = null;
		} else {
			try {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				// A car saved for another customer is ignored, leaving the car fields null.
				if (mSelctedCar.optString("custId", "").equals(dConfig.getCustId())) {
					// getString throws on a missing key, so fields read before that key keep their
					// values and the rest stay null.
					mStrCarType = mSelctedCar.getString("CAR_TYPE");
					car_id = mSelctedCar.getString("CAR_ID");
					mStrCarYear = mSelctedCar.getString("CAR_YEAR");
					mStrCarMonth = mSelctedCar.getString("CAR_MONTH");
					mStrCarUuid = mSelctedCar.getString("CAR_UUID");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// initWidget must come first because getMyLocation shows the loading dialog that
		// initWidget creates.
		initWidget();
		getMyLocation();
	}

	/** 初始化小控件 **/
	private void initWidget() {
		// Created here but shown only in getMyLocation, once the location request starts.
		loading = DialogUtil.showLoadingDialog(mContext);

		title_left = (ImageView) findViewById(R.id.title_left);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_middle.setText("爱车保养");
		tv_my_location = (TextView) findViewById(R.id.tv_my_location);
		ll_merchant_detail_message = (LinearLayout) findViewById(R.id.ll_merchant_detail_message);
		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
		tv_merchant_distance = (TextView) findViewById(R.id.tv_merchant_distance);
		tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
		tv_merchant_phone = (TextView) findViewById(R.id.tv_merchant_phone);

		MyOnClickListener l = new MyOnClickListener();
		title_left.setOnClickListener(l);
		// Both the back arrow and the refresh label share one listener that switches on the view
		// id.
		tv_my_location.setOnClickListener(l);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mMapView already exists here because onCreate called getMyLocation.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/** 获取我的位置 **/
	private void getMyLocation() {
		loading.show();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate shanghai = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
		mBaiduMap.setMapStatus(shanghai);
		// Applied after the centre update, so the map opens at zoom 15 on the fixed point until
		// the first fix.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		// One listener serves both the user's marker and every merchant marker, told apart by
		// z-index.
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		// Location results arrive in MyLocationListener, which drives marker placement and the
		// merchant request.
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);// 打开gps
		// Coordinates come back in bd09ll, the form used on the map and sent as LNG and LAT.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix every 5000 ms; later fixes only update the location data unless isFirstLoc is set
		// again.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/** 请求体 **/
	private String requestBody() {
		// Stays empty if building the JSON fails, so an empty body would be sent.
		String auth = "";
		try {
			JSONObject jb = new JSONObject();
			jb.put("CAR_ID", car_id);
			jb.put("CAR_UUID", mStrCarUuid);
			jb.put("CUST_ID", dConfig.getCustId());
			jb.put("TOKEN", dConfig.getUserToken());
			jb.put("MA_ID", ma_id);
			jb.put("CITY", Constants.CITY_CODE);
			// Filter and sort fields are sent empty, and PAGE "all" asks for every page.
			jb.put("TYPE", "");
			jb.put("PAGE", "all");
			jb.put("GPS_DATA", "baidu");
			// Uses the most recent fix, since requestBody is only called from onReceiveLocation
			// after the coordinates are stored.
			jb.put("LNG", String.valueOf(myLongitude));
			jb.put("LAT", String.valueOf(myLatitude));
			jb.put("SORT", "");
			jb.put("PROV_RANK", "");
			jb.put("AREA", "");
			jb.put("LENGTH", "");
			jb.put("LENGTH", "");
			jb.put("PROV_DLV", "");
			jb.put("PDU_SID", PDU_SID);
			auth = jb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return auth;
	}

	/** 获取商家信息 **/
	private String getMerchantInfo(String call, String arg1) {
		AbSoapParams params = new AbSoapParams();
		// arg0 names the remote operation and arg1 carries the JSON body; both go to the "call"
		// method.
		params.put("arg0", call);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		// The request gives up after 5000 ms and then takes the failure path.
		mAbSoapUtil.setTimeout(5000);
		Log.e("arg1+++++++++++", arg1);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnInfo = new JSONObject(content);
					// A response without "code" throws here, but onFinish still closes the loading
					// dialog.
					int returnCode = returnInfo.getInt("code");
					// Only code 0 adds merchants; each element of "details" is appended and the
					// markers are drawn once.
					if (returnCode == 0) {
						JSONArray jsonArray = returnInfo.optJSONArray("details");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								buMultItemList.add(jsonArray.optJSONObject(i));
							}
							initOverlay();
						}
					}
					loading.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
			}

			@Override
			public void onFinish() {
				loading.dismiss();
			}
		});

		// The response is handled in the listener, so callers get an empty string back.
		return "";
	}

	/** 初始化覆盖物标记 **/
	public void initOverlay() {
		// With nothing loaded there are no markers to add.
		if (buMultItemList == null || buMultItemList.size() == 0) {
			return;
		}
		for (int i = 0; i < buMultItemList.size(); i++) {
			JSONObject jo = buMultItemList.get(i);
			double latitude = jo.optDouble("LATITUDE", 0);// 纬度
			double longitude = jo.optDouble("LONGITUDE", 0);
			// A record with either coordinate 0 or missing gets no marker but keeps its list
			// index, so later z-indexes still match.
			if (latitude != 0 && longitude != 0) {
				LatLng latlng = new LatLng(latitude, longitude);
				// zIndex(i) is how a tapped marker is mapped back to its record in buMultItemList.
				OverlayOptions option = new MarkerOptions().position(latlng).icon(merchantLocationMarkb).zIndex(i)
						.draggable(true);
				mBaiduMap.addOverlay(option);
			}
		}
	}

	/** 显示商家的详细信息 **/
	private void showMerchantDetailMessage(Button button) {
		ll_merchant_detail_message.setVisibility(View.VISIBLE);
		// position was set from the tapped marker's z-index just before this call.
		JSONObject jsonObject = buMultItemList.get(position);
		// The info-window text is the merchant name followed by REVIEW_POINT and the minute
		// string.
		button.setText(jsonObject.optString("PROV_NAME_SUM", "") + "  " + jsonObject.optString("REVIEW_POINT", "")
				+ getResources().getString(R.string.minute));
		tv_merchant_name.setText(jsonObject.optString("PROV_NAME_SUM", ""));
		// Distance is computed only when both coordinates are present as non-null, non-empty
		// values; otherwise the label is cleared.
		if (!jsonObject.isNull("LATITUDE") && !jsonObject.isNull("LONGITUDE")
				&& !TextUtils.isEmpty(jsonObject.optString("LATITUDE", ""))
				&& !TextUtils.isEmpty(jsonObject.optString("LONGITUDE", ""))) {
			tv_merchant_distance.setText(BaiduDistanceUtil.deuceFormatDistance(myLatitude, myLongitude,
					Double.parseDouble(jsonObject.optString("LATITUDE", "")),
					Double.parseDouble(jsonObject.optString("LONGITUDE", ""))));
		} else {
			tv_merchant_distance.setText("");
		}
		tv_merchant_address.setText(jsonObject.optString("ADDR", ""));
		// The phone label shows the merchant's TEL value, or an empty string when it is absent.
		tv_merchant_phone.setText(jsonObject.optString("TEL", ""));
	}

	/** 点击事件的响应监听器 **/
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.tv_my_location:
				// The next fix, within about 5 seconds, redraws the user's marker and recentres;
				// isRequest is already false, so no new request goes out.
				isFirstLoc = true;
				break;
			default:
				break;
			}
		}
	}

	/** 定位监听器 **/
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has run, so late fixes are dropped.
			if (location == null || mMapView == null) {
				return;
			} else if (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation
					&& location.getLocType() != BDLocation.TypeCacheLocation) {
				// Only GPS, network, offline and cached fixes are used; any other result type is
				// skipped.
				return;
			} else {
				myLatitude = location.getLatitude();
				myLongitude = location.getLongitude();
				// The location data takes accuracy from the fix's radius and a fixed direction of
				// 100.
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();

				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					// The old marker is removed first so only one user marker exists.
					if (myLocationMarke != null) {
						myLocationMarke.remove();
					}
					LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
					// z-index -1 marks the user's own position; merchant markers use indexes from
					// 0 up.
					OverlayOptions option = new MarkerOptions().position(latlng).icon(myLocationMarkb).zIndex(-1)
							.draggable(true);
					myLocationMarke = (Marker) mBaiduMap.addOverlay(option);

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
					mBaiduMap.animateMapStatus(u);
					// isRequest limits the merchant request to the first accepted fix for the life
					// of the activity.
					if (isRequest) {
						isRequest = false;
						getMerchantInfo("tbyBuItemList_v21", requestBody());
					}
				}
			}
		}
	}

	/** 标记覆盖物的点击事件 **/
	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// A new button is built on every tap and rendered to a bitmap for the info window.
			Button button = new Button(mContext);
			button.setTextColor(getResources().getColor(R.color.black));
			button.setBackgroundResource(R.drawable.popup_marker);
			// The user's marker shows a fixed label and hides the detail panel.
			if (marker.getZIndex() == -1) {
				button.setText(getResources().getString(R.string.my_current_location));
				ll_merchant_detail_message.setVisibility(View.GONE);
			} else {
				// For a merchant marker, the z-index is its index in buMultItemList.
				position = marker.getZIndex();
				showMerchantDetailMessage(button);
			}
			LatLng ll = marker.getPosition();
			// The button bitmap is anchored at the marker's position with a vertical offset.
			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -87, null);
			mBaiduMap.showInfoWindow(mInfoWindow);
			return false;
		}
	}

	/** 有时程序在退出的时候需要释放内存资源，请在onDestroy方法中调用 **/
	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed; setting mMapView to null makes any
		// later callback return early.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

		// Both marker icons are released after the map is gone.
		myLocationMarkb.recycle();
		merchantLocationMarkb.recycle();
	}

}
