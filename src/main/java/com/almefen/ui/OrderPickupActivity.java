/*
 * Collects a contact, a booking time and a remark for a task, then submits them as either a
 * home-delivery booking or an in-store booking, chosen by whether the dlv_srv extra equals "yes".
 * onCreate reads the task identifiers and any preset start time from the launching intent, and
 * initView wires up the views. onResume refills the contact from the address saved in DataConfig.
 * The time and contact rows open CalendarSelectTime (request 101) and AddrActivity (request 50),
 * and onActivityResult writes their results back into time, timeFormat and the contact views.
 * Submit checks those fields, builds a JSON body and posts it through QsNetUtil, and the reply
 * reaches listener.
 */
package com.almefen.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.mine.AddrActivity;
import com.almefen.myOrders.CalendarSelectTime;
import com.almefen.net.QsNetUtil;
import com.almefen.net.responseBean.ResponseAddress;
import com.almefen.net.responseBean.Response_appOrderWithHomeDeliveryApply;
import com.almefen.taibao.SubscribeCompleteTaiActivity;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class OrderPickupActivity extends ParentActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Only passed on to the completion screen after a successful booking.
	 */
	private String mBookCode;
	private TextView contact_name,contact_phone,contact_addr,tv_time,tv_timehint;
	private EditText remark;
	private RelativeLayout rl_time,empty_addr_rl;
	private LinearLayout informationlayout;
	
	/**
	 * Each is read from an intent extra, so any of them is null when the extra is absent; time
	 * holds the raw selected time string.
	 */
	private String task_id,dlv_srv,prov_sid,ask_srv,time;
	/**
	 * The normalised "yyyy-MM-dd HH:mm" form of time that is sent to the server; it stays null
	 * until a time parses.
	 */
	private String timeFormat;
	private Button submit;
	private Intent intent;
	private TextView title_middle;//上门预约、到店预约标题
	private View line;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DataConfig dConfig;
	private ResponseAddress responseAddress;
	/**
	 * Created once in initView and reused by every request: shown before a post and dismissed by
	 * the listener callbacks.
	 */
	private Dialog loading;
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pickup);

    		mContext=this;
    		// Kept as a field because initView reads the "value" extra from it after the extras
    		// below are copied out.
    		intent=getIntent();
        	if(intent!=null){
    			mBookCode=intent.getStringExtra("mBookCode");
    			task_id=intent.getStringExtra("TASK_ID");
    			dlv_srv=intent.getStringExtra("dlv_srv");
    			prov_sid=intent.getStringExtra("prov_sid");
    			ask_srv=intent.getStringExtra("ASK_SRV_TIME_START");
    		}      
        
        try {
    		// Seeding time from the preset start means the calendar opens on that time rather than
    		// in first-use mode.
    		time=ask_srv;
    		if(!TextUtils.isEmpty(time)){
    			// Re-formatting with the same pattern normalises the incoming start time, e.g.
    			// "2024-3-5 9:05" parses leniently and becomes "2024-03-05 09:05". A value that
    			// fails to parse leaves timeFormat null, so an in-store booking asks for a time
    			// again before it is submitted.
    			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    			Date dd = format.parse(time);				
    			timeFormat = format.format(dd);
    		}
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
        // Must run after the extras are read, because it branches on dlv_srv and ask_srv.
        initView();
	    // Assigned after initView, and dispatchTouchEvent depends on it.
	    manager=(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
    }
    
    
    private InputMethodManager manager;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch, including one on the remark field itself, first hides the soft keyboard
		// whenever a focused view has a window token.
		if(getCurrentFocus() != null && getCurrentFocus()!=null){
			if(getCurrentFocus().getWindowToken() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Returning super's result keeps normal dispatch to the touched views.
		return super.dispatchTouchEvent(event);
	}
 
    
    private void initView() {
    	dConfig = new DataConfig(this);
    	loading = DialogUtil.showLoadingDialog(this);
    	findViewById(R.id.title_left).setOnClickListener(this);
    	submit=(Button) findViewById(R.id.submit);
    	title_middle=(TextView)findViewById(R.id.title_middle);
    	tv_timehint=(TextView)findViewById(R.id.tv_timehint);
    	tv_time=(TextView)findViewById(R.id.tv_time);
    	contact_name = (TextView)findViewById(R.id.contact_name);
    	contact_phone = (TextView)findViewById(R.id.contact_phone);;
    	contact_addr = (TextView)findViewById(R.id.contact_addr);;
    	remark = (EditText)findViewById(R.id.remark);
    	rl_time=(RelativeLayout)findViewById(R.id.rl_time);
    	empty_addr_rl= (RelativeLayout)findViewById(R.id.empty_addr_rl);
    	informationlayout = (LinearLayout)findViewById(R.id.informationlayout);
    	rl_time.setOnClickListener(this);
    	empty_addr_rl.setOnClickListener(this);
    	submit.setOnClickListener(this);
    	submit.setEnabled(true);
    	line=findViewById(R.id.line);
    	
    	// Both branches set the same hint and only the title differs; when dlv_srv is empty, the
    	// layout's own texts stay.
    	if(!TextUtils.isEmpty(dlv_srv)){
    		if("yes".equals(dlv_srv)){
    			title_middle.setText("上门预约");
    			tv_timehint.setText("预约时间");
    		}else{
    			title_middle.setText("到店预约");
    			tv_timehint.setText("预约时间");
    		}
    	}
    	
    	// Only the presence of "value" is checked. When it is present, the preset time is shown
    	// and the hint reads as an already-set time, so submit's time check passes without opening
    	// the calendar.
    	if(intent.getStringExtra("value")!=null){
			tv_time.setText(ask_srv);
			if("yes".equals(dlv_srv)){
				tv_timehint.setText("上门时间");
    		}else{
    			tv_timehint.setText("到店时间");
    		}}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// onResume runs after onActivityResult, so a non-null saved address replaces a contact
    	// that was just picked from AddrActivity.
    	if(dConfig.getAddr()!=null){    		
    		try {
    			informationlayout.setVisibility(View.VISIBLE);
    			line.setVisibility(View.VISIBLE);
				// Expects string keys name, tel and addr. A missing key throws, and the exception
				// is caught after the layout has already been made visible, so the old text stays
				// shown.
				JSONObject addrJson=new JSONObject(dConfig.getAddr());
	    		String sName=addrJson.getString("name");
				String sTel=addrJson.getString("tel");
				String sAddr=addrJson.getString("addr");
				setContact(sName, sTel, sAddr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}else{
    		// With no saved address the fields are blanked, so submit stops at the choose-contact
    		// toast.
    		contact_name.setText("");
    		contact_phone.setText("");
    		contact_addr.setText("");
    		informationlayout.setVisibility(View.GONE);
    	}

	}
    
    /**设置名字，电话，地址**/
    private void setContact(String name,String phone,String addr){
    	contact_name.setText(name);
    	contact_phone.setText(phone);
    	contact_addr.setText(addr);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;		
		case R.id.rl_time:
			Intent intent1 = new Intent(mContext, CalendarSelectTime.class);
			intent1.putExtra("prov_sid", prov_sid);
			intent1.putExtra("task_id", task_id);
			intent1.putExtra("dlv_srv", dlv_srv);
			// Without a time, the calendar opens in first-use mode with no hour selection;
			// otherwise it gets the current time and shows hours.
			if(TextUtils.isEmpty(time)){
				intent1.putExtra("isShowHour", false);
				intent1.putExtra("isFirst", true);
			}else{
				intent1.putExtra("isShowHour", true);
				intent1.putExtra("isFirst", false);
				intent1.putExtra("time", time);
			}
			// Request code 101 is matched in onActivityResult.
			startActivityForResult(intent1,101);
			break;
		case R.id.empty_addr_rl:
			Intent intent=new Intent(mContext, AddrActivity.class);
			intent.putExtra("CHOOSR_CONTACT", true);
			// Request code 50 is matched in onActivityResult, which reads the chosen
			// ResponseAddress from the "w" extra.
			startActivityForResult(intent, 50);
			break;
		case R.id.submit:
			// Checks run in order (name, time, phone, then address), and the first failure shows
			// its toast and breaks out before any request.
			if(StringUtils.isEmpty(contact_name.getText().toString())){
				AbToastUtil.showToast(this, "请选择联系人");
				break;
			}
			// An in-store booking also needs a parsed timeFormat, because requestBody1 splits it;
			// a home-delivery booking only needs the displayed text.
			if(StringUtils.isEmpty(tv_time.getText().toString()) || (!"yes".equals(dlv_srv) && timeFormat == null)){
				AbToastUtil.showToast(this, "请选择预约时间");
				break;
			}
            if (StringUtils.isEmpty(contact_phone.getText().toString())) {
				AbToastUtil.showToast(this, "请填写电话号码");
				break;
			}
			// The address is required only for home delivery.
			if("yes".equals(dlv_srv)&&StringUtils.isEmpty(contact_addr.getText().toString())){
				AbToastUtil.showToast(this, "请完善地址信息");
				break;
			}	
			loading.show();
			// The two endpoints take different bodies, and both replies go to listener.
			if("yes".equals(dlv_srv)){
				QsNetUtil.requestDate(mContext,"appOrderBookTimeWithHomeDelivery", requestBody(),listener);
			}else{
				QsNetUtil.requestDate(mContext,"appOrderBookTime_v32", requestBody1(),listener);
			}
			break;
		default:
			break;
		}
	}
	
	/**appOrderBookTimeWithHomeDelivery**/
	private String requestBody(){
		JSONObject mJson=new JSONObject();
		try {
			// A fresh DataConfig is created for each read of the token and customer id.
			mJson.put("TOKEN", new DataConfig(mContext).getUserToken());
			mJson.put("CUST_ID", new DataConfig(mContext).getCustId());
			mJson.put("TASK_ID", task_id);
			mJson.put("CONTACT_NAME", contact_name.getText());
			mJson.put("TEL", contact_phone.getText());
			mJson.put("BOOK_TIME", timeFormat);
			mJson.put("ADDR", contact_addr.getText());
			mJson.put("MEMO", remark.getText());
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the empty string is returned and still posted as the body.
			return "";
		}
		return  mJson.toString();
	}
	
	
	/**appOrderBookTime_v32**/
	private String requestBody1(){
		JSONObject mJson=new JSONObject();
		try {
			mJson.put("TOKEN", new DataConfig(mContext).getUserToken());
			mJson.put("CUST_ID", new DataConfig(mContext).getCustId());
			mJson.put("TASK_ID", task_id);
			mJson.put("LINK_MAN", contact_name.getText());
			mJson.put("TEL", contact_phone.getText());
			// DAY and START_TIME are split on the single space of the "yyyy-MM-dd HH:mm" pattern;
			// the submit check keeps a null timeFormat from reaching here.
			mJson.put("DAY", timeFormat.split(" ")[0]);
			mJson.put("START_TIME", timeFormat.split(" ")[1]);
			mJson.put("ADDR", contact_addr.getText());
			mJson.put("MEMO", remark.getText());
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return  mJson.toString();
	}
	
	
	
    /**预约**/
    AbSoapListener listener=new AbSoapListener() {
		
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				loading.dismiss();
				Log.e("++++++", content);
				JSONObject returnInfo = new JSONObject(content);	
	 	        // A reply without a code defaults to 1 and falls to the error branch, which shows
	 	        // the server's message.
	 	        int returnCode = returnInfo.optInt("code", 1);
	 	        if(returnCode == 0){
					// Both static reservation flags are set before the completion screen opens.
					MyApplication.all_reservation = true;
					MyApplication.used_reservation = true;
	 	        	Intent intent=new Intent(mContext,SubscribeCompleteTaiActivity.class);
	 	        	intent.putExtra("SID", prov_sid);
	 	        	intent.putExtra("TASK_ID", task_id);
	 	        	intent.putExtra("mBookCode", mBookCode);
	 	        	intent.putExtra("dlv_srv", dlv_srv);
	 	     		// This activity is not finished, so it stays in the back stack behind the
	 	     		// completion screen.
	 	     		startActivity(intent);
	 	        }else if(100==returnCode) {//100 代表令牌已经过期
	 	        	Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
					startActivity(intent);
					// 设置界面跳转动画
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
	 	        } else {
					AbToastUtil.showToast(mContext, returnInfo.optString("message"));
				}	 		
			} catch (JSONException e) {
				e.printStackTrace();
			} 		
			
		}
		
		@Override
		public void onStart() {
			// onStart and onFinish show and dismiss the dialog around each request, on top of the
			// explicit calls in onSuccess and onFailure.
			loading.show();
		}
		
		@Override
		public void onFinish() {
			loading.dismiss();
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			loading.dismiss();
		}
	};
	
	/**
	 * Parses the "details" array into ResponseAddress objects and shows the first one as the
	 * contact.
	 */
	AbSoapListener list=new AbSoapListener() {
		
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject result = new JSONObject(content);
				result.getString("details");
				Gson gson = new Gson();
				List<ResponseAddress> addrList = gson
						.fromJson(
								result.getString("details"),
								new TypeToken<List<ResponseAddress>>() {
								}.getType());
				// An empty list throws here and the catch swallows it, so setContact below uses
				// whatever responseAddress already held.
				responseAddress = addrList.get(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The address joins province, city, county and detail with no separators, as
			// onActivityResult does.
			setContact(responseAddress.getCONTACT_NAME(),responseAddress.getCONTACT_TEL(),responseAddress.getPROVINCE()+responseAddress.getCITY()+responseAddress.getCOUNTY()+responseAddress.getADDR_DTL());
			loading.dismiss();
		}
		
		@Override
		public void onFailure(int statusCode, String content,Throwable error) {
			loading.dismiss();
		}		
	};
	
	/**
	 * Parses the whole reply into Response_appOrderWithHomeDeliveryApply and compares the code as
	 * a string rather than a number.
	 */
	AbSoapListener orderpickup = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			System.out.println(content);
			loading.dismiss();
			Intent intent = new Intent(OrderPickupActivity.this,SubscribeCompleteActivity.class);
			intent.putExtra("IS_ORDER_QUSONG", true);
			Gson gson = new Gson();
			Response_appOrderWithHomeDeliveryApply apporder = gson
					.fromJson(
							content,
							Response_appOrderWithHomeDeliveryApply.class);
			String code = apporder.getCode();

			if ("0".equals(code)) {
				String message = apporder.getMessage();

				// SID and the detail are attached only when the message exactly matches this text;
				// otherwise the completion screen opens with just IS_ORDER_QUSONG.
				if (message.equals("保存订单成功")) {
					Response_appOrderWithHomeDeliveryApply.details detail = apporder
							.getDetails();
					intent.putExtra("SID",detail.getPROV_SID());
					intent.putExtra("DETAIL_WILL_SHOW",detail);
					
				}

				startActivity(intent);
			} else if ("100".equals(code)) {
				Intent intent1 = new Intent();
				loading.dismiss();
				intent1.setClass(OrderPickupActivity.this,
						LoginActivity.class);
				AbToastUtil.showToast(OrderPickupActivity.this, "令牌失效，请重新登录");
				startActivity(intent1);
				// 设置界面跳转动画
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			loading.dismiss();
		}
		
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// time is overwritten from every returned result, whichever picker answered; a result
			// without a "time" extra sets it to null, so the next calendar launch takes the
			// first-use branch.
			time = data.getStringExtra("time");
			Log.i("LOG", "time:"+time);
			// The address result is used whenever data is non-null, without checking resultCode.
			if (requestCode == 50) {
				ResponseAddress responseAddress = (ResponseAddress) data
						.getSerializableExtra("w");
				this.responseAddress = responseAddress;
				setContact(responseAddress.getCONTACT_NAME(),responseAddress.getCONTACT_TEL(),responseAddress.getPROVINCE()+responseAddress.getCITY()+responseAddress.getCOUNTY()+responseAddress.getADDR_DTL());				
			}else if(requestCode==101 && resultCode==RESULT_OK){
				try {
					Log.i("LOG", "------------------");
					time=data.getStringExtra("time");
					// The text is shown exactly as returned, while timeFormat is normalised, e.g.
					// "2024-3-5 9:05" displays as is and is stored as "2024-03-05 09:05".
					tv_time.setText(time);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date dd=format.parse(time);
					timeFormat=format.format(dd);
					if("yes".equals(dlv_srv)){
						tv_timehint.setText("上门时间");
		    		}else{
		    			tv_timehint.setText("到店时间");
		    		}
				} catch (ParseException e) {
					// If parsing fails, tv_time already shows the new text but timeFormat keeps
					// its previous value.
					e.printStackTrace();
				}
			}
		}

	}
}
