/*
 * Immutable holder of three place names given once to the constructor; toString joins them in
 * order with nothing between, e.g. ("A", "B", "C") gives "ABC".
 */
package com.almefen.util;

/** 省, 市, 区 */
public class paramss {

	private String province;
	private String city;
	private String country;

	public paramss(String province, String city, String country) {
		this.province = province;
		this.city = city;
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public String toString() {
		return province + city + country;
	}
}
