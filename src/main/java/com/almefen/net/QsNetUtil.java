/*
 * Builds JSON request bodies for the backend web service and sends them over SOAP. Each builder
 * makes a fresh DataConfig to read the stored customer id and token. It adds the fields for its
 * operation and returns the object's toString. If org.json throws a JSONException, every builder
 * prints the stack trace and returns an empty string. requestDate then sends a body string as the
 * second argument, next to the interface name, to the service's single "call" operation.
 */
package com.almefen.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: QsNetUtil
 * @Description: 这个类集合了网络请求里面的参数,只要发送请求,都可以在这个中找到其对应的参数
 */
public class QsNetUtil {
	/**
	 * 这个是网络请求对应的TAG
	 */
	public static String LOG_REQUEST = "REQUEST_CONTENT";
	public static String LOG_RESPONSE = "RESPONSE";
	
	
	/**
	 * Sends one request: portName picks the backend interface and param is a body string from one
	 * of the builders below. The reply is not returned here; it arrives asynchronously through the
	 * AbSoapListener passed in.
	 */
	public static void requestDate(Context con, String portName, String param,
			AbSoapListener abs) {

		AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(con);
		// 请求参数中带有TOKEN,只记录接口名
		Log.e(LOG_REQUEST, String.valueOf(portName));

		// 1.构造请求参数
		AbSoapParams params = new AbSoapParams();
		// 2.若传的参数是String类型的set(String key,String value)
		params.put("arg0", portName);
		// The SOAP operation takes two positional arguments, so the interface name and the JSON
		// body travel as arg0 and arg1.
		params.put("arg1", param);
		
		// 3.设置为非.net WebService
		mAbSoapUtil.setDotNet(false);
		// 4.调用WebService(动态调用方法名和参数)
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				abs);

	}
	
	/**
	 * 
	 * @Title: addAddrBody
	 * @Description: 添加用户常用地址
	 * @param @param context
	 * @param @param isOptype
	 * @param @param addr_name
	 * @param @param provinceCityAreaId
	 * @param @param ADDRDETIAL
	 * @param @param PROVINCE
	 * @param @param CITY
	 * @param @param COUNTY
	 * @param @param CONTACT_NAME
	 * @param @param CONTACT_TEL
	 * @param @param CONTACT_SEX
	 * @return String
	 */
	public static String addAddrBody(Context context, Boolean isOptype,
			String addr_name, String provinceCityAreaId, String ADDRDETIAL,
			String pROVINCE, String cITY, String cOUNTY, String cONTACT_NAME,
			String cONTACT_TEL, String cONTACT_SEX) {

		DataConfig dataConfig = new DataConfig(context);
		try {
			// provinceCityAreaId must be JSON text; if it cannot be parsed the JSONException skips
			// to the catch and the method returns "". Codes missing from the parsed object are
			// sent as empty strings.
			JSONObject provinceCityAreaIdobj = new JSONObject(provinceCityAreaId);
			JSONObject jsobj = new JSONObject();
			jsobj.put("PROVINCE_CODE", provinceCityAreaIdobj.optString("PROVINCE_CODE",""));
			jsobj.put("CITY_CODE", provinceCityAreaIdobj.optString("CITY_CODE",""));
			jsobj.put("COUNTY_CODE", provinceCityAreaIdobj.optString("COUNTY_CODE",""));
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			
			// 没有传过来的定位信息
			jsobj.put("ADDR_GPS", "");
			jsobj.put("ADDR_NAME", addr_name);
			// isOptype is a boxed Boolean and is unboxed here, so it must not be null; true sends
			// "update" and false sends "add".
			if(isOptype)jsobj.put("OPT_TYPE", QsNetConstants.OPT_TYPE_MODIFY);
			else jsobj.put("OPT_TYPE", QsNetConstants.OPT_TYPE_ADD);
			
			jsobj.put("ADDR_TYPE", "comm");
			jsobj.put("ADDR_DTL", ADDRDETIAL);
			jsobj.put("PROVINCE", pROVINCE);
			jsobj.put("CITY", cITY);
			jsobj.put("COUNTY", cOUNTY);
			jsobj.put("CONTACT_NAME", cONTACT_NAME);
			jsobj.put("CONTACT_TEL", cONTACT_TEL);
			jsobj.put("CONTACT_SEX", cONTACT_SEX);
			return jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		// Reached only when a JSONException was thrown above.
		return "";
	}

	public static String changeAddr(Context context, String ADDR_NAME, String ADDRDETIAL,
			String pROVINCE, String cITY, String cOUNTY, String cONTACT_NAME,
			String cONTACT_TEL, String cONTACT_SEX) {


		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			// Same value as QsNetConstants.OPT_TYPE_MODIFY, written as a literal.
			jsobj.put("OPT_TYPE", "update");
			// ADDR_NAME is put again further down; the later put replaces this empty value with
			// the caller's name.
			jsobj.put("ADDR_NAME", "");
			jsobj.put("ADDR_GPS","");
			jsobj.put("ADDR_TYPE", "comm");
			jsobj.put("ADDR_DTL", ADDRDETIAL);
			jsobj.put("PROVINCE", pROVINCE);
			jsobj.put("CITY", cITY);
			jsobj.put("COUNTY", cOUNTY);
			jsobj.put("ADDR_NAME", ADDR_NAME);
			jsobj.put("CONTACT_NAME", cONTACT_NAME);
			jsobj.put("CONTACT_TEL", cONTACT_TEL);
			jsobj.put("CONTACT_SEX", cONTACT_SEX);
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}

	/**
	 * @Title: deleteAddr
	 * @Description: 删除用户常用地址
	 */
	public static String deleteAddr(Context context, String ADDR_NAME) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			// Same value as QsNetConstants.OPT_TYPE_REMOVE. Only ADDR_NAME carries a real value;
			// every other address field is blank.
			jsobj.put("OPT_TYPE", "delete");
			jsobj.put("ADDR_NAME", "");
			jsobj.put("ADDR_GPS","");
			jsobj.put("ADDR_TYPE", "comm");
			jsobj.put("ADDR_DTL", "");
			jsobj.put("PROVINCE", "");
			jsobj.put("CITY", "");
			jsobj.put("COUNTY", "");
			jsobj.put("ADDR_NAME", ADDR_NAME);
			jsobj.put("CONTACT_NAME", "");
			jsobj.put("CONTACT_TEL","");
			jsobj.put("CONTACT_SEX", "");
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}

	/**
	 * 用户常用地址列表请求参数,未登录时CUST_ID和TOKEN为空
	 * 
	 * @Title: listAddrBody
	 */
	public static String listAddrBody(Context context) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			// Only the customer id is tested for null; when it is present the token is sent as
			// stored, even if that is null.
			if (dataConfig.getCustId() == null) {
				jsobj.put("CUST_ID", "");
				jsobj.put("TOKEN", "");
			} else {
				jsobj.put("CUST_ID", dataConfig.getCustId());
				jsobj.put("TOKEN", dataConfig.getUserToken());
			}
			// The device string and the fixed platform type go with every list request, logged in
			// or not.
			jsobj.put("IMEI", Utils.getDeviceMsg(context));
			jsobj.put("TYPE", "android");
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}

	/**
	 * 保存用户名称,未登录时只提交空的CUST_ID和TOKEN
	 * 
	 * @Title: saveCustNameBody
	 */
	public static String saveCustNameBody(Context context, String userName) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			// CUST_NAME is added only in the logged-in branch, so without a stored customer id
			// userName is dropped and the body holds just the two empty fields.
			if (dataConfig.getCustId() == null) {
				jsobj.put("CUST_ID", "");
				jsobj.put("TOKEN", "");
			} else {
				jsobj.put("CUST_ID", dataConfig.getCustId());
				jsobj.put("TOKEN", dataConfig.getUserToken());
				jsobj.put("CUST_NAME", userName);
			}
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}

	/**
	 * 当前选中车辆的请求参数,未登录时返回空串
	 * 
	 * @Title: getTaiCarList
	 */
	public static String getTaiCarList(Context context) {
		DataConfig dataConfig = new DataConfig(context);
		JSONObject mSelctedCar = null;
		try {
			// The stored selected car is parsed first; if parsing fails mSelctedCar stays null and
			// CAR_ID is later sent as "".
			mSelctedCar = new JSONObject(dataConfig.getCustomerCar());
		} catch (JSONException e) {e.printStackTrace();}
		try {
			// Both the customer id and the token must be stored; otherwise no body is built and ""
			// is returned.
			if (dataConfig.getCustId() != null && dataConfig.getUserToken() != null) {
				JSONObject jsobj = new JSONObject();
				jsobj.put("CUST_ID", dataConfig.getCustId());
				jsobj.put("TOKEN", dataConfig.getUserToken());
				if (mSelctedCar == null) {
					jsobj.put("CAR_ID", "");
				} else {
					// optString yields "" when the stored car has no CAR_ID key.
					jsobj.put("CAR_ID", mSelctedCar.optString("CAR_ID"));
				}
				return jsobj.toString();
			}
		} catch (JSONException e) {e.printStackTrace();}
		return "";
	}

	/**
	 * 取送车订单
	 * 
	 * @Title: orderpickup
	 * @param @param context
	 * @param @param baseDatas
	 * @param @param cust_name
	 * @param @param tel
	 * @param @param book_addr
	 * @param @param book_time
	 * @param @param memo
	 * @return String
	 */
	public static String orderpickup(Context context, Bundle baseDatas,
			String cust_name, String tel, String book_addr, String book_time,
			String memo) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			jsobj.put("CUST_NAME", dataConfig.getCustId());
			jsobj.put("BOOK_TIME", book_time);
			jsobj.put("MEMO", memo);
			jsobj.put("BOOK_ADDR", book_addr);
			jsobj.put("TEL", tel);
			jsobj.put("CITY", "210");// city
			jsobj.put("CONTACT_NAME", cust_name);
			jsobj.put("TASK_HEAD", "AI");
			// Bundle.getString returns null for an absent key, and org.json's put with a null
			// value removes the name, so a missing Bundle entry leaves that field out of the body
			// rather than sending null.
			jsobj.put("PROV_SID", baseDatas.getString("PROV_SID"));
			jsobj.put("PDU_UUID", baseDatas.getString("mStrPduSid"));
			jsobj.put("CAR_TYPE", baseDatas.getString("mStrCarType"));
			jsobj.put("CAR_UUID", baseDatas.getString("mStrCarUuid"));
			jsobj.put("CAR_ID", baseDatas.getString("mStrCarId"));
			jsobj.put("CAR_YEAR", baseDatas.getString("mStrCarYear"));
			jsobj.put("CAR_MONTH", baseDatas.getString("mStrCarMonth"));
			// SRV_TYPE, NEED_DELIVER, ORDER_FEE, the coupon fields and VALID_BS are fixed values,
			// not taken from the parameters.
			jsobj.put("SRV_TYPE", "85");
			jsobj.put("NEED_DELIVER", "1");
			jsobj.put("ORDER_FEE", "100");
			jsobj.put("COUPON_ID", "");
			jsobj.put("COUPON_FEE", "");
			jsobj.put("VALID_BS", "162");

			string = jsobj.toString();

		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}

	/**
	 * 获取推荐的一列表
	 * 
	 * @Title: orderEmpListInfoBody
	 */
	public static String orderEmpListInfoBody(Context context, String task) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			// task is sent unchanged as TASK_ID.
			jsobj.put("TASK_ID", task);
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}

		return string;
	}
	
	/**
	 * 获取保养记录
	 * 
	 * @Title: upkeepRecordBody
	 */
	public static String upkeepRecordBody(Context context, String carUuid) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			// Selects the car whose records are requested; the caller supplies its uuid.
			jsobj.put("CAR_UUID", carUuid);
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}

		return string;
	}

	/**
	 * 确认推荐的列表
	 * 
	 * @Title: ConfrimEmpListInfoBody
	 */
	public static String ConfrimEmpListInfoBody(Context context, String task,
			String pdu_list, String repair_list) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			jsobj.put("TASK_ID", task);
			// Both lists are put as plain strings, so they are sent as quoted text; for example
			// pdu_list "[1,2]" appears as "PDU_LIST":"[1,2]" rather than as a nested JSON array.
			jsobj.put("PDU_LIST", pdu_list);
			jsobj.put("REPAIR_LIST", repair_list);

			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}
	
	
	/**
	 * 车辆检测预警请求参数
	 * 
	 * @Title: customerCarCheckWarned
	 * @param @param context
	 * @param @param task_id
	 * @param @return
	 * @return String
	 */
	public static String customerCarCheckWarned(Context context,
			String task_id) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			// task_id is sent unchanged as TASK_ID.
			jsobj.put("TASK_ID", task_id);
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}
	
	/**
	 * 网点查询请求参数
	 * 
	 * @Title: stationParmers
	 * @param @param context
	 * @param @param taskId
	 * @param @param sid
	 * @param @param day
	 * @param @return
	 * @return String
	 */
	public static String stationParmers(Context context, String taskId,
			String sid, String day) {
		
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("CUST_ID", dataConfig.getCustId());
			jsonParam.put("TOKEN", dataConfig.getUserToken());
			jsonParam.put("TASK_ID",taskId);
			// sid is sent as PROV_SID and day as DAY, both passed through unchanged.
			jsonParam.put("PROV_SID",sid);
			jsonParam.put("DAY", day);
			string = jsonParam.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}

	/**
	 * 发表看法
	 * 
	 * @Title: orderEmpReview
	 * @param @param context
	 * @param @param task_id
	 * @param @param point
	 * @param @param review
	 * @param @return
	 * @return String
	 */
	public static String orderEmpReview(Context context, String task_id,
			boolean point, String review) {
		DataConfig dataConfig = new DataConfig(context);
		String string = "";
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("CUST_ID", dataConfig.getCustId());
			jsobj.put("TOKEN", dataConfig.getUserToken());
			jsobj.put("TASK_ID", task_id);
			jsobj.put("REVIEW", review);
			// The boolean is turned into text: true sends "yes" and false sends "no".
			jsobj.put("POINT", point?"yes":"no");
			string = jsobj.toString();
		} catch (JSONException e) {e.printStackTrace();}
		return string;
	}
}
