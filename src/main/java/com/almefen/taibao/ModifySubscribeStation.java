/*
 * Lets the user move an existing workstation booking to a new time slot on a per-day schedule.
 * Each day change reported by DayView clears the per-day lists and fetches that day's booking
 * list, which becomes DayEvent blocks per station. Tapping an empty slot at least three days ahead
 * asks for confirmation. It then checks that the fixed work duration ends by the working day's end
 * and overlaps no other booking on that station, and places a single pending event with id 4. The
 * title_right button sends the pending slot's day, station id and HH:mm range to the server; on
 * success it sets the global reservation flags and closes the screen.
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
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.CalendarSelectTime;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.ui.ParentActivity;
import com.almefen.util.Constants;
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

public class ModifySubscribeStation extends ParentActivity implements
		View.OnClickListener {
	private DayView dayView;
	private TextView tv_goWeek, tv_goToday;
	private Context mContext;
	private Dialog dialogLoading;
	private TimePickerDialog dialog;
	private DataConfig dConfig;
	/**
	 * mSubCalendar holds the requested order day from the intent and drives the first scroll;
	 * mCurrCalendar is the day DayView last reported, used to decide whether to scroll to the
	 * current hour.
	 */
	private Calendar mCalendar, mCurrCalendar, mSubCalendar;// 点击后，当前的日历像对应的进度跳转
	/**
	 * Server WORK_TIME in hours; testDataAndAddData turns it into minutes, so 1.5 becomes 90 and
	 * sets the length of every new slot.
	 */
	private double workTime;// 小时
	/**
	 * Server END_TIME hour, 18 when absent; a new slot must end no later than this hour on its own
	 * day.
	 */
	private int endTime;// 工作结束时间(整数)
	/**
	 * Events for the day on screen; cleared on every day change, rebuilt from BOOK_LIST, plus the
	 * pending event when it belongs to that day.
	 */
	private ArrayList<DayEvent> dayEvents = new ArrayList<DayEvent>();
	/**
	 * Pending new booking keyed by currentDateString; every put is preceded by clear(), so it
	 * never holds more than one entry.
	 */
	private HashMap<String, DayEvent> addEvent = new HashMap<String, DayEvent>();
	private String currentDateString;
	private String currentDayString;
	/**
	 * cameras and wpId are appended once per BOOK_LIST station in order, so index i matches
	 * station number i+1 carried by the DayEvents.
	 */
	private ArrayList<Boolean> cameras = new ArrayList<Boolean>();
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	private Integer currentAppointmentLocationNumber;
	private ArrayList<String> wpId = new ArrayList<String>();
	/**
	 * True only until the first successful load, which then jumps the view to the requested day
	 * and hour once.
	 */
	private boolean flag = true;
	private RelativeLayout tai_subscribe_tip_rl;
	private String mCustomerCarJsobj, mStrCarId;
	private JSONObject mSelctedCar;
	private String mAsk_srv_time_start, mTaskId, mSid;// 任务下单时间
	/**
	 * Last server entry that had a TASK_ID; it is left out of the overlap check and removed when a
	 * new slot replaces it.
	 */
	private DayEvent myDayEvent;// 自己的预约
	/**
	 * mStartTime and mEndTime hold the pending slot as "yyyy-MM-dd HH:mm" and mStation its WP_ID;
	 * they stay null until a slot is accepted, which makes save show a hint instead.
	 */
	private String mDay, mStartTime, mEndTime, mStation;
	private String myReservationDate = "";// 我预约的工位的时间
	private Dialog loadingDialog;

	// 获取数据的监听
	AbSoapListener listener = new AbSoapListener() {

		@Override
		public void onStart() {
			dialogLoading.show();
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			Log.e("content++++", content);
			dialogLoading.dismiss();
			try {

				JSONObject jsonObject = new JSONObject(content);
				// Only the string code "0" loads the day; any other code leaves the view as it
				// was.
				String code = jsonObject.optString("code", "");

				if ("0".equals(code)) {

					JSONObject jsonObject2 = jsonObject.optJSONObject("details");

					// Both values are kept for testDataAndAddData; START_TIME, END_TIME and
					// WP_COUNT also size the DayView grid, with defaults 9, 18 and 1.
					workTime = jsonObject2.optDouble("WORK_TIME", 0);
					endTime = jsonObject2.optInt("END_TIME", 18);
					dayView.setConfigurationMessage(
							jsonObject2.optInt("WP_COUNT", 1),
							jsonObject2.optInt("START_TIME", 9),
							jsonObject2.optInt("END_TIME", 18));

					// Scrolls to the current hour only when the loaded day is today; other days
					// open at the top.
					Calendar calendar = Calendar.getInstance();
					if (isSameDay(calendar, mCurrCalendar)) {
						dayView.goToHour(calendar.get(Calendar.HOUR_OF_DAY));
					} else {
						dayView.goToHour(0d);
					}

					JSONArray jsonArray = jsonObject2.optJSONArray("BOOK_LIST");

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");

					// Each BOOK_LIST entry is one station; its index plus one becomes the station
					// number stored in each DayEvent built from its WP_LIST.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject3 = jsonArray.optJSONObject(i);
						JSONArray jsonArray2 = jsonObject3
								.optJSONArray("WP_LIST");

						for (int j = 0; j < jsonArray2.length(); j++) {

							JSONObject jsonObject4 = jsonArray2.getJSONObject(j);

							Date startdDate = simpleDateFormat
									.parse(jsonObject4
											.optString("BOOK_TIME_START"));
							java.util.Calendar startTime = java.util.Calendar
									.getInstance();
							startTime.setTime(startdDate);

							Date endDate = simpleDateFormat.parse(jsonObject4
									.optString("BOOK_TIME_END"));
							java.util.Calendar endTime = java.util.Calendar.getInstance();
							endTime.setTime(endDate);

							// The four branches differ only in colour and in setting myDayEvent.
							// ALLOW_UPDATE "yes" gives orange; otherwise gray and light gray
							// alternate by slot index j. Any entry with a non-empty TASK_ID
							// becomes myDayEvent, so the last such entry wins.
							if (TextUtils.isEmpty(jsonObject4
									.optString("TASK_ID"))) {
								if ("yes".equals(jsonObject4
										.optString("ALLOW_UPDATE"))) {
									DayEvent dayEvent = new DayEvent(
											1,
											(i + 1),
											startTime,
											endTime,
											jsonObject4
													.optString("CAR_ID"),
											mContext.getResources().getColor(
													R.color.orange));
									dayEvents.add(dayEvent);
								} else {
									DayEvent dayEvent = new DayEvent(
											1,
											(i + 1),
											startTime,
											endTime,
											jsonObject4
													.optString("CAR_ID"),
											j % 2 == 0 ? Color.GRAY
													: Color.LTGRAY);
									dayEvents.add(dayEvent);
								}
							} else {

								if ("yes".equals(jsonObject4
										.optString("ALLOW_UPDATE"))) {
									DayEvent dayEvent = new DayEvent(
											1,
											(i + 1),
											startTime,
											endTime,
											jsonObject4
													.optString("CAR_ID"),
											mContext.getResources().getColor(
													R.color.orange));
									dayEvents.add(dayEvent);
									myDayEvent = dayEvent;

								} else {
									DayEvent dayEvent = new DayEvent(
											1,
											(i + 1),
											startTime,
											endTime,
											jsonObject4
													.optString("CAR_ID"),
											j % 2 == 0 ? Color.GRAY
													: Color.LTGRAY);
									dayEvents.add(dayEvent);
									myDayEvent = dayEvent;
								}
							}
						}

						if ("yes".equals(jsonObject3.optString("CAMERA"))) { // 是否有摄像头
							cameras.add(true);
						} else {
							cameras.add(false);
						}

						wpId.add(jsonObject3.optString("WP_ID"));
					}

					// Re-adds the pending event when returning to its day, since dayEvents was
					// cleared on the day change.
					if (addEvent.containsKey(currentDateString)) {
						dayEvents.add(addEvent.get(currentDateString));
					}

					dayView.setAllData(dayEvents, cameras);

					if (flag) {
						flag = !flag;

						// 在这里跳转到预约的时间(工位不用)
						dayView.goToDate(mSubCalendar);
						dayView.goToHour(mSubCalendar
								.get(Calendar.HOUR_OF_DAY));
					}

				}
			}

			catch (Exception e) {
				// A parse error anywhere stops the load before setAllData, so the partly filled
				// lists are not shown.
				e.printStackTrace();
			}

		}

		@Override
		public void onTokenFail() {
			// An expired token sends the user to LoginActivity; this screen is not finished.
			dialogLoading.dismiss();
			// 重新登录
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_station);
		initView();
	}

	/**
	 * 修改预约
	 * 
	 * @param method
	 * @param json
	 */
	private String modifySubscribe(String method, String json) {
		// The server method name goes as arg0 and the JSON body as arg1 to a generic "call" SOAP
		// operation. The outcome arrives in the listener, so the returned empty string carries no
		// result.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", method);
		params.put("arg1", json);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							loadingDialog.dismiss();
							JSONObject returnInfo = new JSONObject(content);

							int returnCode = returnInfo.getInt("code");

							// Code 0 means saved, 100 means the account logged in elsewhere and
							// needs a new login, and anything else shows the server's message.
							if (returnCode == 0) {
								// 预约成功后将全局中预约和已预约置为true
								MyApplication.all_reservation = true;
								MyApplication.used_reservation = true;
								AbToastUtil.showToast(mContext, "预约成功");
								finish();
							} else if (returnCode == 100) {
								// 重新登录
								Intent intent = new Intent();
								intent.setClass(mContext, LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								AbToastUtil.showToast(mContext, "帐号已在别处登录，请重新登录");
							} else {
								AbToastUtil.showToast(mContext, returnInfo.optString("message", ""));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loadingDialog.dismiss();
					}
				});
		return "";
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// loadingDialog covers the save request and dialogLoading covers day loads, so each
		// request dismisses only its own dialog.
		mContext = this;
		loadingDialog = DialogUtil.showLoadingDialog(mContext);
		mCalendar = Calendar.getInstance();
		mSubCalendar = Calendar.getInstance();
		dConfig = new DataConfig(mContext);
		findViewById(R.id.title_left).setOnClickListener(this); // 返回
		findViewById(R.id.title_right).setOnClickListener(this); // 确定修改预约，保存
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		tv_goToday = (TextView) findViewById(R.id.tv_goToday);// 今天btn
		tv_goWeek = (TextView) findViewById(R.id.tv_goWeek);// 周
		dayView = (DayView) findViewById(R.id.dayView);
		tai_subscribe_tip_rl = (RelativeLayout) findViewById(R.id.tai_subscribe_tip_rl);
		tai_subscribe_tip_rl.setOnClickListener(this);

		try {
			// 获取当前车辆
			mCustomerCarJsobj = dConfig.getCustomerCar();
			// The stored car's CAR_ID is kept only when its custId equals the logged-in customer's
			// id.
			if (StringUtils.isEmpty(mCustomerCarJsobj)) {
				mSelctedCar = null;
			} else {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				// 判断不是任务车辆就 不显示
				if (mSelctedCar.optString("custId", "").equals(dConfig.getCustId())) {
					mStrCarId = mSelctedCar.getString("CAR_ID");
				}
			}

			// 获取意向下单时间
			if (getIntent() != null) {
				// When an intent is present, its CAR_ID replaces the value taken from the stored
				// car.
				mStrCarId = getIntent().getStringExtra("CAR_ID");// 车牌号
				mAsk_srv_time_start = getIntent().getStringExtra(
						"ASK_SRV_TIME_START");// 下单时间
				mTaskId = getIntent().getStringExtra("TASK_ID");// 任务id
				mSid = getIntent().getStringExtra("SID");// 车间id

				// Only the leading "yyyy-MM-dd" part is parsed, so mSubCalendar lands at midnight
				// of the order day. If parsing throws, the empty catch leaves it at the current
				// time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(mAsk_srv_time_start);
				mSubCalendar.setTime(date);
				Log.e("mSubCalendar===", ""
						+ Calendar.YEAR + "=="
						+ Calendar.MONTH + "--"
						+ Calendar.DAY_OF_MONTH
						+ sdf.format(date));
			}

		} catch (Exception e) {
		}

		// 天数改变的监听
		dayView.setOnDayChangeListener(new DayView.DayChangeListener() {
			@Override
			public void onDayChange(Calendar calendar, int year, int month,
					int day) {
				// 改变当前网络请求的日期
				mCurrCalendar = calendar;
				// The lists are cleared before requestNet because onSuccess only appends to them.
				currentDateString = String.valueOf(year) + String.valueOf(month)
						+ String.valueOf(day);
				Date date = new Date(calendar.getTimeInMillis());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				currentDayString = simpleDateFormat.format(date);
				Log.e("date", year + "---" + month + "----" + day + "======"
						+ currentDayString);
				// 首先将以请求的集合数据清空
				dayEvents.clear();
				cameras.clear();
				wpId.clear();
				requestNet();// 发送网络请求
			}
		});

		// 事件点击的监听(删除)
		dayView.setOnEventClickListener(new DayView.EventClickListener() {
			@Override
			public void onEventClick(final DayEvent event, RectF eventRect) {
				// Only id 4, the pending event created on this screen, can be deleted; clearing
				// addEvent stops it from being re-added on later loads.
				if (event.getId() == 4) {
					CustomDialog.showHintDialog(mContext, false, "提示",
							"您是否决定删除所选的工位吗？", "取消", "确定",
							new CustomDialogButtonClickListener() {
								@Override
								public void rightButtonOnClickListener(Dialog mDialog) {
									mDialog.dismiss();
									dayView.removeData(event);
									addEvent.clear();
								}

								@Override
								public void leftButtonOnClickListener(Dialog mDialog) {
									mDialog.dismiss();
								}
							});
				}
			}
		});

		// 空白部分点击时间的监听(进行预约)
		dayView.setOnEmptyViewClickListener(new DayView.EmptyViewClickListener() {

			@Override
			public void onEmptyViewClicked(final Calendar time,
					Integer currentStation) {
				currentAppointmentLocationNumber = currentStation;

				// 所选时间须在当前时间3天之后，否则提示需提前预约
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, 3);

				if (calendar.getTimeInMillis() <= time.getTimeInMillis()) {
					// 判断断，再执行是否预约的那个dialog
					if (!addEvent.isEmpty()) {
						for (Iterator<Map.Entry<String, DayEvent>> iter = addEvent
								.entrySet().iterator(); iter.hasNext();) {
							Map.Entry<String, DayEvent> entry = iter.next();
							DayEvent dayEvent = entry.getValue();
							myReservationDate = dayEvent.getEventStartTime()
									.get(Calendar.YEAR)
									+ "-"
									+ (dayEvent.getEventStartTime().get(
											Calendar.MONTH) + 1)
									+ "-"
									+ dayEvent.getEventStartTime().get(
											Calendar.DAY_OF_MONTH);
						}
					} else if (myDayEvent != null) {
						// With no pending booking, the date comes from the server entry that has
						// a TASK_ID, when there is one.
						myReservationDate = myDayEvent.getEventStartTime().get(
								Calendar.YEAR)
								+ "-"
								+ (myDayEvent.getEventStartTime().get(
										Calendar.MONTH) + 1)
								+ "-"
								+ myDayEvent.getEventStartTime().get(
										Calendar.DAY_OF_MONTH);
					}

					CustomDialog.showHintDialog(mContext, false, "提示", "您已经预约了工位"
							+ myReservationDate + "，是否改变工位预约时间？", "取消", "确定",
							new CustomDialogButtonClickListener() {
								@Override
								public void rightButtonOnClickListener(Dialog mDialog) {
									mDialog.dismiss();
									// Passing whether addEvent is empty tells testDataAndAddData
									// whether to remove the pending event or the original booking.
									testDataAndAddData(addEvent.isEmpty(), time);
								}

								@Override
								public void leftButtonOnClickListener(Dialog mDialog) {
									mDialog.dismiss();
								}
							});
				} else {
					AbToastUtil.showToast(mContext, "为保障服务质量，请提前72小时预约");
				}
			}
		});

		// 返回日期
		tv_goToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dayView.goToToday();
			}
		});

		// 跳转到所选日期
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
		// CalendarSelectTime (its title_right) returns result code 1 with a Calendar extra named
		// "calendar".
		if (resultCode == 1) {
			dayView.goToDate((Calendar) data.getSerializableExtra("calendar"));
		}
	}

	/**
	 * 网络请求
	 */
	private void requestNet() {
		// Requests the station booking list for currentDayString with the task and shop ids; the
		// reply is handled by listener.
		QsNetUtil.requestDate(this, "provWpListByDay_v4",
				QsNetUtil.stationParmers(mContext, mTaskId, mSid,
						currentDayString), listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:// 保存，设置成功
			Intent mIntent = new Intent();
			JSONObject submitParmers = new JSONObject();
			try {
				// 判断是否进行修改了工位
				if (StringUtils.isEmpty(mStartTime)
						&& StringUtils.isEmpty(mEndTime)) {
					AbToastUtil.showToast(mContext, "您还没有预约工位");
					return ;
				}
				
				// 当前预约的时间处理给服务器预约
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// mDay is re-derived from mStartTime as just the date, for example "yyyy-MM-dd
				// HH:mm" becomes "yyyy-MM-dd".
				mDay = sdf.format(sdf.parse(mStartTime));
				// Only the "HH:mm" parts are sent; the fields keep the full form for a later save.
				String endHm = mEndTime.substring(mEndTime.length() - 5,
						mEndTime.length());
				String startHm = mStartTime.substring(mStartTime.length() - 5,
						mStartTime.length());

				// The body carries the token and customer id with the new slot; WP_ID is the
				// server id of the chosen station.
				submitParmers.put("TOKEN", dConfig.getUserToken());
				submitParmers.put("CUST_ID", dConfig.getCustId());
				submitParmers.put("DAY", mDay);
				submitParmers.put("TASK_ID", mTaskId);// 判断任务id为空，就不传递
														// 若不为空就传
				submitParmers.put("WP_ID", mStation);
				submitParmers.put("START_TIME", startHm);
				submitParmers.put("END_TIME", endHm);

				modifySubscribe("appOrderBookTimeUpdate",
						submitParmers.toString());

			} catch (Exception e) {
				e.printStackTrace();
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
	 * 判断修改后的时间是否可行，并进行数据更新
	 * DayEvents就是存放界面夫控件数据的集合,        ,addEvent集合只有一条数据
	 * @param isEmpty
	 * @param time
	 */
	private void testDataAndAddData(boolean isEmpty, Calendar time) {

		// This compares against the current time, although onEmptyViewClicked already demands a
		// start three days ahead.
		Calendar currentCalendar = Calendar.getInstance();
		if (time.getTimeInMillis() < currentCalendar.getTimeInMillis()) {
			Toast.makeText(mContext, "安装耗时太长，需加班作业，请选择其它时间", Toast.LENGTH_SHORT).show();
		} else {
			// calendar is the slot's own day at endTime:00 and calendar2 is the start plus
			// workTime. With end 18 and workTime 2.5, a 15:30 start ends at 18:00 and is accepted,
			// while 16:00 would end at 18:30 and be refused.
			Calendar calendar = (Calendar) time.clone();
			calendar.set(Calendar.HOUR_OF_DAY, endTime); // 设置最大时间
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// 判断最大时间和工作时间是否重合
			Calendar calendar2 = (Calendar) time.clone();
			calendar2.add(Calendar.MINUTE, (int) (workTime * 60));

			if (calendar.getTimeInMillis() >= calendar2.getTimeInMillis()) {// 时间段
				long endTime = calendar2.getTimeInMillis();
				boolean flag = true;
				// Only events on the chosen station are checked, and myDayEvent is skipped because
				// it is the booking being moved; the first overlap refuses the slot.
				for (int i = 0; i < dayEvents.size(); i++) {
					// 如果当前工位和已预约的工位号一致后，就判断时间有否重合
					if (dayEvents.get(i) != myDayEvent
							&& dayEvents.get(i).getCurrentAppointmentLocation() == currentAppointmentLocationNumber) {
						long cacheStartTime = dayEvents.get(i)
								.getEventStartTime().getTimeInMillis();
						long cacheEndTime = dayEvents.get(i).getEventEndTime()
								.getTimeInMillis();

						boolean intersect = intersect(
								time.getTimeInMillis(),
								endTime, cacheStartTime, cacheEndTime);

						// 时间有重合，提示
						if (intersect) {
							// 安装耗时太长，需加班作业，请选择其它时间
							Toast.makeText(mContext, "安装耗时太长，需加班作业，请选择其它时间",
									Toast.LENGTH_SHORT).show();
							flag = false;
							break;
						}
					}
				}

				if (flag) {
					// Either the previous pending event leaves the view, or the original booking
					// leaves both the view and dayEvents, so only one of the user's slots stays
					// visible.
					if (!isEmpty) { // 拿着这个去查看有虾有元素，有元素删除
						Iterator<Map.Entry<String, DayEvent>> iter = addEvent
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, DayEvent> entry = iter.next();
							DayEvent value = entry.getValue();
							dayView.removeData(value);
						}
					} else if (myDayEvent != null) {
						// 若为空，删除原有的预约
						dayView.removeData(myDayEvent);
						dayEvents.remove(myDayEvent);
					}

					// 用户是否点击的 判断 （add）根据当前日期加入集合
					DayEvent dayEvent = new DayEvent(4,
							currentAppointmentLocationNumber, time, calendar2,
							mStrCarId, mContext.getResources().getColor(
									R.color.orange));
					addEvent.clear();
					addEvent.put(currentDateString, dayEvent);
					dayView.setNewData(dayEvent);

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					Date startDate = new Date(dayEvent.getEventStartTime()
							.getTimeInMillis());
					Date endDate = new Date(dayEvent.getEventEndTime()
							.getTimeInMillis());
					String sDate = simpleDateFormat.format(startDate);
					String eDtes = simpleDateFormat.format(endDate);

					mStartTime = sDate;
					mEndTime = eDtes;
					// Station numbers start at 1 while wpId starts at 0, hence the minus one.
					mStation = wpId.get(currentAppointmentLocationNumber - 1);

					Log.e("dayEvent.getEventStartTime();", sDate + "===="
							+ eDtes + "工位---"
							+ dayEvent.getCurrentAppointmentLocation());
				}

			} else {
				// 安装耗时太长，需加班作业，请选择其它时间
				Toast.makeText(mContext, "安装耗时太长，需加班作业，请选择其它时间",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 计算时间是否有交集
	 */
	public boolean intersect(long originalStartTime, long originalEndTime,
			long currentStartTime, long currentEndTime) {
		// Intervals are treated as half-open, so 10:00–12:00 and 12:00–14:00 touch but do not
		// intersect and the result is false.
		return (originalStartTime < currentEndTime && currentStartTime < originalEndTime);
	}

	/**
	 * Compares year, month and day of year, so two times on the same calendar day match regardless
	 * of hour.
	 */
	private boolean isSameDay(Calendar cal1, Calendar cal2) {
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

}
