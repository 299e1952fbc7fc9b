/*
 * Measures the distance in metres between two latitude/longitude points with Baidu's DistanceUtil
 * and returns it as a metre or kilometre string from UnitConversionUtil.
 */
package com.almefen.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class BaiduDistanceUtil {
	public static String deuceFormatDistance(double myLocationLatitude,
			double myLocationLongitude, double merchantLocationLatitude,
			double merchantLocationLongitude) {

		LatLng p1 = new LatLng(myLocationLatitude, myLocationLongitude);
		LatLng p2 = new LatLng(merchantLocationLatitude, merchantLocationLongitude);
		String distance = UnitConversionUtil.formatDistance(DistanceUtil
				.getDistance(p1, p2));
		return distance;
	}
}
