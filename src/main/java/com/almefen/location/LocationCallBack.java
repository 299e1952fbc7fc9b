/*
 * Receives the result of one location request, with the client that produced it.
 */
package com.almefen.location;

import com.baidu.location.LocationClient;

public interface LocationCallBack {
	void locationSuccess(LocationClient mLocClient, double longitude, double latitude, String cityCode, String cityName, String address);
	void locationFailure(LocationClient mLocClient);
}
