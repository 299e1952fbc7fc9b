/*
 * Static fields hold the current order's ids and service flags so that several screens can share
 * them. cleanOrderMsg sets each string to "" and srvType to 0, and leaves jianCeItem as it is.
 */
package com.almefen.myOrders;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderMsg {

	public static String taskId;// 子订单ID
	public static int srvType;// 是否是自助服务
	public static String sid;// 服务ID
	public static String homeSrv;// 服务类型(上门取车),no不需要 yes需要
	public static String dlv_srv;
	public static String mBookCode;// 下单Id
	public static String prov_sid;
	public static String car_id;
	
	public static ArrayList<JSONObject> jianCeItem = new ArrayList<JSONObject>();//检测信息

	public static void cleanOrderMsg() {
		taskId = "";
		srvType = 0;
		sid = "";
		homeSrv = "";
		dlv_srv = "";
		mBookCode = "";
		prov_sid = "";
		car_id="";
	}
}
