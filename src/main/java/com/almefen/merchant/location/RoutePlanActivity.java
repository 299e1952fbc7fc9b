/*
 * Shows a driving route from the device's current position to one merchant whose JSON record
 * arrives as the "jsonObject" string extra, and can hand that trip to turn-by-turn navigation.
 * onCreate parses the merchant coordinates, initWidget builds the map, the route search and a
 * loading dialog, and then an AcquisitionLocation callback supplies the current position. Only
 * after that callback does SearchProcess run, so both route endpoints are known before the search.
 * The driving result listener draws the first route line and fills the distance and time labels,
 * while startNavi passes the same two points to navigation.
 */
package com.almefen.merchant.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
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
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.LocationCallBack;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RoutePlanActivity extends Activity {
	private Context mContext;
	private MapView mMapView;
	private Intent intent;
	/**
	 * Created in initWidget and released in onDestroy; its results come back only through
	 * MyOnGetRoutePlanResultListener.
	 */
	private RoutePlanSearch mSearch;
	private JSONObject jsonObject;

	/**
	 * Stays null until locationSuccess, so SearchProcess and startNavi rely on a successful fix
	 * first.
	 */
	private LatLng myLocation;
	private LatLng terminalLocation;
	private double myLatitude;
	private double myLongitude;
	private double merchantLatitude;
	private double merchantLongitude;

	private BaiduMap mBaidumap;
	private Dialog loading;

	private ImageView title_left;
	private TextView tv_merchant_name;
	private TextView tv_merchant_distance;
	private TextView tv_merchant_address;
	private TextView tv_merchant_phone;
	private TextView tv_start_navigation;

	/**
	 * Initial map centre, used only until zoomToSpan moves the view to the drawn route.
	 */
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);// 上海市经纬度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan_activity);
		mContext = this;

		intent = getIntent();
		try {
			if (intent != null) {
				// On a JSONException the trace is printed and onCreate carries on with jsonObject
				// and terminalLocation unset.
				jsonObject = new JSONObject(intent.getStringExtra("jsonObject"));
				// A missing coordinate becomes 0, so the route end can be a point at latitude or
				// longitude 0.
				merchantLatitude = jsonObject.optDouble("LATITUDE", 0);
				merchantLongitude = jsonObject.optDouble("LONGITUDE", 0);
				terminalLocation = new LatLng(merchantLatitude, merchantLongitude);
			} else {
				// finish() does not end onCreate, so initWidget and the location request below
				// still run.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initWidget();
		new AcquisitionLocation(mContext, true, new LocationCallBack() {

			@Override
			public void locationSuccess(LocationClient mLocClient, double longitude, double latitude,
					String cityCode, String cityName, String address) {
				myLatitude = latitude;
				myLongitude = longitude;
				myLocation = new LatLng(myLatitude, myLongitude);
				// The search must follow the assignment of myLocation; the dialog closes once the
				// position is known, not when the route result arrives.
				SearchProcess();
				loading.dismiss();
				showMerchantDetailMessage();
			}

			@Override
			public void locationFailure(LocationClient mLocClient) {
				// Without a position there is no route start, so the screen simply closes.
				finish();
			}
		});
	}

	private void initWidget() {
		// Shown here and dismissed only in locationSuccess; on failure the activity finishes
		// instead.
		loading = DialogUtil.showLoadingDialog(mContext);
		loading.show();
		title_left = (ImageView) findViewById(R.id.title_left);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
		MapStatusUpdate shanghai = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
		mBaidumap.setMapStatus(shanghai);
		mSearch = RoutePlanSearch.newInstance();
		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
		tv_merchant_distance = (TextView) findViewById(R.id.tv_merchant_distance);
		tv_merchant_address = (TextView) findViewById(R.id.tv_merchant_address);
		tv_merchant_phone = (TextView) findViewById(R.id.tv_merchant_phone);
		tv_start_navigation = (TextView) findViewById(R.id.tv_start_navigation);
		// The listener is attached before any drivingSearch call, since the result is delivered
		// asynchronously to it.
		mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());

		MyOnClickListener l = new MyOnClickListener();
		title_left.setOnClickListener(l);
		tv_start_navigation.setOnClickListener(l);
	}

	private void showMerchantDetailMessage() {
		tv_merchant_name.setText(jsonObject.optString("PROV_NAME_SUM", ""));
		tv_merchant_address.setText(jsonObject.optString("ADDR", ""));
	}

	public void SearchProcess() {
		// Both ends are plain coordinates, so no address lookup is involved.
		PlanNode stNode = PlanNode.withLocation(myLocation);
		PlanNode enNode = PlanNode.withLocation(terminalLocation);
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));// 驾车

	}

	public void startNavi() {

		NaviPara para = new NaviPara();
		// The start and end names are only display labels for the navigation screen.
		para.startPoint = myLocation;
		para.startName = "从这里开始";
		para.endPoint = terminalLocation;
		para.endName = "到这里结束";

		try {
			BaiduMapNavigation.openBaiduMapNavi(para, mContext);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			// If the installed map app cannot navigate, the same parameters are opened in the web
			// navigation page instead.
			BaiduMapNavigation.openWebBaiduMapNavi(para, mContext);
		}

	}

	@Override
	protected void onPause() {
		// The MapView follows the activity lifecycle by forwarding pause, resume and destroy.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The search object is released before the map view is torn down.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 定制RouteOverly
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		/**
		 * Both marker hooks return null, so the overlay gets no custom start or end icon.
		 */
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

	/**
	 * 路线规划搜索回调
	 */
	private class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any error code shows the not-found toast and stops, so the code
			// below only sees NO_ERROR.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
				// The overlay also handles marker taps on the route.
				mBaidumap.setOnMarkerClickListener(overlay);
				// Only the first route line is drawn and measured; alternatives are ignored.
				DrivingRouteLine line = result.getRouteLines().get(0);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// getDistance is in metres.
				float distance = line.getDistance() / 1000f;
				// Integer division truncates, so 659 becomes 10 and is shown with the minute
				// suffix.
				int duration = line.getDuration() / 60;

				tv_merchant_distance.setText(String.valueOf(distance) + "km");
				// The phone label is used here to show the travel time.
				tv_merchant_phone.setText(duration + "分钟");
			}

		}

		/**
		 * Only driving searches are issued, so the transit and walking callbacks stay empty.
		 */
		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		}
	}

	/**
	 * 点击事件的响应监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back closes the screen and the navigation label starts navigation; other views are
			// ignored.
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.tv_start_navigation:
				startNavi();
				break;
			default:
				break;
			}
		}
	}

}
