/*
 * Feeds a two-group expandable list of flash-sale coupons. Group 0 shows the items in the "yes"
 * array of viewData's first object, and group 1 shows the "no" array of its second object. Every
 * count, child lookup and row bind rereads those arrays through jsonArray2List. addData swaps in a
 * new list and triggers a redraw, while the host supplies the OnImmediatelyRob and RefreshView
 * listeners before rows are tapped or timers finish. Each child row runs a CountDownTimerView
 * toward a parsed end or start time; when it finishes, a group-0 row disables its button and a
 * group-1 row asks the host to refresh.
 */
package com.almefen.flash.sale;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.remind.RemindActionService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSaleAdapterCopy extends BaseExpandableListAdapter{
	private Context context;
	/**
	 * Element 0 is expected to hold the "yes" array and element 1 the "no" array; the getters
	 * below index these positions directly.
	 */
	private ArrayList<JSONObject> viewData;
	private AbSoapUtil mAbSoapUtil;
	private OnImmediatelyRob immediatelyRob;
	private Dialog loading;
	/**
	 * Fetched once in the constructor and used only by the remind-me click handler.
	 */
	private AlarmManager am;
	/**
	 * Invoked when a group-1 countdown finishes; null until setRefreshView is called.
	 */
	private RefreshView refreshView;
	
	public void setRefreshView(RefreshView refreshView) {
		this.refreshView = refreshView;
	}

	public void setImmediatelyRob(OnImmediatelyRob immediatelyRob){
		this.immediatelyRob = immediatelyRob;
	}
	
	public FlashSaleAdapterCopy(Context context, AbSoapUtil mAbSoapUtil) {
		super();
		this.context = context;
		viewData = new ArrayList<JSONObject>();
		this.mAbSoapUtil = mAbSoapUtil;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	/**
	 * Returns the live list the adapter reads, not a copy.
	 */
	public ArrayList<JSONObject> getSortList(){
		return viewData;
	}
	
	/**
	 * Keeps the caller's list reference rather than copying it, so later edits to that list appear
	 * on the next redraw.
	 */
	public void addData(ArrayList<JSONObject> viewData){
		this.viewData = viewData;
		notifyDataSetChanged();
	}
	
	public void setLoading(Dialog loading) {
		this.loading = loading;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return viewData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Once viewData is non-empty it must hold at least two entries, because index 1 is read
		// without a size check. With an empty "no" array only group 0 is shown; otherwise the
		// count is 2, so both groups are shown.
		int count = 0;
		if (viewData.isEmpty()) {
			count = 0;
		} else {
			// 获取未开始的的数量
			JSONArray yesArray = viewData.get(1).optJSONArray("no");
			if (yesArray == null || yesArray.length() == 0) {
				count = 1;
			} else {
				count = 2;
			}
		}
		return count;

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Group group = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flash_sale_list_group_item, null);
			group = new Group();
			group.tv_groupTitle = (TextView) convertView.findViewById(R.id.tv_groupTitle);
			convertView.setTag(group);
		} else {
			group = (Group) convertView.getTag();
		}
		// Group 0 stays counted even when "yes" is empty, so its header is hidden instead; group 1
		// is only counted when "no" has entries, so its header is always shown.
		if (groupPosition == 0) {
			JSONArray ary = viewData.get(0).optJSONArray("yes");
			if (ary == null || ary.length() == 0) {
				group.tv_groupTitle.setVisibility(View.GONE);
			} else {
				group.tv_groupTitle.setVisibility(View.VISIBLE);
			}
			group.tv_groupTitle.setBackgroundResource(R.drawable.bg_yzhl);
			group.tv_groupTitle.setText("抢购中");
		} else {
			group.tv_groupTitle.setVisibility(View.VISIBLE);
			group.tv_groupTitle.setBackgroundResource(R.drawable.bg_about_to_begin);
			group.tv_groupTitle.setText("即将开始");
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Converts the whole array on each call just to pick one element; returns null for an
		// empty array or a position other than 0 or 1.
		if (groupPosition == 0) {
			JSONArray ary = viewData.get(groupPosition).optJSONArray("yes");
			if (ary == null || ary.length() == 0) {
			} else {
				ArrayList<JSONObject> list = jsonArray2List(ary);
				return list.get(childPosition);
			}
		} else if (groupPosition == 1) {
			JSONArray ary = viewData.get(groupPosition).optJSONArray("no");
			if (ary == null || ary.length() == 0) {
			} else {
				ArrayList<JSONObject> list = jsonArray2List(ary);
				return list.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing or empty array gives 0 children, so an empty group 0 renders as its hidden
		// header alone.
		if (groupPosition == 0) {
			JSONArray ary = viewData.get(groupPosition).optJSONArray("yes");
			if (ary == null || ary.length() == 0) {
			} else {
				ArrayList<JSONObject> list = jsonArray2List(ary);
				return list.size();
			}
		} else if (groupPosition == 1) {
			JSONArray ary = viewData.get(groupPosition).optJSONArray("no");
			if (ary == null || ary.length() == 0) {
			} else {
				ArrayList<JSONObject> list = jsonArray2List(ary);
				return list.size();
			}
		}
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		JSONObject card = null;
		if (groupPosition == 0) {
			JSONArray ary = viewData.get(groupPosition).optJSONArray("yes");
			if (ary == null || ary.length() == 0) {
			} else {
				ArrayList<JSONObject> list = jsonArray2List(ary);
				card = list.get(childPosition);
			}
		} else if (groupPosition == 1) {
			JSONArray ary = viewData.get(groupPosition).optJSONArray("no");
			if (ary == null || ary.length() == 0) {
			} else {
				ArrayList<JSONObject> list = jsonArray2List(ary);
				card = list.get(childPosition);

			}
		}
		MotherChildHolder holder = null;
		// Rows are recycled through the holder kept in the view's tag, so each branch below resets
		// visibility and button state that a row from the other group may have left behind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flash_sale_list_child_item_copy, null);
			holder = new MotherChildHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_current_price);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			
			holder.tv_remind_me = (TextView) convertView.findViewById(R.id.tv_remind_me);
			holder.tv_immediately_rob = (TextView) convertView.findViewById(R.id.tv_immediately_rob);
			holder.time_text = (CountDownTimerView) convertView.findViewById(R.id.time_text);
			convertView.setTag(holder);
		} else {
			holder = (MotherChildHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(card.optString("PATH", ""), holder.iv_icon);
		holder.tv_title.setText(card.optString("COUPON_NAME", ""));
		
		if (groupPosition == 0) {
			holder.tv_immediately_rob.setText("免费抢");
			// The button is enabled only when ALLOW_APPLY is exactly "yes"; any other value,
			// including absent, shows the already-grabbed state.
			if("yes".equals(card.optString("ALLOW_APPLY", ""))){//是否允许申请
				holder.tv_immediately_rob.setBackgroundResource(R.drawable.bg_comment_selector);
				holder.tv_immediately_rob.setEnabled(true);
			}else{
				holder.tv_immediately_rob.setBackgroundResource(R.drawable.img_overdue);
				holder.tv_immediately_rob.setEnabled(false);
				holder.tv_immediately_rob.setText("已抢过");
			}
			holder.tv_current_price.setVisibility(View.GONE);
			holder.tv_remind_me.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_immediately_rob.setVisibility(View.VISIBLE);
			// Claimed percentage = GET_TOTAL / APPLY_PER_CUST * 100, truncated by the int cast;
			// for example, 30 and 120 give 25%.
			holder.tv_content.setText("已抢购"+(int)(card.optDouble("GET_TOTAL", 0d)/card.optDouble("APPLY_PER_CUST", 0d)*100)+"%");
			try {
				long nowTime = System.currentTimeMillis();
				// VALID_END must match yyyy-MM-dd HH:mm:ss in the device time zone; a parse
				// failure is caught below and leaves the timer untouched.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d1 = dateFormat.parse(card.optString("VALID_END"));
				long endTime = d1.getTime();
				long time = endTime - nowTime;
				// Remaining ms = end minus now; for example, an end of 12:00:00 and a now of
				// 11:59:30 give 30000. A value of zero or less means the sale is over, so the
				// timer is zeroed and the button is shown as ended.
				if (time <= 0) {
					holder.time_text.setTime(0, groupPosition, convertView);
					holder.time_text.stop();
					holder.tv_immediately_rob.setBackgroundResource(R.drawable.img_overdue);
					holder.tv_immediately_rob.setEnabled(false);
					holder.tv_immediately_rob.setText("已结束");
				} else {
					// The group position and row view are handed to the timer so its finish
					// callback can find this row's holder again.
					holder.time_text.setTime(time, groupPosition, convertView);
					holder.time_text.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (groupPosition == 1) {
			holder.tv_immediately_rob.setVisibility(View.GONE);
			holder.tv_current_price.setVisibility(View.GONE);
			holder.tv_remind_me.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.GONE);
			holder.tv_content.setText("￥" +card.optInt("ORIGINAL_PRICE", 0));
			holder.tv_content.setVisibility(View.GONE);
			try {
				long nowTime = System.currentTimeMillis();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Upcoming rows count down to VALID_START instead; an empty or malformed value
				// throws ParseException, which is caught below.
				Date d1 = dateFormat.parse(card.optString("VALID_START",""));
				long endTime = d1.getTime();
				long time = endTime - nowTime;
				if (time <= 0) {
					holder.time_text.setTime(0, groupPosition, convertView);
					holder.time_text.stop();
				} else {
					// The extra 2000 ms makes the finish callback, and with it the refresh, fire
					// two seconds after the nominal start.
					holder.time_text.setTime(time + 2000, groupPosition, convertView);
					holder.time_text.start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (card.optBoolean("isRemind", false)) {
			}
		}

		// Re-registered on every bind, replacing the listener from the row's previous item; the
		// callback gets the position and view given to setTime and rereads the holder from that
		// view's tag.
		holder.time_text.setOnFinishCountDown(new CountDownTimerView.OnFinishCountDown() {
			
			@Override
			public void onFinishCountDown(int groupPosition,View convertView) {
				if (groupPosition == 0) {
					((MotherChildHolder)convertView.getTag()).tv_immediately_rob.setBackgroundResource(R.drawable.img_overdue);
					((MotherChildHolder)convertView.getTag()).tv_immediately_rob.setEnabled(false);
					((MotherChildHolder)convertView.getTag()).tv_immediately_rob.setText("已结束");
				} else if (groupPosition == 1) {
					// Asks the host to reload the list once an upcoming sale's start time is
					// reached.
					refreshView.onRefreshView();
				}
			}
		});
		
		// Only the positions are passed; the receiver looks the item up itself, for example
		// through getChild.
		holder.tv_immediately_rob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				immediatelyRob.onImmediatelyRob(groupPosition, childPosition);
			}
		});
		
		// Rebuilds the item from the "no" array at this row's group and sets the trigger as
		// VALID_END minus the current elapsed-realtime reading minus 60000 ms. It then schedules
		// RemindActionService with an ELAPSED_REALTIME_WAKEUP alarm.
		holder.tv_remind_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject card = null;
				
					JSONArray ary = viewData.get(groupPosition).optJSONArray("no");
					if (ary == null || ary.length() == 0) {
					} else {
						ArrayList<JSONObject> list = jsonArray2List(ary);
						card = list.get(childPosition);
					}
				
				long when;
				try {
					when = SystemClock.elapsedRealtime();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d2 = dateFormat.parse(card.optString("VALID_END", ""));
					long endTime = d2.getTime();
					long time = endTime - when - 60000;
					Intent intent = new Intent(context, RemindActionService.class);
					intent.putExtra("message", card.optString("COUPON_NAME", "") + "即将开始抢购");
					// Request code 0 with the same target intent yields the same PendingIntent, so
					// AlarmManager replaces any earlier reminder set here.
					PendingIntent sender = PendingIntent.getService(context, 0,
							intent, Intent.FLAG_ACTIVITY_NEW_TASK);
					am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sender);
					Toast.makeText(context, "设置提醒成功", Toast.LENGTH_LONG).show();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holder for group header views, stored in the header's tag.
	 */
	class Group{
		TextView tv_groupTitle;
	}
	
	/**
	 * Holder for child rows, read from the row's tag by getChildView and by the countdown
	 * callback.
	 */
	class MotherChildHolder{
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_current_price;
		TextView tv_content;
		
		TextView tv_remind_me;
		TextView tv_immediately_rob;
		CountDownTimerView time_text;
	}
	
	/** 
	  * 将jsonArray转化为list
	  * @param jsonArray
	  * @return ArrayList<JSONObject> 
	  */
	  public ArrayList<JSONObject> jsonArray2List(JSONArray jsonArray) {
		// Returns the array's own JSONObjects, not copies, after writing isStart and isRemind as
		// false into each. Because getChildView calls this on every bind, isRemind is always false
		// when it is read. Null or empty input gives an empty list. A non-object element ends the
		// loop, and the entries gathered so far are returned, since the exception is swallowed.
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		try {
			if (jsonArray == null || jsonArray.length() == 0) {
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					object.put("isStart", false);
					object.put("isRemind", false);
					list.add(object);
				}
			}
		} catch (Exception e){
		}
		return list;

	}
	  
	/**
	 * Implemented by the host and called when an upcoming sale's countdown finishes.
	 */
	public interface RefreshView{
		public void onRefreshView();
	}
	

}
