/*
 * Starts one location request as soon as it is constructed and reports the outcome through a
 * LocationCallBack. The constructor configures a location client for high-accuracy bd09ll fixes
 * with address and heading, then starts it. The inner listener sends the first fix to the callback
 * when it is a GPS or network fix, and reports failure otherwise. After any non-null result the
 * client is stopped, so the 5000 ms scan interval rarely yields a second delivery.
 */
package com.almefen.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

public class AcquisitionLocation {
	private Context mContext;
	private LocationCallBack myLocationCallBack;
	/**
	 * While true, the next non-null location is reported and the flag is then cleared; if the
	 * constructor passes false, only a null location produces a callback.
	 */
	private boolean isLocation = true;
	private LocationClient mLocClient;
	/**
	 * The request starts inside the constructor, so mylc must be ready to receive calls before
	 * construction returns.
	 */
	public	AcquisitionLocation(Context ct, boolean is, LocationCallBack mylc) {
		mContext = ct;
		isLocation = is;
		myLocationCallBack = mylc;
		getMyLocation();	
	}

	private void getMyLocation() {
		mLocClient = new LocationClient(mContext.getApplicationContext()); // 声明LocationClient类
		mLocClient.registerLocationListener(new MyLocationListener());  // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is reported as a failure and ends the request, whatever isLocation
			// holds.
			if (location == null) {
				myLocationCallBack.locationFailure(mLocClient);
				mLocClient.stop();
				return;
			}
			if (isLocation) {
				// Cleared before the type check, so a failed first fix also uses up the single
				// report.
				isLocation = false;
				// Only GPS and network fix types count as success; every other type code goes to
				// locationFailure.
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					LatLng gpsLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					// Longitude comes before latitude here, in the order LocationCallBack
					// declares.
					myLocationCallBack.locationSuccess(mLocClient,
							location.getLongitude(), location.getLatitude(),
							location.getCityCode(), location.getCity(),
							location.getAddrStr());
					Log.e("mLocClient",
							"Longitude==" + location.getLongitude()
									+ "----Latitude==" + location.getLatitude());
				}  else {
					myLocationCallBack.locationFailure(mLocClient);
				}
			}
			mLocClient.stop();
		}
	}
}
