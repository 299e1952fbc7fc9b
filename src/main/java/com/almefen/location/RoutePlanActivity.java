/*
 * Holds state for a route-planning screen: own and merchant coordinates, a route search, marker
 * icons and a default centre. onCreate only inflates route_plan_activity. Of the fields, only the
 * two marker icons and GEO_SHANGHAI get values, and those are set when the object is constructed.
 */
package com.almefen.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.almefen.R;
import com.almefen.ui.BaseActivity;

import org.json.JSONObject;

public class RoutePlanActivity extends BaseActivity {

	private Context mContext;
	private ImageView title_left;
	private MapView mMapView;
	private BaiduMap mBaidumap;
	private Intent intent;

	private TextView tv_merchant_name;
	private TextView tv_merchant_distance;
	private TextView tv_merchant_address;
	private TextView tv_merchant_phone;
	private TextView tv_start_navigation;

	private JSONObject jsonObject;
	private double myLatitude;
	private double myLongitude;
	private double merchantLatitude;
	private double merchantLongitude;

	private RoutePlanSearch mSearch;

	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481); // 上海（旧的地理中心点坐标）
	/**
	 * Both icons are decoded from resources when the activity is constructed, before onCreate
	 * runs.
	 */
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.my_location_markb);
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.merchant_location_markb);

	private LatLng myLocation;
	private LatLng terminalLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here, but no views are looked up and no map state is set up
		// afterwards.
		setContentView(R.layout.route_plan_activity);
	}

}
