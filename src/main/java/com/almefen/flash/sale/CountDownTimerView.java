/*
 * Countdown widget that shows remaining days, hours, minutes and seconds as two-digit text.
 * setTime splits a millisecond total into those fields. start runs a one-second Timer whose task
 * posts to a Handler, so countDown runs on the thread that built the view. When the count reaches
 * zero, countDown cancels the timer and calls the finish listener with the group and view given to
 * setTime, so setOnFinishCountDown must be called before then.
 */
package com.almefen.flash.sale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 *@类描述 ：限时秒杀倒计时
 */
@SuppressLint("HandlerLeak")
public class CountDownTimerView extends LinearLayout {

	/**
	 * Millisecond sizes of each unit; the largest, 86,400,000, still fits in int arithmetic.
	 */
	private final long DAY_TO_MSEC = 1000 * 60 * 60 * 24;
	private final long HOUR_TO_MSEC = 1000 * 60 * 60;
	private final long MINUTE_TO_MSEC = 1000 * 60;
	private final long SECOND_TO_MSEC = 1000;
	/** 上下文*/
	private Context context;
	/** 定时器 */
	private Timer timer;
	private TextView tv_day, tv_hour, tv_min, tv_sec;
	/** 剩余的天、时、分、秒 */
	private long day, hour, min, sec;
	/** 所属商品组序号 */
	private int group;
	/** 倒计时View */
	private View view;
	/** 倒计时结束监听 */
	private OnFinishCountDown onFinishCountDown;

	public CountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_countdowntimer, this);
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		tv_min = (TextView) view.findViewById(R.id.tv_min);
		tv_sec = (TextView) view.findViewById(R.id.tv_sec);
	}

	/**
	 * @描述：设置倒计时结束监听
	 *@方法名：setOnFinishCountDown
	 */
	public void setOnFinishCountDown(OnFinishCountDown onFinishCountDown) {
		this.onFinishCountDown = onFinishCountDown;
	}
	
	/**
	 * @描述:开始计时
	 *@方法名：start
	 */
	public void start() {
		// 倒计时
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's background thread, so it only posts a message and leaves
					// the view updates to the handler.
					handler.sendEmptyMessage(0);
				}

			}, 0, 1000);
		}
	}
	
	/** 
	 * @描述:取消计时
	 *@方法名：stop
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * @描述:设置时间
	 *@方法名：setTime
	 *@param totalTime 总时间
	 *@param group 所属商品组序号
	 *@param view 倒计时控件(用于监听中使用)
	 */
	public void setTime(long totalTime, int group, View view) {
		this.group = group;
		this.view = view;
		// Negative totals clamp to zero, which displays all zeros.
		if (totalTime <= 0) {
			totalTime = 0;
		}
		// Each unit is taken from what the larger units leave over. For example, 90,061,000 ms
		// gives 1 day, 1 hour, 1 minute and 1 second; leftover milliseconds under a second are
		// dropped.
		day = totalTime / DAY_TO_MSEC;
		hour = (totalTime-day*DAY_TO_MSEC) / HOUR_TO_MSEC;
		min = (totalTime-day*DAY_TO_MSEC-hour*HOUR_TO_MSEC) / MINUTE_TO_MSEC;
		sec = (totalTime-day*DAY_TO_MSEC-hour*HOUR_TO_MSEC-min*MINUTE_TO_MSEC) / SECOND_TO_MSEC;
		// Values below 10 get a leading zero; a day count of 100 or more shows all its digits.
		tv_day.setText(day<10 ? "0"+day : day+"");
		tv_hour.setText(hour<10 ? "0"+hour : hour+"");
		tv_min.setText(min<10 ? "0"+min : min+"");
		tv_sec.setText(sec<10 ? "0"+sec : sec+"");
	}
	
	/** 倒计时减 */
	private void countDown() {
		// Already at zero on this tick: the listener fires only if a timer is running, and stop
		// clears it, so it fires once.
		if (sec == 0 && min == 0 && hour == 0 && day == 0) {
			if (timer != null) {
				stop();
				onFinishCountDown.onFinishCountDown(group, view);
			}
			return;
		}
		// Borrows down the units: 0d 1h 0m 0s becomes 0h 59m 59s, and an hour borrow from a
		// nonzero day sets hours to 23.
		sec--;
		if (sec < 0) {
			min--;
			sec = 59;
			if (min < 0) {
				min = 59;
				hour--;
				if (hour < 0) {
					hour = 23;
					if (day > 0) {
						day--;
					}
				}
			}
		}
		// Reaching zero on this tick stops and notifies at once; the fields below still update so
		// the display ends at all zeros.
		if (sec == 0 && min == 0 && hour == 0 && day == 0) {
			stop();
			onFinishCountDown.onFinishCountDown(group, view);
		}
		tv_day.setText(day<10 ? "0"+day : day+"");
		tv_hour.setText(hour<10 ? "0"+hour : hour+"");
		tv_min.setText(min<10 ? "0"+min : min+"");
		tv_sec.setText(sec<10 ? "0"+sec : sec+"");
	}
	
	/** 处理UI的定时器通知 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countDown();
		}
	};
	
	public interface OnFinishCountDown {
		/** @描述：倒计时结束
		 * @方法名：onFinishCountDown
		 */
		void onFinishCountDown(int group, View view);
	}
	
}
