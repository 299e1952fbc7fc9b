/*
 * Lets the user pick a booking day on a calendar and then a half-hour time slot from a sheet that
 * slides up. The launching intent sets the mode. With isFirst false, an earlier time shaped
 * "yyyy-MM-dd HH:mm" is being changed. With dlv_srv equal to "no", slots come from the server for
 * the given provider and task, not from a fixed 9:00 to 16:30 list. Picking a slot returns "day
 * time" with RESULT_OK, and the right title button returns the picked Calendar with result code 1.
 * Day selection sets days, calendar, showOldTime and isShowHour, which the slot builder and the
 * request body then read.
 */
package com.almefen.myOrders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.taibao.SubscribeStation;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DataConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSelectTime extends ParentActivity implements DatePickerController, View.OnClickListener {
	private LinearLayout title_left;
	private Context mContext;
	private DayPickerView dayPickerView;
	private RelativeLayout rl_hint;
	private View view;
	private LinearLayout ll_linear;
	private ImageView iv_close;
	private TextView tv_date;
	private GridView gv_time;
	private SelectTimeAdapter adapter;
	private String time;
	private Calendar calendar;
	private boolean isFirst = true;
	private String monthAndDay;
	private String hourAndMinutes;
	private boolean showOldTime = false;
	private Intent intent;
	private String dlv_srv;
	private boolean isShowHour = false;
	private String prov_sid;
	private String task_id;
	private String days;
	/**
	 * Index of the slot last marked as chosen, passed to the adapter so it can clear the old mark;
	 * reset to 0 whenever the slot list is rebuilt.
	 */
	private int oldPosition;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_activity);
		mContext = this;
		intent = getIntent();
		if(intent != null){
			prov_sid = intent.getStringExtra("prov_sid");
			task_id = intent.getStringExtra("task_id");
			isShowHour = intent.getBooleanExtra("isShowHour", false);
			isFirst = intent.getBooleanExtra("isFirst", true);
			dlv_srv = intent.getStringExtra("dlv_srv");
			// Only in edit mode is the earlier time split at the space into a day part and an
			// hour-minute part. These are later matched against the chosen day and against each
			// slot label.
			if(!isFirst){
				time = intent.getStringExtra("time");
				if(!TextUtils.isEmpty(time)){
					monthAndDay = time.split(" ")[0];
					hourAndMinutes = time.split(" ")[1];
				}
			}
		}
		initWidget();
		bindListener();
	}
	
	private void initWidget() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
		rl_hint = (RelativeLayout) findViewById(R.id.rl_hint);
		view = findViewById(R.id.view);
		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_date = (TextView) findViewById(R.id.tv_date);
		gv_time = (GridView) findViewById(R.id.gv_time);
		adapter = new SelectTimeAdapter(mContext);
		gv_time.setAdapter(adapter);
	}


	private void bindListener() {
		dayPickerView.setController(this);
		title_left.setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		view.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		
		gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A slot flagged as not clickable shows a toast and keeps the screen open.
				TimeItem item = (TimeItem) parent.getAdapter().getItem(position);
				if(item.isClickable){
					adapter.changeSelection(view, oldPosition, position);
					oldPosition = position;
					Intent intent = new Intent();
					// The returned text joins the selected day and the slot label with a space,
					// the same shape the time extra is split on when this screen opens in edit
					// mode.
					intent.putExtra("time", days+" "+item.time);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					AbToastUtil.showToast(mContext, "不可在此预约");
				}
			}
		});
	}

	/**
	 * Returns the current year plus one as the picker's upper year, counted from the device clock.
	 */
	@Override
	public int getMaxYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return year + 1;
	}

	@Override
	public long getSelectDate() {
		if(!isFirst){
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				calendar = Calendar.getInstance();
				calendar.setTime(format.parse(time));
				return calendar.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return System.currentTimeMillis() + 3*24*60*60*1000l;
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		Log.e("Day Selected", day + " / " + month + " / " + year);
		SimpleDateFormat format;
		try {
			// The picker's month is zero-based, hence the +1. Parsing and then re-formatting pads
			// the parts, so month 0 and day 5 come out as "01" and "05" in days.
			format = new SimpleDateFormat("yyyy-MM-dd");
			Date day_by_request = format
					.parse(year + "-" + (month + 1) + "-" + day);
			days = format.format(day_by_request);
			tv_date.setText(days);
			calendar = Calendar.getInstance();
			calendar.setTime(day_by_request);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// showOldTime records that the chosen day matches the earlier booking's day, so bindData
		// may preselect that booking's slot.
		if(!isFirst && days.equals(monthAndDay)){
			showOldTime = true;
		}else{
			showOldTime = false;
		}
		// When isShowHour starts false, the first day selection only sets the flag and opens no
		// slot sheet. Every later selection opens it, loaded from the server when dlv_srv is "no"
		// and from the fixed list otherwise.
		if(!TextUtils.isEmpty(dlv_srv) && "no".equals(dlv_srv)){
			if(isShowHour){
				requestNet2();
			}else{
				isShowHour = true;
			}
		}else{
			if(isShowHour){
				bindData(new JSONObject());
			}else{
				isShowHour = true;
			}
		}
	}
	
	/**
	 * Builds the slot list for the chosen day and slides the sheet up. The fixed branch ignores
	 * object, which is why an empty JSONObject is passed for it.
	 */
	private void bindData(JSONObject object) {
		oldPosition = 0;
		ArrayList<TimeItem> list = new ArrayList<TimeItem>();//用于存放时间的集合
		List<String> list2 = new ArrayList<String>();//用于存放禁止预约的时间
		if(TextUtils.isEmpty(dlv_srv) || (!TextUtils.isEmpty(dlv_srv) && !"no".equals(dlv_srv))){
			// Counts in half hours from 9 up to but not including 17, giving 16 slots.
			// Double.toString gives "9.0" or "9.5", which become "9:00" and "9:30", with no
			// leading zero on the hour.
			for (double i = 9; i < 17; i = i + 0.5) {
				String time;
				String temp = Double.toString(i);
				if (temp.indexOf(".5") == -1) {
					time = temp.replace(".0", ":00");
				} else {
					time = temp.replace(".5", ":30");
				}
				TimeItem item = new TimeItem();
				item.time = time;
				if(!isFirst && !TextUtils.isEmpty(time) && time.equals(hourAndMinutes) && showOldTime){
					item.isSeleted = true;
				}
				list.add(item);
			}
			adapter.setDatas(list);
			rl_hint.setVisibility(View.VISIBLE);
			Animation showHint = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
			ll_linear.setAnimation(showHint);
		}else{
			String valid_day = object.optString("VALID_DAY");//yes不是休息日,no休息日
			String invalid_time = object.optString("INVALID_TIME");//不可预约的时间，逗号分隔
			//获取开始时间
			double s_time = object.optDouble("START_TIME", 0);
			//获取结束时间
			double e_time = object.optDouble("END_TIME", 0);
            
			// Entries in INVALID_TIME may carry a leading zero, e.g. "09:00". It is stripped to
			// "9:00" so it matches the unpadded labels built below.
			if(!TextUtils.isEmpty(invalid_time)){
				String[] split = invalid_time.split(",");
				for (int i = 0; i < split.length; i++) {
					if(split[i].indexOf("0") == 0){
						list2.add(split[i].substring(1));
					}else{
						list2.add(split[i]);
					}
				}
			}
			if("yes".equals(valid_day)){//如果不是休息日开始解析
				// START_TIME and END_TIME are hours given as numbers. For example, 8 and 10 give
				// 8:00, 8:30, 9:00 and 9:30, while missing values both default to 0 and give no
				// slots.
				for (double i = s_time; i < e_time; i = i + 0.5) {
					//获得时间
					String time;
					String temp = Double.toString(i);
					if (temp.indexOf(".5") == -1) {
						time = temp.replace(".0", ":00");
					} else {
						time = temp.replace(".5", ":30");
					}
					TimeItem item = new TimeItem();
					item.time = time;
					 //解析不可预约的时间
					if(list2 != null && list2.size() != 0){
						if(list2.contains(time)){//不可预约的时间设为不可点击
							item.isClickable = false;
						}else{
							item.isClickable = true;
						}
					}else{
						item.isClickable = true;
					}
					//解析传递过来的时间是否在该预约时间内
					if(!isFirst && !TextUtils.isEmpty(time) && time.equals(hourAndMinutes) && showOldTime){
						item.isSeleted = true;
					}
					list.add(item);
				}
				adapter.setDatas(list);
				rl_hint.setVisibility(View.VISIBLE);
				Animation showHint = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
				ll_linear.setAnimation(showHint);
			}else{
				// On a rest day no sheet is shown, only a toast.
				AbToastUtil.showToast(mContext, "休息日，不可预约今天");
			}
		}
	}
	
	private void requestNet2() {
		// Asks the server for the provider's slots on the chosen day. Code 0 passes the details
		// object to bindData and 100 sends the user to log in, while other codes and network
		// failures leave the screen as it is.
		QsNetUtil.requestDate(mContext, "provWpListByDay_v401", orderListInfoBody(), new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {

				Intent intent;
				try {
					Log.d("++++++", content);
					JSONObject returnInfo;
					returnInfo = new JSONObject(content);
					int returnCode = returnInfo.optInt("code", 1);
					if (returnCode == 0) {//成功返回0
						JSONObject details = returnInfo.optJSONObject("details");
						bindData(details);
					} else if(100 == returnCode){
						intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
						startActivity(intent);
						CalendarSelectTime.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {	
			}

		});
	}
	
	/**
	 * DAY is the day last chosen in onDayOfMonthSelected. Customer id and token are read from a
	 * new DataConfig on each call.
	 */
	public String orderListInfoBody() {
		String requestBody = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("PROV_SID",prov_sid);
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TASK_ID", task_id);
			jsonObject.put("DAY", days);			
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			requestBody = jsonObject.toString();//json串封装了下来
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(this, SubscribeStation.class);
			// calendar is the day picked last (onDayOfMonthSelected); the station screens go to it.
			intent.putExtra("calendar", calendar);
			// Code 1 differs from the RESULT_OK used by a slot pick, so the caller can tell the
			// two returns apart.
			setResult(1, intent);
			finish();
			break;
		case R.id.view:
		case R.id.iv_close:
			hideView();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The sheet is set to GONE only when the slide-down animation ends, so the animation plays
	 * before the sheet disappears.
	 */
	private void hideView(){
		Animation hideHint = AnimationUtils.loadAnimation(mContext, R.anim.pull_down_out);
		ll_linear.startAnimation(hideHint);
		hideHint.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rl_hint.setVisibility(View.GONE);
			}
		});
	}
}
