/*
 * Holds one address record as plain strings: a title, detail text, GPS text, province, city and
 * county names with their codes, contact name, sex and phone, and an address type. The
 * nine-argument constructor fills every field except the title and the three codes, which stay
 * null until their setters run. The getters and setters each read or write one field with no
 * checks. The class is Serializable, and every field it declares is a String.
 */
package com.almefen.net.responseBean;

import java.io.Serializable;

public class ResponseAddress implements Serializable {
	/*
	 * 标题
	 */
	private String ADDR_NAME;

	/*
	 * 详细地址
	 */
	private String ADDR_DTL;
	/*
	 * GPS
	 */
	private String ADDR_GPS;

	/*
	 * 县区
	 */
	private String COUNTY_CODE;
	/*
	 * 县区
	 */
	private String COUNTY;
	/*
	 * 性别
	 */
	private String CONTACT_SEX;
	/*
	 * 联系人
	 */
	private String CONTACT_NAME;
	/*
	 * 省
	 */
	private String PROVINCE_CODE;
	/*
	 * 省
	 */
	private String PROVINCE;
	/*
	 * 电话
	 */
	private String CONTACT_TEL;
	/*
	 * 市
	 */
	private String CITY_CODE;
	/*
	 * 市
	 */
	private String CITY;
	/*
	 * 地址类型
	 */
	private String ADDR_TYPE;

	public String getADDR_DTL() {
		return ADDR_DTL;
	}

	public void setADDR_DTL(String ADDR_DTL) {
		this.ADDR_DTL = ADDR_DTL;
	}

	public String getADDR_GPS() {
		return ADDR_GPS;
	}

	public void setADDR_GPS(String ADDR_GPS) {
		this.ADDR_GPS = ADDR_GPS;
	}

	public String getCONTACT_SEX() {
		return CONTACT_SEX;
	}

	public void setCONTACT_SEX(String CONTACT_SEX) {
		this.CONTACT_SEX = CONTACT_SEX;
	}

	public String getCONTACT_NAME() {
		return CONTACT_NAME;
	}

	public void setCONTACT_NAME(String CONTACT_NAME) {
		this.CONTACT_NAME = CONTACT_NAME;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String PROVINCE) {
		this.PROVINCE = PROVINCE;
	}

	public String getCITY() {
		return CITY;
	}

	public void setCITY(String CITY) {
		this.CITY = CITY;
	}

	public String getCOUNTY() {
		return COUNTY;
	}

	public void setCOUNTY(String COUNTY) {
		this.COUNTY = COUNTY;
	}

	/**
	 * The Id accessors read and write the *_CODE fields, not the name fields, so getPROVINCEId
	 * returns PROVINCE_CODE while getPROVINCE returns the province name.
	 */
	public String getPROVINCEId() {
		return PROVINCE_CODE;
	}

	public void setPROVINCEId(String PROVINCE_CODE) {
		this.PROVINCE_CODE = PROVINCE_CODE;
	}

	public String getCITYId() {
		return CITY_CODE;
	}

	public void setCITYId(String CITY_CODE) {
		this.CITY_CODE = CITY_CODE;
	}

	public String getCOUNTYId() {
		return COUNTY_CODE;
	}

	public void setCOUNTYId(String COUNTY_CODE) {
		this.COUNTY_CODE = COUNTY_CODE;
	}

	public String getCONTACT_TEL() {
		return CONTACT_TEL;
	}

	public void setCONTACT_TEL(String CONTACT_TEL) {
		this.CONTACT_TEL = CONTACT_TEL;
	}

	public String getADDR_TYPE() {
		return ADDR_TYPE;
	}

	public void setADDR_TYPE(String ADDR_TYPE) {
		this.ADDR_TYPE = ADDR_TYPE;
	}

	@Override
	public String toString() {
		// Joins nine fields with no separator, leaving out ADDR_NAME and the three codes; a null
		// field shows as the text null, so with only ADDR_DTL set to A the result is A followed by
		// eight copies of null.
		return ADDR_DTL + ADDR_GPS + COUNTY + CONTACT_SEX + CONTACT_NAME
				+ PROVINCE + CONTACT_TEL + CITY + ADDR_TYPE;
	}

	/**
	 * Every parameter is a String, so arguments given in another order still compile and land in
	 * the wrong fields; the order is detail, GPS, county, sex, name, province, phone, city, type.
	 * No no-argument constructor is declared.
	 */
	public ResponseAddress(String ADDR_DTL, String ADDR_GPS, String COUNTY,
			String CONTACT_SEX, String CONTACT_NAME, String PROVINCE,
			String CONTACT_TEL, String CITY, String ADDR_TYPE) {
		super();
		this.ADDR_DTL = ADDR_DTL;
		this.ADDR_GPS = ADDR_GPS;
		this.COUNTY = COUNTY;
		this.CONTACT_SEX = CONTACT_SEX;
		this.CONTACT_NAME = CONTACT_NAME;
		this.PROVINCE = PROVINCE;
		this.CONTACT_TEL = CONTACT_TEL;
		this.CITY = CITY;
		this.ADDR_TYPE = ADDR_TYPE;
	}

	public String getADDR_NAME() {
		return ADDR_NAME;
	}

	public void setADDR_NAME(String aDDR_NAME) {
		ADDR_NAME = aDDR_NAME;
	}

}
