/*
 * Shows a service task's GPS track on a Baidu map. The screen reads taskId, tel and flage from the
 * Intent, then makes two SOAP calls: one for the track points and one for the employee's name and
 * avatar. The track callback fills points with every location and buMultItemList with the first
 * and last ones. It then draws start and end markers and a polyline. If the track is empty, the
 * map is hidden and a hint with the phone number is shown instead. onCreate runs initWidget before
 * initMap and requestNetGps, because those two use the loading dialog and task ID that initWidget
 * sets.
 */
package com.almefen.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 轨迹
 */
public class GpsLocationActivity extends Activity {
	private Context mContext;
	/**
	 * Icon for index 0 in buMultItemList, which is the track's start point. All later entries use
	 * the car icon.
	 */
	private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_qidian);
	private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_qiche);
	
	/**
	 * Centre used before any track data arrives.
	 */
	private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);// 默认上海地区（东方明珠）

	private ImageView title_left, img_gps_phone, img_gps_image;

	private String tel, cust_id, token;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Holds only the track's first and last entries, in that order, and is used for the markers.
	 */
	private ArrayList<LatLng> buMultItemList;
	/**
	 * Holds every parsed track point in response order, and is used for the polyline.
	 */
	private ArrayList<LatLng> points;
	private LinearLayout ll_hint;
	private RelativeLayout rl_gps_map;
	private TextView tv_tel, tv_gps_context;
	private DataConfig dataConfig;
	private Dialog loading;
	// 任务ID
	private String mTaskId;
	private AbSoapUtil mAbSoapUtil;
	// true 返回门店中，false 正在赶来
	private boolean flage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_location_activity);
		mContext = this;
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
		// This must run before initMap and requestNetGps, which need the loading dialog, the lists
		// and mTaskId that it creates.
		initWidget();
		// 初始化百度地图
		initMap();
		// 请求网络，并将控件显示到地图上
		requestNetGps();
	}

	/**
	 * 请求网络获取经纬度
	 */
	private void requestNetGps() {
		// 获取轨迹经纬度
		QsNetUtil.requestDate(this, "appTaskGpsTrack",
				QsNetUtil.orderEmpListInfoBody(this, mTaskId), listener);
		// 获取雇员信息
		orderEmpInfo("orderEmpInfo_v32", requestBody());
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		loading = DialogUtil.showLoadingDialog(mContext);
		title_left = (ImageView) findViewById(R.id.title_left);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		rl_gps_map = (RelativeLayout) findViewById(R.id.rl_gps_map);
		tv_gps_context = (TextView) findViewById(R.id.tv_gps_context);
		img_gps_phone = (ImageView) findViewById(R.id.img_gps_phone);
		img_gps_image = (ImageView) findViewById(R.id.img_gps_image);

		MyOnClickListener onClickListener = new MyOnClickListener();
		title_left.setOnClickListener(onClickListener);

		mTaskId = getIntent().getStringExtra("taskId");
		tel = getIntent().getStringExtra("tel");
		// When the extra is missing, the default of true selects the "returning to store" text.
		flage = getIntent().getBooleanExtra("flage", true);
		buMultItemList = new ArrayList<LatLng>();
		points = new ArrayList<LatLng>();

		img_gps_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty tel nothing happens. Otherwise the right button starts ACTION_CALL
				// straight away, not just a dialer. The tv_tel listener below does the same.
				if (!TextUtils.isEmpty(tel)) {
					CustomDialog.showHintDialog(mContext, true, "拨打电话",
							tel, getResources().getString(R.string.cancel),
							getResources().getString(R.string.call),
							new CustomDialogButtonClickListener() {

								@Override
								public void rightButtonOnClickListener(
										Dialog dialog) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:" + tel));
									startActivity(intent);
								}

								@Override
								public void leftButtonOnClickListener(
										Dialog dialog) {
									dialog.dismiss();
								}
							});
				}

			}
		});

		tv_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(tel)) {
					CustomDialog.showHintDialog(mContext, true, "拨打电话",
							tel, getResources().getString(R.string.cancel),
							getResources().getString(R.string.call),
							new CustomDialogButtonClickListener() {

								@Override
								public void rightButtonOnClickListener(
										Dialog dialog) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:" + tel));
									startActivity(intent);
								}

								@Override
								public void leftButtonOnClickListener(
										Dialog dialog) {
									dialog.dismiss();
								}
							});
				}

			}
		});

	}

	/**
	 * 初始化百度地图
	 */
	private void initMap() {
		// The loading dialog is shown before the requests start. Only the track callbacks dismiss
		// it.
		loading.show();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate shanghai = MapStatusUpdateFactory
				.newLatLng(GEO_SHANGHAI);
		mBaiduMap.setMapStatus(shanghai);
		// The zoom is applied as a separate status update after centring, so the default view is
		// the default centre at level 16.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to receive the Activity lifecycle calls to pause and resume its
		// rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	

	/**
	 * 向地图上添加Overlay
	 */
	public void initOverlay() {
		// 将标记position标记到地图上
		if (buMultItemList == null || buMultItemList.size() == 0) {
			return;
		}
		for (int i = 0; i < buMultItemList.size(); i++) {
			LatLng ll = buMultItemList.get(i);
			OverlayOptions options;
			// zIndex follows the list order, so the end marker is stacked above the start marker.
			// A one-point track gives a single start marker.
			if (i == 0) {
				options = new MarkerOptions().position(ll)// 图标添加的位置
						.icon(myLocationMarkb).zIndex(i).draggable(true);
			} else {
				options = new MarkerOptions().position(ll)// 图标添加的位置
						.icon(merchantLocationMarkb).zIndex(i).draggable(true);
			}
			mBaiduMap.addOverlay(options);
		}
	}

	/**
	 * 绘制轨迹路线
	 */
	public void addCustomElements() {
		// Draws a 5-pixel opaque blue (ARGB 0xFF0000FF) line through every entry of points. The
		// caller calls this only when there is more than one point.
		OverlayOptions ooPolyline = new PolylineOptions().width(5)
				.color(0xFF0000FF).points(points);
		mBaiduMap.addOverlay(ooPolyline);
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// The view is destroyed and its reference cleared. The bitmap descriptors are recycled
		// last, after super.onDestroy().
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		myLocationMarkb.recycle();
		merchantLocationMarkb.recycle();
	}

	/**
	 * 监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				GpsLocationActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	// 雇员信息请求的报文
	private String requestBody() {
		JSONObject jsonObject;
		// Returns "" if building the JSON fails.
		String signStr = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TOKEN", token);
			jsonObject.put("TASK_ID", mTaskId);
			signStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return signStr;
	}

	private void orderEmpInfo(String methodName, String body) {
		AbSoapParams params = new AbSoapParams();
		// Every call goes through the single SOAP operation "call". arg0 names the backend method
		// and arg1 carries the JSON body.
		params.put("arg0", methodName);
		params.put("arg1", body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// A missing "code" defaults to 1, which falls to the default branch
							// and leaves the view unchanged.
							int returnCode = returnInfo.optInt("code", 1);
							switch (returnCode) {
							case 0:
								// optJSONObject returns null when "details" is absent, and then
								// nothing is shown.
								JSONObject details = returnInfo
										.optJSONObject("details");
								if (details == null) {
									break;
								}
								// 显示相关内容
								if (flage) {
									tv_gps_context.setText(details
											.optString("EMPNAME")
											+ "正在返回门店中");
								} else {
									tv_gps_context.setText(details
											.optString("EMPNAME")
											+ "正在向你火速赶来");
								}
								// 网络请求头像
								ImageLoader.getInstance().displayImage(
										details.optString("PATH"),
										img_gps_image);
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 轨迹经纬度请求的回调
	 */
	AbSoapListener listener = new AbSoapListener() {
		@Override
		public void onStart() {
			loading.show();
		}

		@Override
		public void onFinish() {
			loading.dismiss();
		}

		@Override
		public void onSuccess(int arg0, String content) {
			loading.dismiss();
			Log.e("+++++recordUpkeep++++++", "" + content);
			JSONObject results;
			try {
				results = new JSONObject(content);
				// The code is compared as the string "0" here, while orderEmpInfo reads it as an
				// int.
				String code = results.optString("code", "");
				if ("0".equals(code)) {
					// getJSONArray throws when "details" is missing. The catch then leaves both
					// views as they were, and the loading dialog has already been dismissed.
					JSONArray details = results.getJSONArray("details");
					if (details == null || details.length() == 0) {
						rl_gps_map.setVisibility(View.GONE);
						ll_hint.setVisibility(View.VISIBLE);
						// The hint shows the phone number so the user can call instead.
						tv_tel.setText(tel);
					} else {
						ll_hint.setVisibility(View.GONE);
						rl_gps_map.setVisibility(View.VISIBLE);
						LatLng ll;
						for (int i = 0; i < details.length(); i++) {
							JSONObject object = details.optJSONObject(i);
							// Null entries are skipped, but i still counts them, so a null last
							// entry produces no end marker.
							if (object != null) {
								ll = new LatLng(
										object.optDouble("LATITUDE"),
										object.optDouble("LONGITUDE"));
								// Start and end are picked by array position. For example, with 5
								// entries, indices 0 and 4 go to buMultItemList and all five go to
								// points.
								if (i == 0) {
									// 起点放到集合的第一个
									buMultItemList.add(ll);
								} else if (i == details.length() - 1) {
									// 终点放到集合的最后一个
									buMultItemList.add(ll);
								}
								// 轨迹路线的数据
								points.add(ll);
							}
						}
						if (buMultItemList.size() != 0) {
							// 标记
							initOverlay();
							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(buMultItemList.get(0));
							// The camera animates to the start point, not to the whole route.
							mBaiduMap.animateMapStatus(u);
						}
						if (points.size() != 0) {
							// 绘制轨迹路线
							if (points.size() > 1) {
								addCustomElements();
							}
						}
					}
				}
				loading.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, String arg1, Throwable arg2) {
			loading.dismiss();
		}
	};
}
