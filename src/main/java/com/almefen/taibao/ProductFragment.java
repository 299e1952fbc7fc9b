/*
 * Shows the detail of one maintenance package selection and its price breakdown. On creation it
 * reads the selection ids from the fragment arguments and binds the layout views. It then sends
 * one SOAP request to tbyBuMultItemDtl_v3 with those ids and the stored customer id and token. The
 * success listener splits each returned package's BOMS into labour ("man-hour"), accessory
 * ("car-acces") and other items, sums labour and accessory prices, subtracts them from each
 * package's totals, and feeds a trimmed copy to the list adapter. The untouched server list goes
 * to the hosting TaiMetrchantDetails activity, and getComboList also hands it out.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.ComboReplaceAdapter;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.tai.adapter.UpkeepListTaiAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment implements View.OnClickListener{
	
	private int position = 0 ;
	
	private UpkeepListTaiAdapter upkeepListTaiAdapter;
	
	private ComboReplaceAdapter CRAdapter;
	
	/**弹出选件窗体*/
    private PopupWindow myChoicePopupWindow;
	/**
	 * Set in onAttach from AbSoapUtil.getInstance, so it is null before the fragment is attached.
	 */
	AbSoapUtil mAbSoapUtil = null; 
	private Activity mActivity = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		mAbSoapUtil = AbSoapUtil.getInstance(activity);
		// The host activity must be a TaiMetrchantDetails; any other host throws
		// ClassCastException here.
		merf = (TaiMetrchantDetails) mActivity ;
	}
	
	/*弹出选配得套餐值*/
	Float		mhPriceSelect = 0.0f;	

	/**工时总价钱*/
	Float 		m_MhPriceTotal = 0.0f;
	
	/**工时原价总钱*/
	Float 		m_MhVstPriceTotal = 0.0f;
	
	/** 一口价*/
	Float 		m_FzPre = 0.0f;  
	
	/** 原价*/
	Float 		m_FzVist = 0.0f;
	
	/**
	 * Names of the priced accessories from the last load, joined with no separator.
	 */
	private String mAllaccessory ="";
	
	/**
	 * Builds a new array of new objects holding every key of each source object except sKey.
	 * Values are put as they are, so nested arrays and objects are shared with the source. A null
	 * source gives null and an empty one an empty array; for example, [{A:1,BOMS:[...]}] with sKey
	 * "BOMS" gives [{A:1}].
	 */
	private JSONArray	copyJaExSpecKey(JSONArray jsSrc , String sKey) throws JSONException
	{
		JSONArray		ja ;
	 
		ja = new JSONArray();
		if(jsSrc == null)
		{
			ja = null;
		}
		else
		{	 
			for (int i = 0; i < jsSrc.length(); i++) {
				JSONObject json = jsSrc.getJSONObject(i);		//大套餐对象 
				JSONObject js = new JSONObject();		//新的大套餐对象
				Iterator<String> it = json.keys();		//大套餐KEY
				while(it.hasNext()){
					String key = it.next();				//key值							
					Object temp= json.get(key);			// value
					if(!key.equals(sKey)){
						js.put(key, temp);
					}
				}		
				ja.put(js);
			}
		}
		
		return ja;
	}
	
	
	/**
	 * Returns a new array of the elements whose TYPE_UUID is not "man-hour"; the element objects
	 * are the source's own, not copies. Every element needs TYPE_UUID, or getString throws
	 * JSONException, and a null source gives null.
	 */
	private JSONArray	copyJaExManHour(JSONArray jsSrc) throws JSONException
	{
		JSONArray		ja ;
		ja = new JSONArray();
		if(jsSrc == null)
		{
			ja = null;
		}
		else
		{			 
			for (int i = 0; i < jsSrc.length(); i++) 
			{
				JSONObject json = jsSrc.getJSONObject(i);	//拿到service对象
				if(!"man-hour".equals(json.getString("TYPE_UUID"))){
					 ja.put(json);
				}			
			}
		}
		return ja;
	}
	
	/**
	 * Same filter as copyJaExManHour but drops "car-acces" items; run on that method's output, it
	 * leaves only items of the other types.
	 */
	private JSONArray	copyJaExCaracces(JSONArray jsSrc) throws JSONException
	{
		JSONArray		ja ;
		ja = new JSONArray();
		if(jsSrc == null)
		{
			ja = null;
		}
		else
		{			 
			for (int i = 0; i < jsSrc.length(); i++) 
			{
				JSONObject json = jsSrc.getJSONObject(i);	//拿到service对象
				if(!"car-acces".equals(json.getString("TYPE_UUID"))){
					 ja.put(json);
				}			
			}
		}
		return ja;
	}
	
	/*一级--保养套餐SID*/
	private String mStrSid ;  
	
	/*车辆TID/CAR_ID*/
	private String mStrCarId; 
	
	/*车辆UUID/CAR_UUID*/
	private String mStrCarUuid;
	
	/*三级--MA----tby_pdu_ma*/
	private String mStrMa;  
	
	/*二级--PDU_SID*/
	private String PDU_SID;
	
	/**保养套餐项列表*/
	private JSONArray	m_ComboList			;
	
	/**保养套餐项列表*/
	private JSONArray	m_NewComboList			;
	
	/**大保养套餐项列表裁减*/
	private JSONArray	m_ComboListTrim		;
	
	private String		strPduSid			;

	
	private ImageView arrow_right ;
	
	private MyListView lv_combo_list;
	
	private Dialog dialogInfo;
	
	private DataConfig dConfig;
	
	View view;
	
	/**主项工时总计*/
	private TextView 	tvMainHourTotal;
	
	private TextView tvMainHourTotalVst;
	
	 /**附件*/
 	private LinearLayout car_acces_ll;
	
	/**小类名称 ， 价钱*/
	private	TextView 		accessory_tv ;
	
	private	TextView 		car_acces_total;
	private	TextView 		car_acces_total_vst;
	
	JSONArray mReturnData;
	
	private LinearLayout main_hour_ll;
	private TaiMetrchantDetails merf;
	
	LinearLayout title_ll ;
	
	JSONObject comboOldData;
	JSONArray comboOldDataInner;
	ListView lvComboList;
	
	
	/**
	 * Sends the selection ids and the customer id and token from DataConfig as one JSON string in
	 * arg1, with the service name in arg0. The listener does all the work, so dConfig, dialogInfo
	 * and every view it touches must already be set. The return value is the m_ComboList field as
	 * it stands when call returns.
	 */
	private JSONArray getcomboList()
	{   
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("SID", mStrSid);
			parameters.put("CUST_ID", dConfig.getCustId());
			parameters.put("TOKEN", dConfig.getUserToken());
			parameters.put("CAR_ID", mStrCarId);
			parameters.put("CAR_UUID", mStrCarUuid);
			parameters.put("MA", mStrMa); //三级ma
			parameters.put("PDU_SID", PDU_SID); //二级PDU_SID
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
	    
	    AbSoapParams params = new AbSoapParams();
		
		params.put("arg0", "tbyBuMultItemDtl_v3");
		
		params.put("arg1",parameters.toString());
		mAbSoapUtil.setDotNet(false);
	   
		Log.e("arg1+++++tbyBuMultItemDtl_v3++++++",parameters.toString()); 
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {

			@Override
		
			public void onSuccess(int statusCode, String content) {
				
				Log.e("returnData+++++++++++++++", content);
				
				JSONObject returnInfo;
				
				try {
					returnInfo = new JSONObject(content);
				
				if(returnInfo.getInt("code")==0){		
					dialogInfo.dismiss();
					JSONObject details = returnInfo.getJSONObject("details");
					// m_ComboList keeps the server objects unchanged, because every edit below
					// goes to m_NewComboList, whose objects are fresh copies without BOMS.
					m_ComboList = details.getJSONArray("MA");
					m_NewComboList = copyJaExSpecKey(m_ComboList, "BOMS");
					Float mhPre;		//工时一口价总金额
					Float mhVst;		//工时原始总金额
					Float fzPre;		//附属一口价总金额
					Float fzVst;		//附属原始总金额
					
					JSONArray       n_ComboList     =new JSONArray();
					JSONArray       n_ComboListAcces=new JSONArray();
					StringBuilder com = new StringBuilder();;//附属套餐
					// The totals over all packages start again from zero on each load.
					m_MhPriceTotal = 0.0f;
					m_MhVstPriceTotal = 0.0f;
					m_FzPre = 0.0f;
					m_FzVist = 0.0f;
					for (int i = 0 ;  i < m_ComboList.length() ; i++) {
						
						JSONObject jsobj=m_ComboList.getJSONObject(i);
						JSONArray boms = jsobj.getJSONArray("BOMS");//所有BOM项
						
						// Each package is filtered in two steps, labour and then accessories. The
						// result replaces BOMS in the copy, so the adapter sees only the other
						// items.
						n_ComboList     = copyJaExManHour(boms);//去除工时，剩下用品及附加服务
						n_ComboListAcces= copyJaExCaracces(n_ComboList); //去除附件
						JSONObject newjsobMa = m_NewComboList.getJSONObject(i); //大套餐
						m_NewComboList.getJSONObject(i).put("BOMS", n_ComboListAcces); //大套餐里面
						
						// Per-package sums start from zero for each package; the field totals keep
						// running across packages.
						mhPre = 0.0f;
						mhVst = 0.0f;
						fzPre = 0.0f;
						fzVst = 0.0f;
						for (int j = 0 ; j < boms.length() ;j++)
						{
							JSONObject jsBoms = boms.getJSONObject(j);
							String strTypeUuid = boms.getJSONObject(j).getString("TYPE_UUID");//类型
							// Only the PREPAT_PRICE emptiness is checked; an empty or non-numeric
							// VISIT_PRICE counts as 0, as does a missing one.
							if(("man-hour".equals(strTypeUuid)) && !"".equals(boms.getJSONObject(j).getString("PREPAT_PRICE"))) 
							{
								 mhPre += Float.parseFloat(boms.getJSONObject(j).getString("PREPAT_PRICE"));
								 mhVst += (float) boms.getJSONObject(j).optDouble("VISIT_PRICE", 0);
								 // These four running totals are fields, not locals; they are
								 // reset before the loop, so a second call to getcomboList
								 // replaces the first result.
								 m_MhPriceTotal   += Float.parseFloat(boms.getJSONObject(j).getString("PREPAT_PRICE"));
								 m_MhVstPriceTotal   += (float) boms.getJSONObject(j).optDouble("VISIT_PRICE", 0);
							}
							// com lives for the whole load, so mAllaccessory ends up naming every
							// priced accessory of every package.
							if(("car-acces").equals(strTypeUuid)  && !"".equals(boms.getJSONObject(j).getString("PREPAT_PRICE")))
							{
								mAllaccessory  = com.append(boms.getJSONObject(j).getString("BOM_NAME")).toString();
								fzPre    += Float.parseFloat(boms.getJSONObject(j).getString("PREPAT_PRICE"));//点名取其非空价钱
								fzVst    += (float) boms.getJSONObject(j).optDouble("VISIT_PRICE", 0);
								/*取总共的价钱*/
								m_FzPre += Float.parseFloat(boms.getJSONObject(j).getString("PREPAT_PRICE"));
								m_FzVist += (float) boms.getJSONObject(j).optDouble("VISIT_PRICE", 0);
							}	
						}
						//一口价--不含工时和附属品总价钱
						Float		maPrePrice;
						//原价---
						Float       maVstPrice;
						// Displayed package prices exclude labour and accessories: PREPAY_TOTAL
						// "500" with a labour item at 100 and an accessory at 50 gives 350. Both
						// totals must be numeric strings, since Float.parseFloat throws
						// NumberFormatException otherwise, and the JSONException catch does not
						// take that.
						maPrePrice = Float.parseFloat(newjsobMa.getString("PREPAY_TOTAL")) - mhPre - fzPre;
						maVstPrice = Float.parseFloat(newjsobMa.getString("VSTPRC_TOTAL")) - mhVst - fzVst;
						newjsobMa.put("PREPAY_TOTAL", maPrePrice);
						newjsobMa.put("VSTPRC_TOTAL", maVstPrice);
					}

					Log.d("assist++++===", mAllaccessory);
					Log.d("保养套餐列表;++++==+", m_ComboList.toString());
					
					main_hour_ll.setVisibility(View.VISIBLE);	
					//附加套餐
					// 附加套餐清单
					car_acces_ll.setVisibility(View.GONE);
					 // The arrow needs both accessory totals above zero, while the totals text
					 // below needs a name and either total non-zero. An original price of 30 with
					 // a one-price of 0 therefore shows prices but no arrow.
					 if(m_FzPre>0&&m_FzVist>0)
					 {
						 arrow_right.setVisibility(View.VISIBLE);
						 accessory_tv.setText("（"+mAllaccessory+"）"); 
					 }
					 else
					 {
						 arrow_right.setVisibility(View.GONE);
						 accessory_tv.setText(""); 
					 } 
					 
					if(!StringUtils.isEmpty(mAllaccessory)&&(m_FzPre != 0 || m_FzVist  != 0)){
						car_acces_total.setText("￥"+Utils.subZeroAndDot(String.valueOf(m_FzPre))); 
						car_acces_total_vst.setText("￥"+Utils.subZeroAndDot(String.valueOf(m_FzVist)));
					}
					else{
						car_acces_total.setText("￥0"); 
						car_acces_total_vst.setText("￥0");
					}
					// The labour row always reads as free, with the summed original labour price
					// beside it struck through.
					tvMainHourTotal.setText("免费");
					tvMainHourTotalVst.setText("￥"+Utils.subZeroAndDot(String.valueOf(m_MhVstPriceTotal)));
					// setFlags replaces every paint flag with these two, so strike-through and
					// anti-aliasing end up as the only flags set.
					tvMainHourTotalVst.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线   
					car_acces_total_vst.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线   
					
					//保养套餐列表适配器实例
					upkeepListTaiAdapter = new UpkeepListTaiAdapter(mActivity);
					// The adapter gets the trimmed copy, and the list height is recomputed only
					// after the adapter holds the new rows.
					upkeepListTaiAdapter.setMaid(mStrMa);
					upkeepListTaiAdapter.setDatas(m_NewComboList);
					lv_combo_list.setAdapter(upkeepListTaiAdapter);
					Utils.setListViewHeightBasedOnChildren(lv_combo_list);
					
					// The host is reset first, then receives the full server list as a JSON
					// string, still with BOMS and the server's own totals.
					merf.resetTotal();
					merf.TransferInfo(m_ComboList.toString());
				}else{
					// A non-zero code shows the raw response text as the toast.
					dialogInfo.dismiss();
					AbToastUtil.showToast(mActivity, content);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			

			@Override
            public void onFailure(int statusCode, String content, Throwable error) {
				dialogInfo.dismiss(); 
				AbToastUtil.showToast(mActivity, content);
            }
			
			@Override
            public void onStart() { 
				// The loading dialog is shown when the request starts; success, failure and finish
				// each dismiss it.
				dialogInfo.show(); 
            }
			
			
			@Override
            public void onFinish() { 
				dialogInfo.dismiss(); 
            } 
		});   
		return m_ComboList;
	}
	
	
	/**
	 * Receives the package list as a JSON string.
	 */
	public 	interface Callback{
		void getString(   String  content);
	}
	
	
	/**
	 * Passes the server's package list, as text, to callback. m_ComboList is null until a load
	 * succeeds, so an earlier call throws NullPointerException.
	 */
	public void getComboList(Callback callback)
	{
	    callback.getString(m_ComboList.toString()); 
	}
	
	/**
	 * Returns its argument unchanged; the parameter hides the field of the same name, so the field
	 * is neither read nor set.
	 */
	public JSONArray saveData(JSONArray m_ComboList)
	{
		return m_ComboList;
	}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			System.out.println("AAAAAAAAAA____onCreate");
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			System.out.println("AAAAAAAAAA____onCreateView");
			
			// Arguments must be set, since getArguments gives null otherwise and the first
			// getString fails. A missing key leaves its id field null.
			Bundle bl = getArguments();
			mStrSid = bl.getString("SID");//一级页面的sid 
			PDU_SID         = bl.getString("PDU_SID");//二级页面的PDU_SID
			mStrMa          = bl.getString("mTby_pdu_ma");//三级页面的MA
			mStrCarId       = bl.getString("mStrCarId");//车辆ID
			mStrCarUuid       = bl.getString("mStrCarUuid");//车辆UUID
			
			// Inflate the layout for this fragment
			view = inflater.inflate( R.layout.activity_taibao_keepup_detail, container,false);
			
		
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			System.out.println("AAAAAAAAAA____onActivityCreated");
			
			// Loading starts only at the end of this method, after the dialog, config and views
			// exist, because the listener uses all of them.
			dialogInfo = DialogUtil.showLoadingDialog(mActivity);
			dConfig = new DataConfig(mActivity);
			
			/**选择大套餐*/
		    arrow_right = (ImageView)view.findViewById(R.id.arrow_right);
			
			/**套餐列表*/
			lv_combo_list = (MyListView) view.findViewById(R.id.lv_combo_list);
			
			title_ll =(LinearLayout) view.findViewById(R.id.title_ll);

			tvMainHourTotal = (TextView) view.findViewById(R.id.main_hour_total);
			
			tvMainHourTotalVst = (TextView) view.findViewById(R.id.main_hour_total_vst);
			
			main_hour_ll = (LinearLayout) view.findViewById(R.id.main_hour_ll);
			
			car_acces_ll = (LinearLayout) view .findViewById(R.id.car_acces_ll);
			// Clicks on the accessory row go to this fragment's onClick.
			car_acces_ll.setOnClickListener(this);	
			
			
			dialogInfo = DialogUtil.showLoadingDialog(mActivity);
			//小类名称 ， 价钱
			accessory_tv=(TextView) view.findViewById(R.id.accessory_tv);
			car_acces_total=(TextView) view.findViewById(R.id.car_acces_total);//一口价钱
			car_acces_total_vst= (TextView) view.findViewById(R.id.car_acces_total_vst); //原价
			
			//加载数据
			getcomboList();

		} 
		
		/**
		 * The lifecycle methods from here on call the superclass and only log.
		 */
		@Override
		public void onStart() {
			super.onStart();
			System.out.println("AAAAAAAAAA____onStart");
		}

		@Override
		public void onResume() {
			super.onResume();
			System.out.println("AAAAAAAAAA____onResume");
		}

		@Override
		public void onPause() {
			super.onPause();
			System.out.println("AAAAAAAAAA____onPause");
		}

		@Override
		public void onStop() {
			super.onStop();
			System.out.println("AAAAAAAAAA____onStop");
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			System.out.println("AAAAAAAAAA____onDestroyView");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			
			System.out.println("AAAAAAAAAA____onDestroy");
		}

		@Override
		public void onDetach() {
			super.onDetach();
			System.out.println("AAAAAAAAAA____onDetach");
		}

		@Override
		public void onClick(View v) {
			
		}

}
