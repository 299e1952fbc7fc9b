/*
 * Draws a fixed header of two rows (the date with arrows, then the station titles) above a
 * vertically scrolled grid. The grid has a row for each hour from mStartHour and a column for each
 * station after a time gutter. All positions come from top(), columnWidth() and mHourHeight, so
 * drawing in onDraw and hit testing in onTap share rectOf and the same geometry. mDate holds
 * midnight of the shown day as built by dayOf, and every day change runs through goToDate. Events
 * are drawn on the day of their start time, in their 1-based station column.
 */
package com.almefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day's timetable of a workshop: a column for each station (1-based) and a row for each working
 * hour. The day is changed by a sideways swipe, the arrows of the date row, goToToday or goToDate,
 * each change reported to the DayChangeListener; a tap on an event goes to the EventClickListener,
 * a tap on free time to the EmptyViewClickListener with that half hour and the station.
 */
public class DayView extends View {
	/**
	 * Midnight of the shown day with every other field cleared, so dayOf results compare by day
	 * with equals.
	 */
	private Calendar mDate;
	private int mStations = 1;
	private int mStartHour = 9;
	private int mEndHour = 18;
	private ArrayList<DayEvent> mEvents = new ArrayList<DayEvent>();
	/**
	 * Entry i is station i + 1; a missing entry counts as no camera.
	 */
	private ArrayList<Boolean> mCameras = new ArrayList<Boolean>();
	/**
	 * Pixels the grid is scrolled up, clamped before each draw and tap.
	 */
	private float mScrollY = 0;
	private final float mHourHeight, mRowHeight, mTimeWidth;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGesture;
	private DayChangeListener mDayChangeListener;
	private EventClickListener mEventClickListener;
	private EmptyViewClickListener mEmptyViewClickListener;

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHourHeight = 60 * density;
		mRowHeight = 30 * density;
		mTimeWidth = 48 * density;
		mPaint.setTextSize(13 * density);
		mDate = dayOf(Calendar.getInstance());
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here keeps the detector following the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, bringing later hours into view.
				mScrollY += distanceY;
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a fling at least twice as fast sideways as vertically changes the day; a
				// swipe to the left goes to the next day.
				if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
					moveDays(velocityX < 0 ? 1 : -1);
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public interface DayChangeListener {
		/**
		 * currentMonth is 1-based, unlike Calendar.MONTH.
		 */
		void onDayChange(Calendar currentDate, int currentYear, int currentMonth, int currentDay);
	}

	public interface EventClickListener {
		void onEventClick(DayEvent event, RectF eventRect);
	}

	public interface EmptyViewClickListener {
		void onEmptyViewClicked(Calendar time, Integer station);
	}

	/**
	 * The shown day is reported once the screen has set up its listeners.
	 */
	public void setOnDayChangeListener(DayChangeListener listener) {
		mDayChangeListener = listener;
		// post delays the report until the current work on the UI thread is done; every call
		// reports the shown day again.
		post(new Runnable() {
			@Override
			public void run() {
				notifyDayChange();
			}
		});
	}

	public void setOnEventClickListener(EventClickListener listener) {
		mEventClickListener = listener;
	}

	public void setOnEmptyViewClickListener(EmptyViewClickListener listener) {
		mEmptyViewClickListener = listener;
	}

	/**
	 * Number of stations and the working hours [startHour, endHour) of the shown day.
	 */
	public void setConfigurationMessage(int stations, int startHour, int endHour) {
		// e.g. (0, 9, 8) becomes one station from 9 to 10, so there is always at least one column
		// and one hour.
		mStations = Math.max(1, stations);
		mStartHour = startHour;
		mEndHour = Math.max(startHour + 1, endHour);
		invalidate();
	}

	/**
	 * The events to show and, per station, whether it has a camera.
	 */
	public void setAllData(ArrayList<DayEvent> events, ArrayList<Boolean> cameras) {
		// The lists are copied, so setNewData and removeData change this copy, not the caller's
		// lists.
		mEvents = new ArrayList<DayEvent>(events);
		mCameras = new ArrayList<Boolean>(cameras);
		invalidate();
	}

	public void setNewData(DayEvent event) {
		mEvents.add(event);
		invalidate();
	}

	public void removeData(DayEvent event) {
		mEvents.remove(event);
		invalidate();
	}

	public void goToToday() {
		goToDate(Calendar.getInstance());
	}

	public void goToDate(Calendar date) {
		Calendar day = dayOf(date);
		// Only a different day triggers a redraw and a notification.
		if (!day.equals(mDate)) {
			mDate = day;
			invalidate();
			notifyDayChange();
		}
	}

	/**
	 * Scrolls so that the given hour of the day is at the top (as far as the hours reach).
	 */
	public void goToHour(double hour) {
		// e.g. start 9, hour 13.5 and 120 px per hour give 4.5 × 120 = 540 px, which is later
		// clamped to the scrollable range.
		mScrollY = (float) ((hour - mStartHour) * mHourHeight);
		invalidate();
	}

	private void moveDays(int days) {
		// Works on a clone so that mDate is unchanged when goToDate compares the days.
		Calendar day = (Calendar) mDate.clone();
		day.add(Calendar.DAY_OF_MONTH, days);
		goToDate(day);
	}

	private void notifyDayChange() {
		if (mDayChangeListener != null) {
			mDayChangeListener.onDayChange((Calendar) mDate.clone(), mDate.get(Calendar.YEAR),
					mDate.get(Calendar.MONTH) + 1, mDate.get(Calendar.DAY_OF_MONTH));
		}
	}

	private static Calendar dayOf(Calendar time) {
		Calendar day = Calendar.getInstance();
		// clear zeroes the time fields, which set(year, month, day) alone would leave at the
		// current time.
		day.clear();
		day.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	private float columnWidth() {
		// e.g. 480 px wide, a 96 px gutter and 4 stations give 96 px per column.
		return (getWidth() - mTimeWidth) / mStations;
	}

	private float top() {
		// Screen y of mStartHour's line: under the two header rows, moved up by the scroll.
		return 2 * mRowHeight - mScrollY;
	}

	private RectF rectOf(DayEvent event) {
		Calendar start = event.getEventStartTime();
		Calendar end = event.getEventEndTime();
		// Events without a station, or starting on another day, are not placed.
		if (event.getCurrentAppointmentLocation() == null || !dayOf(start).equals(mDate)) {
			return null;
		}
		float left = mTimeWidth + (event.getCurrentAppointmentLocation() - 1) * columnWidth();
		// e.g. a start of 10:30, with mStartHour 9 and 120 px per hour, lies 180 px below top().
		float y1 = top() + (float) (hoursOf(start) - mStartHour) * mHourHeight;
		float y2 = top() + (float) (hoursOf(end) - mStartHour) * mHourHeight;
		// An event that ends on a later day is drawn down to midnight.
		if (!dayOf(end).equals(mDate)) {
			y2 = top() + (24 - mStartHour) * mHourHeight;
		}
		return new RectF(left + 2, y1, left + columnWidth() - 2, y2);
	}

	private static double hoursOf(Calendar time) {
		return time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60.0;
	}

	private void clampScroll() {
		// Content height minus view height, never below 0; e.g. 120 + 9 × 120 − 800 = 400 px.
		float maxScroll = Math.max(0, 2 * mRowHeight + (mEndHour - mStartHour) * mHourHeight - getHeight());
		mScrollY = Math.max(0, Math.min(maxScroll, mScrollY));
	}

	private void onTap(float x, float y) {
		clampScroll();
		// In the first header row, the left third goes back a day, the right third goes forward
		// and the middle does nothing.
		if (y < mRowHeight) {
			if (x < getWidth() / 3f) {
				moveDays(-1);
			} else if (x > getWidth() * 2 / 3f) {
				moveDays(1);
			}
			return;
		}
		if (y < 2 * mRowHeight || x < mTimeWidth) {
			return;
		}
		// Searched from the end because later events are drawn on top.
		for (int i = mEvents.size() - 1; i >= 0; i--) {
			RectF rect = rectOf(mEvents.get(i));
			if (rect != null && rect.contains(x, y)) {
				if (mEventClickListener != null) {
					mEventClickListener.onEventClick(mEvents.get(i), rect);
				}
				return;
			}
		}
		// e.g. 120 px per hour and y − top() = 190 give slot 3, which with mStartHour 9 is 10:30;
		// x − gutter = 200 with 96 px columns gives station 3.
		int halfHours = (int) ((y - top()) / (mHourHeight / 2));
		int station = (int) ((x - mTimeWidth) / columnWidth()) + 1;
		if (halfHours < 0 || halfHours >= (mEndHour - mStartHour) * 2 || station > mStations) {
			return;
		}
		Calendar time = (Calendar) mDate.clone();
		time.set(Calendar.HOUR_OF_DAY, mStartHour + halfHours / 2);
		time.set(Calendar.MINUTE, halfHours % 2 * 30);
		if (mEmptyViewClickListener != null) {
			mEmptyViewClickListener.onEmptyViewClicked(time, Integer.valueOf(station));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		// Clamping here undoes overscroll from onScroll or goToHour.
		clampScroll();
		float colWidth = columnWidth();
		canvas.drawColor(Color.WHITE);
		canvas.save();
		// The clip keeps scrolled grid content off the two header rows, which are drawn after
		// restore.
		canvas.clipRect(0, 2 * mRowHeight, width, getHeight());
		// h reaches mEndHour to draw the closing line, which gets no label.
		for (int h = mStartHour; h <= mEndHour; h++) {
			float y = top() + (h - mStartHour) * mHourHeight;
			mPaint.setColor(Color.LTGRAY);
			canvas.drawLine(0, y, width, y, mPaint);
			if (h < mEndHour) {
				mPaint.setColor(Color.DKGRAY);
				canvas.drawText(String.format("%02d:00", h), 4, y + mPaint.getTextSize() + 4, mPaint);
			}
		}
		for (int i = 0; i <= mStations; i++) {
			mPaint.setColor(Color.LTGRAY);
			canvas.drawLine(mTimeWidth + i * colWidth, top(), mTimeWidth + i * colWidth, getHeight(), mPaint);
		}
		for (DayEvent event : mEvents) {
			RectF rect = rectOf(event);
			if (rect != null) {
				mPaint.setColor(event.getShowColor());
				canvas.drawRect(rect, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawText(event.getMessage() == null ? "" : event.getMessage(), rect.left + 4,
						rect.top + mPaint.getTextSize() + 4, mPaint);
			}
		}
		canvas.restore();
		mPaint.setColor(Color.DKGRAY);
		String date = new SimpleDateFormat("yyyy-MM-dd EEEE").format(mDate.getTime());
		canvas.drawText("<", 12, mRowHeight * 0.7f, mPaint);
		canvas.drawText(">", width - 12 - mPaint.measureText(">"), mRowHeight * 0.7f, mPaint);
		canvas.drawText(date, (width - mPaint.measureText(date)) / 2, mRowHeight * 0.7f, mPaint);
		for (int i = 0; i < mStations; i++) {
			boolean camera = i < mCameras.size() && mCameras.get(i);
			String title = "工位" + (i + 1) + (camera ? " 可视" : "");
			mPaint.setColor(camera ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(title, mTimeWidth + i * colWidth + (colWidth - mPaint.measureText(title)) / 2,
					mRowHeight * 1.7f, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, 2 * mRowHeight, width, 2 * mRowHeight, mPaint);
	}
}
