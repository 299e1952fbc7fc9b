/*
 * Shows one day's workstation bookings in a DayView and lets the user pick one new slot to return
 * to the caller. Each day change clears the event, camera and workstation-id lists and calls the
 * "provWpListByDay_v4" service. The listener rebuilds those lists from BOOK_LIST, re-adds the
 * pending slot kept in addEvent, and hands everything to DayView. Tapping an empty cell at least
 * three days ahead runs testDataAndAddData. It checks that the slot ends by END_TIME and does not
 * overlap any event in the same column, then stores it as the only pending slot. title_right
 * returns that slot's start, end and workstation id with result code 1.
 */
package com.almefen.taibao;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.CalendarSelectTime;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.widget.DayEvent;
import com.almefen.widget.DayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工位预约界面
 */
public class SubscribeStation extends ParentActivity implements View.OnClickListener{
	private TextView tv_goToday,tv_goWeek;
	private DayView dayView;
	/**
	 * Rebuilt from each successful response; holds server slots plus, when the shown day matches,
	 * the pending slot from addEvent.
	 */
	private ArrayList<DayEvent> dayEvents = new ArrayList<DayEvent>();//原先数据库查询的时段
	/**
	 * Holds at most one entry, because testDataAndAddData clears it before each put; the key is
	 * currentDateString of the day the slot was picked on.
	 */
	private HashMap<String, DayEvent> addEvent = new HashMap<String, DayEvent>(); //当前要添加的时段
	/**
	 * Hours, turned into minutes by multiplying by 60 and truncating, e.g. 1.5 gives 90 minutes.
	 */
	private double workTime;//施工耗时
	/**
	 * Hour from END_TIME (default 18); a new slot must end no later than this hour on its own day.
	 */
	private int endTime;//天看每天的结束时间
	private Context mContext;
	private Calendar mCalendar,mCurrCalendar;
	private DataConfig dConfig;
	private JSONObject mSelctedCar;
	private String mCustomerCarJsobj,mStrCarId,mTaskId,mSid;
	/**
	 * currentDayString is the yyyy-MM-dd text sent to the server; currentDateString joins year,
	 * month and day digits with no separators and keys addEvent.
	 */
	private String currentDayString,currentDateString,mDay;//当前显示的那天日期,和当前日期字符窜
	private Dialog dialogLoading;
	private RelativeLayout tai_subscribe_tip_rl;//提示语
	private TimePickerDialog dialog;//时间选择
	/**
	 * True until the first successful response, which clears it after jumping the view forward
	 * three days.
	 */
	private boolean flag = true;//记录当是否跳转当前时间
	private ArrayList<Boolean> cameras = new ArrayList<Boolean>();
	private ArrayList<String> wpId = new ArrayList<String>();// workPost的ID
	/**
	 * Set only after a slot passes testDataAndAddData; mStation is the WP_ID of the chosen column.
	 */
	private String  mStartTime,mEndTime,mStation;//开始,和结束时间,工位
	/**
	 * 1-based column number from the last empty-cell tap; used as the DayEvent location and, minus
	 * one, as the wpId index.
	 */
	private Integer currentAppointmentLocationNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_station);
		initView();
	}
	private void initView() {
		mContext = SubscribeStation.this;
		mCalendar = Calendar.getInstance();
		
		dConfig = new DataConfig(mContext);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		tv_goToday = (TextView)findViewById(R.id.tv_goToday);
		tv_goWeek = (TextView)findViewById(R.id.tv_goWeek);
		dayView = (DayView)findViewById(R.id.dayView);
		tai_subscribe_tip_rl = (RelativeLayout)findViewById(R.id.tai_subscribe_tip_rl);
		tai_subscribe_tip_rl.setOnClickListener(this);
		
		// 取出customercar
		mCustomerCarJsobj = dConfig.getCustomerCar();
		// A stored car only supplies mStrCarId when its custId matches the logged-in customer.
		if (StringUtils.isEmpty(mCustomerCarJsobj)) {
			mSelctedCar = null;
		} else {
			try {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				if (mSelctedCar.optString("custId", "").equals(
						dConfig.getCustId())) {
					mStrCarId = mSelctedCar.getString("CAR_ID");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// getStringExtra returns null for an absent key, so these assignments replace any CAR_ID
		// taken from the stored car even when the extra is missing.
		if(getIntent() !=null){
			mStrCarId=getIntent().getStringExtra("CAR_ID");
			mTaskId=getIntent().getStringExtra("TASK_ID");
			mSid=getIntent().getStringExtra("SID");
			
		}
		/******获取当前天的事件集结合**/
		dayView.setOnDayChangeListener(new DayView.DayChangeListener() {
			
			@Override
			public void onDayChange(Calendar currentDate, int currentYear,
					int currentMonth, int currentDay) {
				// onSuccess compares mCurrCalendar with today to pick the scroll hour, so it must
				// be set before requestNet.
				mCurrCalendar = currentDate;
				currentDateString = new StringBuilder(String.valueOf(currentYear)).append(String.valueOf(currentMonth)).append(String.valueOf(currentDay)).toString();
				Date date = new Date(currentDate.getTimeInMillis());
				SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
				currentDayString = dateFormat.format(date);
				Log.e("date", new StringBuilder(String.valueOf(currentYear)).append("---").
						append(currentMonth).append("----").append(currentDay).
						append("======").append(currentDayString).toString());
				// The three lists are cleared together because cameras and wpId are indexed by
				// column and must be rebuilt in step with the events.
				dayEvents.clear(); // 每次请求时都清空原有数据
				cameras.clear();
				wpId.clear();
				requestNet();
			}
		});
		/**************日历控件的事件监听****************/
		dayView.setOnEventClickListener(new DayView.EventClickListener() {

			@Override
			public void onEventClick(final DayEvent event, RectF eventRect) {
				// Only id 4 events can be deleted; these are the orange editable slots from the
				// server or the pending slot. Confirming removes the event from the view and
				// empties addEvent.
				if(event.getId() ==4){
					CustomDialog.showHintDialog(mContext, false, "提示", "您是否决定删除所选的工位吗？", "取消", "确定", new CustomDialogButtonClickListener() {
						@Override
						public void rightButtonOnClickListener(Dialog dialog) {
							dialog.dismiss();
							dayView.removeData(event);
							addEvent.clear();
						}
						@Override
						public void leftButtonOnClickListener(Dialog dialog) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		/**********空白的地方点击事件监听****************/
		dayView.setOnEmptyViewClickListener(new DayView.EmptyViewClickListener() {  
			 @Override
			public void onEmptyViewClicked(final Calendar selectedTime,Integer appointmentLocationNumber) {
				currentAppointmentLocationNumber = appointmentLocationNumber;
				Calendar calendar = Calendar.getInstance();
				// The cutoff is three calendar days from now; for example, with now at 10:00, a
				// tap at 09:59 three days later is refused and 10:00 is accepted.
				calendar.add(Calendar.DAY_OF_MONTH, 3);
				// 要求至少提前72小时预约，否则提示
				 if(calendar.getTimeInMillis() <= selectedTime.getTimeInMillis()){
					 // With a pending slot already chosen, the user confirms before it is
					 // replaced; isEmpty is evaluated only when the confirm button is pressed.
					 if(!addEvent.isEmpty()){
						 CustomDialog.showHintDialog(mContext, false, "提示", "您已经预约了工位，是否改变工位预约时间？", "取消",
									"确定", new CustomDialogButtonClickListener() {
										@Override
										public void rightButtonOnClickListener(Dialog dialog) {
											dialog.dismiss();
											testDataAndAddData(addEvent.isEmpty(),selectedTime);
										}
										@Override
										public void leftButtonOnClickListener(Dialog dialog) {
											dialog.dismiss();
										}
									});
					 }else{
						testDataAndAddData(addEvent.isEmpty(),selectedTime); //去检测数据和添加数据
					 }
				 }else{
					 AbToastUtil.showToast(mContext, "为保障服务质量，请提前72小时预约");
				 }
			}});
		/*************************里面设置一些点击事件***********************/
		tv_goToday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayView.goToToday();
			}
		});
		tv_goWeek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CalendarSelectTime.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CalendarSelectTime (its title_right) returns result code 1 with a Calendar extra; data is not
		// checked for null.
		if(resultCode ==1){
			Calendar cal = (Calendar) data.getSerializableExtra("calendar");
			dayView.goToDate(cal);
		}
	}
	/***************************获取数据****************************/
	private void requestNet(){
		// Sends the task id, SID and yyyy-MM-dd day; the reply goes to listener below.
		QsNetUtil.requestDate(this, "provWpListByDay_v4", QsNetUtil.stationParmers(mContext, mTaskId, mSid, currentDayString), listener);
	}
	/**
	 * onStart shows the loading dialog, and each outcome dismisses it.
	 */
	AbSoapListener listener = new AbSoapListener() {
		public void onStart() {
			dialogLoading.show();
		}
		public void onSuccess(int statusCode, String content) {
			Log.e("content++++", content);
			dialogLoading.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(content);
				// Only code "0" is processed; any other code leaves DayView showing its previous
				// data.
				if ("0".equals(jsonObject.optString("code", ""))) {
					JSONObject jsonObject2 = jsonObject.optJSONObject("details");
					workTime = jsonObject2.optDouble("WORK_TIME", 0.0); // 获取施工耗时
					endTime = jsonObject2.optInt("END_TIME", 18);
					// WP_COUNT sets the column count and START_TIME/END_TIME the visible hours,
					// defaulting to 1, 9 and 18.
					dayView.setConfigurationMessage(jsonObject2.optInt("WP_COUNT", 1), jsonObject2.optInt("START_TIME", 9), jsonObject2.optInt("END_TIME", 18));
					Calendar calendar = Calendar.getInstance();
					// On today the view scrolls to the current hour; on any other day it scrolls
					// to hour 0.
					if(isSameDay(calendar, mCurrCalendar)){
						dayView.goToHour(calendar.get(Calendar.HOUR_OF_DAY));
					}else{
						dayView.goToHour(0);
					}
					JSONArray jsonArray = jsonObject2.optJSONArray("BOOK_LIST");
					SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// Each BOOK_LIST item is one workstation column, numbered i + 1 in every event
					// it yields.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.optJSONObject(i);
						JSONArray wpArray = jsonItem.optJSONArray("WP_LIST");
						for (int j = 0; j < wpArray.length(); j++) {
							JSONObject childJSONObject = wpArray.getJSONObject(j);
							
							// Times are parsed as yyyy-MM-dd HH:mm in the device time zone; a
							// parse failure jumps to the catch before setAllData runs.
							Date date2 = dateFormat.parse(childJSONObject.optString("BOOK_TIME_START"));
							Calendar calendar2 = Calendar.getInstance();
							calendar2.setTime(date2);
							Date date3 = dateFormat.parse(childJSONObject.optString("BOOK_TIME_END"));
							Calendar calendar3 = Calendar.getInstance();
							calendar3.setTime(date3);
							// Both branches map the same way: ALLOW_UPDATE "yes" gives an orange,
							// deletable id 4 event; otherwise an id 1 event shaded gray or light
							// gray by even or odd index j.
							if((!TextUtils.isEmpty(childJSONObject.optString("TASK_ID")))){
								if("yes".equals(childJSONObject.optString("ALLOW_UPDATE"))){
									DayEvent dayEvent = new DayEvent(4, (i + 1), calendar2, calendar3,childJSONObject.optString("CAR_ID"), SubscribeStation.this.mContext.getResources().getColor(R.color.orange));
									dayEvents.add(dayEvent);
								}else{
								DayEvent dayEvent = new DayEvent(1, (i + 1), calendar2, calendar3,childJSONObject.optString("CAR_ID"),
										j % 2 == 0 ? Color.GRAY : Color.LTGRAY);
								dayEvents.add(dayEvent);
								}
							}else{
								//allow_update==yes,可修改
								if("yes".equals(childJSONObject.optString("ALLOW_UPDATE"))){
									DayEvent dayEvent = new DayEvent(4, (i + 1), calendar2, calendar3,childJSONObject.optString("CAR_ID"), SubscribeStation.this.mContext.getResources().getColor(R.color.orange));
									dayEvents.add(dayEvent);
								}else{
									DayEvent dayEvent = new DayEvent(1, (i + 1), calendar2, calendar3,childJSONObject.optString("CAR_ID"),
											j % 2 == 0 ? Color.GRAY : Color.LTGRAY);
									dayEvents.add(dayEvent);
									
								}
							}
						}
						//若俺说这个工位当前可以拍照
						if("yes".equals(jsonItem.optString("CAMERA"))){
							cameras.add(true);
						}else{
							cameras.add(false);
						}
						wpId.add(jsonItem.optString("WP_ID"));
					}
					//刷新后添加进去新的事件
					if(addEvent.containsKey(currentDateString)){
						dayEvents.add(addEvent.get(currentDateString));
					}
					//optional 设置全部信息
					dayView.setAllData(dayEvents, cameras);
					// Runs only on the first successful response, jumping three days ahead to
					// match the earliest bookable day.
					if (flag) {
						flag = !flag;
						Calendar cal = (Calendar) calendar.clone(); 
						cal.add(Calendar.DAY_OF_MONTH, 3);
						dayView.goToDate(cal);  //默认显示三天后的日期
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			dialogLoading.dismiss();
		}

		@Override
		public void onTokenFail() {
			// 令牌失效，进行重新登陆
			dialogLoading.dismiss();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent();
			// Start and end are always set together in testDataAndAddData, so one non-empty value
			// means a slot was chosen.
			if(!StringUtils.isEmpty(mStartTime) || !StringUtils.isEmpty(mEndTime)){
				intent.putExtra("mStartTime", mStartTime);
				intent.putExtra("mEndTime", mEndTime);
				intent.putExtra("mStation", mStation);
				setResult(1, intent);
				finish();
			}else{
				AbToastUtil.showToast(mContext, "您还没有预约工位");
			}
			break;
		case R.id.tai_subscribe_tip_rl:
			tai_subscribe_tip_rl.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 测试数据集合里面是否有冲突，如果有的话就进行提示，如果没有的话，就进行数据的添加（addEvent）
	 */
	private void testDataAndAddData(boolean isEmpty,Calendar selectedTime) {
		// 先判断选择的开始时间是否早于当前时间
		Calendar calendar = Calendar.getInstance();
		if (selectedTime.getTimeInMillis() < calendar.getTimeInMillis()) {
			Toast.makeText(mContext, "安装耗时太长，需加班作业，请选择其它时间", Toast.LENGTH_SHORT).show();
			return;
		}
		// calendarB is closing time on the selected day. With endTime 18 and workTime 1.5, a 16:30
		// start ends at 18:00 and is accepted, while 16:31 ends at 18:01 and is refused.
		Calendar calendarB = (Calendar) selectedTime.clone();
		calendarB.set(Calendar.HOUR_OF_DAY, endTime);
		calendarB.set(Calendar.MINUTE, 0);
		calendarB.set(Calendar.SECOND, 0);
		calendarB.set(Calendar.MILLISECOND, 0);
		Calendar selectCalendarB = (Calendar) selectedTime.clone();
		selectCalendarB.add(Calendar.MINUTE, (int) (workTime * 60));
		if (calendarB.getTimeInMillis() >= selectCalendarB.getTimeInMillis()) {
			// The labelled block lets the first overlap skip all of the adding steps below.
			from_goto: 
			{
				// 声明俩个变量
				long FromTimeMillis = selectedTime.getTimeInMillis();
				long ToTimeMillis = selectCalendarB.getTimeInMillis();
				for (int j = 0; j < dayEvents.size(); j++) {
					//相同的工位，进行判断筛选出不符合条件的工位，进行排除
					if(dayEvents.get(j).getCurrentAppointmentLocation() ==currentAppointmentLocationNumber){
						// 测试原数据的时间是否有冲撞，有冲撞就不可用，输出提示
						long originalFromTimeMillis = dayEvents.get(j).getEventStartTime().getTimeInMillis();
						long originalToTimeMillis = dayEvents.get(j).getEventEndTime().getTimeInMillis();
						boolean intersect = intersect(FromTimeMillis,ToTimeMillis, originalFromTimeMillis,originalToTimeMillis);
						if (intersect == true) {
							Toast.makeText(mContext, "安装耗时太长，需加班作业，请选择其它时间", Toast.LENGTH_SHORT).show();
							break from_goto;
						}
					}
				}
				/************* 原始时间没有冲撞 ***************/
				if (!isEmpty) { // 表示里面有值，就先移除，再添加
					Iterator<java.util.Map.Entry<String, DayEvent>> iter = addEvent.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, DayEvent> entry = iter.next();
						dayView.removeData(entry.getValue());
					}
				}
				// Id 4 makes the new slot deletable through the event click listener.
				DayEvent dayEvent = new DayEvent(4, currentAppointmentLocationNumber, selectedTime,
						selectCalendarB,mStrCarId,mContext.getResources().getColor(R.color.orange));
				addEvent.clear();
				addEvent.put(currentDateString, dayEvent);
				dayView.setNewData(dayEvent);//增加一个时段进入新的集合当中，变创新的工位为橙色
				SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date startDate = new  Date(dayEvent.getEventStartTime().getTimeInMillis());
				Date endDate = new  Date(dayEvent.getEventEndTime().getTimeInMillis());
				String sDate = dateFormat.format(startDate);
				String eDtes = dateFormat.format(endDate);
				mStartTime = sDate;
				mEndTime = eDtes;
				// wpId is 0-based while column numbers start at 1, hence the minus one.
				mStation = wpId.get(currentAppointmentLocationNumber-1);
				Log.e("dayEvent.getEventStartTime();", new StringBuilder(String.valueOf(sDate)).append("====").
						append(eDtes).append("工位---").
						append(dayEvent.getCurrentAppointmentLocation()).toString());
			}

		} else {
			Toast.makeText(mContext, "安装耗时太长，需加班作业，请选择其它时间", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 该方法用来检测两个时间段是否有交集,参数均为毫秒时间戳。
	 * @param ori_from 原数据开始时间
	 * @param ori_to 原数据结束时间
	 * @param from 当前数据的开始时间
	 * @param to 当前数据的结束时间
	 * @return true表示有交集,false表示没有交集
	 * ori_from					to
	 * 	|------------------------|			
	 * 			from					to			或者		from			to	
	 * 			|--------------------|									    |-----------------|
	 */
	public boolean intersect(long ori_from, long ori_to,long from, long to) {
		// Overlap test on half-open ranges: 10:00–11:00 and 11:00–12:00 do not intersect, because
		// 11:00 < 11:00 is false.
		return ori_from < to && from < ori_to;
	}
	//判断两个日期是否是同一天
	private boolean isSameDay(Calendar calDateA, Calendar calDateB) {	
		// YEAR with DAY_OF_YEAR already fixes the date; the MONTH check adds nothing.
		return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)  
		&& calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)  
		&& calDateA.get(Calendar.DAY_OF_YEAR) == calDateB.get(Calendar.DAY_OF_YEAR);
		}  
}
