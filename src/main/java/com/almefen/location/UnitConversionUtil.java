/*
 * Formats a distance in metres to one decimal place: values under 1000 as "m", others divided into
 * "km". For example, 1534 gives "1.5km" and 0.4 gives ".4m".
 */
package com.almefen.location;

import java.text.DecimalFormat;

public class UnitConversionUtil {
	public static String formatDistance(double size) {
		long m = 1000;
		DecimalFormat df = new DecimalFormat(".0");
		if (size < m){
			return new StringBuilder(df.format(size)).append("m").toString();
		} else {
			return new StringBuilder(df.format(size / m)).append("km").toString();
				
		}
			
	}

}
