/*
 * Renders task state history as a vertical timeline: the first row is highlighted, middle rows are
 * grey, and the last row is highlighted only when its TASK_STATE equals the value given to
 * SetCurrentTaskState. One holder per recycled view keeps the original heights of the state block
 * and line, so row 0 can be enlarged and other rows restored. Rows in states 72, 77, 78 and 80
 * show a message icon; tapping it passes the row's JSON, stored as the icon's tag, to the BackCall
 * from setCall, which must be set before any tap.
 */
package com.almefen.orders.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.util.BackCall;

import org.json.JSONObject;

public class TaskStateListAdapter extends MyBaseAdapter {
	private BackCall call;
	JSONObject jsonObject;
	int task_state;
	private int current_task_state;
	private Context mContext;
	public TaskStateListAdapter(Context context, String taskId) {
		super(context);
		this.mContext = context;
	}
	public void SetCurrentTaskState(int current_task_state) {
		this.current_task_state = current_task_state;
	}
	public void setCall(BackCall call) {
		this.call = call;
	}
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: at density 1.5,
	 * 90dp gives 135.5, so 135.
	 */
	private int dip2px(Context mContext,float dpValue){
        final float scale = mContext.getResources().getDisplayMetrics().density;  
        return (int)(dpValue*scale + 0.5f);  
}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.current_task_state_list_item, null);
			holder = new ViewHolder();
			holder.ll_middle_state = (LinearLayout) convertView.findViewById(R.id.ll_middle_state);
			holder.cb_current_state2 = (ImageView) convertView.findViewById(R.id.cb_current_state2);
			holder.cb_current_middle = (ImageView) convertView.findViewById(R.id.cb_current_middle);
			holder.cb_current_end = (ImageView) convertView.findViewById(R.id.cb_current_end);
			holder.vertical_line_fl = (FrameLayout) convertView.findViewById(R.id.vertical_line_fl);
			holder.tv_task_time = (TextView) convertView.findViewById(R.id.tv_task_time);
			holder.tv_task_content2 = (TextView) convertView.findViewById(R.id.tv_task_content2);
			holder.msg_tip = (ImageView) convertView.findViewById(R.id.msg_tip);
			// Captured before any row changes them, so they keep the layout's original heights;
			// the LayoutParams object belongs to the view, so row 0's enlargement would otherwise
			// persist when the view is reused at another position.
			holder.middleHeight = holder.ll_middle_state.getLayoutParams().height;
			holder.lineHeight = holder.vertical_line_fl.getLayoutParams().height;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsobj = datas.get(position);
		if (jsobj != null) {
			// The tag carries this row's data to the click listener, so a recycled icon reports
			// the row it now shows.
			holder.msg_tip.setTag(jsobj);
		}
		// jsonObject and task_state are fields overwritten on every bind, so they only describe
		// the row bound most recently.
		jsonObject = datas.get(position);
		holder.msg_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call.deal(R.id.msg_tip, holder.msg_tip.getTag(), holder.msg_tip);
			}
		});
		task_state = jsonObject.optInt("TASK_STATE", 0);
		String task_state_name = jsonObject.optString("TASK_STATE_NAME", "");
		String task_deal_date = jsonObject.optString("DEAL_DATE", "");

		// Row 0 gets a 90dp state block and a 70dp line, the checked dot and orange text.
		if (position ==0) {
			ViewGroup.LayoutParams lp = holder.ll_middle_state.getLayoutParams();
			lp.height = dip2px(mContext,90); // 像素
			ViewGroup.LayoutParams lpiv = holder.vertical_line_fl.getLayoutParams();
			lpiv.height = dip2px(mContext,70);// 像素
			holder.cb_current_state2.setVisibility(View.VISIBLE);
			holder.cb_current_middle.setVisibility(View.GONE);
			holder.cb_current_state2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_checked_dot));
			holder.tv_task_content2.setTextColor(mContext.getResources().getColor(R.color.orange_text));
			holder.tv_task_time.setTextColor(mContext.getResources().getColor(R.color.orange_text));
		} else {
			holder.ll_middle_state.getLayoutParams().height = holder.middleHeight;
			holder.vertical_line_fl.getLayoutParams().height = holder.lineHeight;
			// The last row's end marker and orange text appear only when its state equals
			// current_task_state, e.g. both 79; otherwise it is grey.
			if (position == datas.size() - 1) {
				holder.cb_current_state2.setVisibility(View.GONE);
				holder.cb_current_middle.setVisibility(View.VISIBLE);
				holder.tv_task_time.setTextColor(mContext.getResources().getColor(R.color.gray));
				if (current_task_state == task_state) {
					holder.cb_current_end.setVisibility(View.VISIBLE);
					holder.tv_task_content2.setTextColor(mContext.getResources().getColor(R.color.orange_text));
				} else {
					holder.cb_current_end.setVisibility(View.GONE);
					holder.tv_task_content2.setTextColor(mContext.getResources().getColor(R.color.gray));
				}
			} else {
				holder.ll_middle_state.setVisibility(View.VISIBLE);
				holder.cb_current_state2.setVisibility(View.GONE);
				holder.cb_current_middle.setVisibility(View.VISIBLE);
				holder.cb_current_end.setVisibility(View.GONE);
				holder.cb_current_state2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_unchecked_dot));
				holder.tv_task_content2.setTextColor(mContext.getResources().getColor(R.color.gray));
				holder.tv_task_time.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}

		int size = datas.size();
		holder.tv_task_content2.setText(task_state_name);
		holder.tv_task_time.setText(task_deal_date);

		// optString turns a numeric TASK_STATE into its decimal text, so an int 77 matches "77";
		// other states use INVISIBLE, not GONE, so the icon's space is kept.
		if( !"72".equals(datas.get(position).optString("TASK_STATE"))
		  	&&!"77".equals(datas.get(position).optString("TASK_STATE"))
			&&!"72".equals(datas.get(position).optString("TASK_STATE"))
		  	&&!"78".equals(datas.get(position).optString("TASK_STATE"))
			&&!"80".equals(datas.get(position).optString("TASK_STATE"))){
			holder.msg_tip.setVisibility(View.INVISIBLE);
		} else {

			holder.msg_tip.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_middle_state;
		ImageView cb_current_state2;
		ImageView iv_top_line;
		ImageView cb_current_middle;
		ImageView cb_current_end;
		FrameLayout vertical_line_fl;
		TextView tv_task_time;
		TextView tv_task_content2;
		ImageView msg_tip;
		int middleHeight;
		int lineHeight;
	}
}
