package com.almefen.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 本地保存的用户数据(SharedPreferences): 登录信息, 当前车辆, 地址, 城市商区, 保养图标等.
 * 未保存过的登录信息读出为 null.
 */
public class DataConfig {

	private SharedPreferences sp;

	public DataConfig(Context context) {
		sp = context.getSharedPreferences("almefen_config", Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUserToken() {
		return sp.getString("userToken", null);
	}

	public void saveUserToken(String token) {
		put("userToken", token);
	}

	public String getCustId() {
		return sp.getString("custId", null);
	}

	public void saveCustId(String custId) {
		put("custId", custId);
	}

	public String getCustName() {
		return sp.getString("custName", null);
	}

	public void setCustName(String custName) {
		put("custName", custName);
	}

	public String getUserImg() {
		return sp.getString("userImg", null);
	}

	public void saveUserImg(String userImg) {
		put("userImg", userImg);
	}

	/** 当前选中的车辆(JSON); 没有选过车时为空串 */
	public String getCustomerCar() {
		return sp.getString("customerCar", "");
	}

	public void saveCustomerCar(JSONObject car) {
		put("customerCar", car == null ? null : car.toString());
	}

	public void saveCarNameUpkeep(String carName) {
		put("carNameUpkeep", carName);
	}

	/** 默认地址(JSON) */
	public String getAddr() {
		return sp.getString("addr", null);
	}

	public void saveAddr(String addr) {
		put("addr", addr);
	}

	/** 当前城市的商区列表(JSON 数组) */
	public String getCityArea() {
		return sp.getString("cityArea", null);
	}

	public void setCityArea(String cityArea) {
		put("cityArea", cityArea);
	}

	/** 新建地址时选中的省市区(JSON) */
	public String getCityAddr() {
		return sp.getString("cityAddr", null);
	}

	public void setCityAddr(String cityAddr) {
		put("cityAddr", cityAddr);
	}

	/** 保养项目图标(JSON, MA_SID -> 图片资源) */
	public String getKeepupImg() {
		return sp.getString("keepupImg", null);
	}

	public void setKeepupImg(JSONObject keepupImg) {
		put("keepupImg", keepupImg.toString());
	}

	public boolean isHideTip() {
		return sp.getBoolean("hideTip", false);
	}

	public void hideTip(boolean hide) {
		sp.edit().putBoolean("hideTip", hide).commit();
	}

	// Weex 一代
	public boolean getIsFirst() {
		return sp.getBoolean("isFirst", true);
	}

	public void setIsFirst(boolean isFirst) {
		sp.edit().putBoolean("isFirst", isFirst).commit();
	}

	public String getADInfo() {
		return sp.getString("adInfo", "{}");
	}

	public void setADInfo(String adInfo) {
		put("adInfo", adInfo);
	}

	public String getPushMessage() {
		return sp.getString("pushMessage", "");
	}

	public void setPushMessage(String pushMessage) {
		put("pushMessage", pushMessage);
	}

	public String getJsVersion() {
		return sp.getString("jsVersion", "");
	}

	public void saveJsVersion(String jsVersion) {
		put("jsVersion", jsVersion);
	}

	public String getLastCity() {
		return sp.getString("lastCity", "");
	}

	public void setLastCity(String lastCity) {
		put("lastCity", lastCity);
	}
}
