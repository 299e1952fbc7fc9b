/*
 * Renders an order's task timeline as a list where each row shows a state name, a time and an
 * optional action button, and opens the screen for the row's state when that button is tapped.
 * getView picks one of three row layouts by position, binds STATE_NAME and TIME from the row's
 * JSON, then passes the button's label and visibility to buttonType and its click handling to
 * myOnClickListener, both switching on STATE_ID. Both also read the order-level JSON in object and
 * static OrderMsg fields, so setObject must be called before rows are drawn, since a null object
 * makes buttonType throw.
 */
package com.almefen.orders.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.location.GpsLocationActivity;
import com.almefen.myOrders.ActivityOrdersComments;
import com.almefen.myOrders.GuWenActivity;
import com.almefen.myOrders.JianCeActivity;
import com.almefen.myOrders.OrderMsg;
import com.almefen.myOrders.XianChangImageActivity;
import com.almefen.ui.OrderPickupActivity;
import com.almefen.ui.TestcarFaceActivity;
import com.almefen.util.BackCall;

import org.json.JSONObject;

public class TaskListAdapter extends MyBaseAdapter {
	/**
	 * Row type codes from getItemViewType; they must stay within 0..getViewTypeCount()-1 because
	 * ListView uses them to index its recycle pools.
	 */
	public static final int VALUE_TIME_TOP = 0;
	public static final int VALUE_LEFT_CENTER = 1;
	public static final int VALUE_LEFT_BOTTOM = 2;
	private BackCall call;
	public JSONObject object;
	
	public void setObject(JSONObject object){
		this.object = object;
	}

	public TaskListAdapter(Context context) {
		super(context);
	}

	public void setCall(BackCall call) {
		this.call = call;
	}

	@Override
	public int getViewTypeCount() {
		 // Must equal the number of distinct values getItemViewType can return.
		 return 3;
	}
	 @Override  
     public int getItemViewType(int position) {  
         // With 3 rows, positions 0, 1 and 2 give top, center and bottom; with 2 rows, top and
         // bottom; a single row is always top.
         if (datas.size() == 1) {  
             return VALUE_TIME_TOP;  
         } else if (position == 0) {  
             return VALUE_TIME_TOP;  
         } else if(position == datas.size()-1){
        	 return VALUE_LEFT_BOTTOM;
         }else {  
             return VALUE_LEFT_CENTER;  
         }   
     }  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only hands back a convertView of the same view type, so the getTag cast below
		// matches the holder stored when that layout was inflated; afterwards only the holder for
		// this type is non-null.
		int type = getItemViewType(position) ;
		ViewHolderTop topHolder = null;  
        ViewHolderCenter centerHolder = null;  
        ViewHolderBottom bottomHolder = null;  
		final JSONObject item = datas.get(position);
		if (convertView == null) {
			switch (type) {
			case VALUE_TIME_TOP:
				topHolder = new ViewHolderTop();
				convertView = inflater.inflate(R.layout.task_item_top, null);
				topHolder.iv_top_icon = (ImageView) convertView.findViewById(R.id.iv_top_icon);
				topHolder.top_divide = convertView.findViewById(R.id.top_divide);
				topHolder.tv_top_name = (TextView) convertView.findViewById(R.id.tv_top_name);
				topHolder.tv_top_time = (TextView) convertView.findViewById(R.id.tv_top_time);
				topHolder.tv_top_button = (TextView) convertView.findViewById(R.id.tv_top_button);
				convertView.setTag(topHolder);
				break;
			case VALUE_LEFT_CENTER:
				centerHolder = new ViewHolderCenter();
				convertView = inflater.inflate(R.layout.task_item_center, null);
				centerHolder.iv_center_icon = (ImageView) convertView.findViewById(R.id.iv_center_icon);
				centerHolder.tv_center_name = (TextView) convertView.findViewById(R.id.tv_center_name);
				centerHolder.tv_center_time = (TextView) convertView.findViewById(R.id.tv_center_time);
				centerHolder.tv_center_button = (TextView) convertView.findViewById(R.id.tv_center_button);
				convertView.setTag(centerHolder);
				break;
			case VALUE_LEFT_BOTTOM: 
				bottomHolder = new ViewHolderBottom();   
				convertView = inflater.inflate(R.layout.task_item_boottom, null);  
				bottomHolder.iv_bottom_icon = (ImageView) convertView.findViewById(R.id.iv_bottom_icon);
				bottomHolder.tv_bottom_name = (TextView) convertView.findViewById(R.id.tv_bottom_name);
				bottomHolder.tv_bottom_time = (TextView) convertView.findViewById(R.id.tv_bottom_time);
				bottomHolder.tv_bottom_button = (TextView) convertView.findViewById(R.id.tv_bottom_button);
				convertView.setTag(bottomHolder);  
				break;  
			default:  
				break;
			}
		} else {
			switch (type) {
			case VALUE_TIME_TOP:
				topHolder = (ViewHolderTop) convertView.getTag();
				break;
			case VALUE_LEFT_CENTER:
				centerHolder = (ViewHolderCenter) convertView.getTag();
				break;
			case VALUE_LEFT_BOTTOM:
				bottomHolder = (ViewHolderBottom) convertView.getTag();
				break;
			}
		}
		// Missing keys give "" for name and time and 0 for the state id, which buttonType's
		// default case hides.
		final String state_name = item.optString("STATE_NAME");
		final String time = item.optString("TIME");
		final int stateId = item.optInt("STATE_ID", 0);
		switch (type) {
		case VALUE_TIME_TOP:
			// Both branches are set because a recycled top view may still carry the other
			// visibility; the divider is hidden only when the list has a single entry.
			if (datas.size() == 1) {
				topHolder.top_divide.setVisibility(View.GONE);
			}else{
				topHolder.top_divide.setVisibility(View.VISIBLE);
			}
			topHolder.tv_top_name.setText(state_name);
			topHolder.tv_top_time.setText(time);
			// A new listener is attached on every bind so a recycled button acts on this row's
			// state, not the one it showed before.
			buttonType(position,item, stateId, topHolder.tv_top_button);
			topHolder.tv_top_button.setOnClickListener(new myOnClickListener(item, stateId));
			break;
		case VALUE_LEFT_CENTER:
			centerHolder.tv_center_name.setText(state_name);
			centerHolder.tv_center_time.setText(time);
			buttonType(position,item, stateId, centerHolder.tv_center_button);
			centerHolder.tv_center_button.setOnClickListener(new myOnClickListener(item, stateId));
			break;
		case VALUE_LEFT_BOTTOM:
			bottomHolder.tv_bottom_name.setText(state_name);
			bottomHolder.tv_bottom_time.setText(time);
			buttonType(position,item,stateId,bottomHolder.tv_bottom_button);
			bottomHolder.tv_bottom_button.setOnClickListener(new myOnClickListener(item, stateId));
			break;
		}
		return convertView;
	}
	
	/**
	 * 按钮是否显示
	 * @param position  当前的位置
	 * @param item
	 * @param stateId
	 * @param btn
	 */
	private void buttonType(int position,JSONObject item , int stateId, TextView btn) {
		String reviewed = object.optString("CUST_REVIEWED");//评价状态
		String refunded = object.optString("REFUNDED");//退款状态
		String IS_REFUNDED =object.optString("IS_REFUNDED");//是否可退款
		// Every branch sets visibility explicitly because buttons are reused across rows in
		// different states.
		switch (stateId) {
		case 72:
			btn.setText("取车单");
			btn.setVisibility(View.VISIBLE);
			break;
		case 74:
			btn.setText("去评价");
			Log.i("LOG", "reviewed是否评价过："+reviewed);
			//已评价或已退款时评价按钮不显示
			if("no".equals(reviewed) && "no".equals(refunded)){
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.GONE);
			}
			break;
		case 77:
			btn.setText("定位车辆");
			btn.setVisibility(View.VISIBLE);
			break;
		case 80:
			btn.setText("定位车辆");
			btn.setVisibility(View.VISIBLE);
			break;
		case 78:
			btn.setText("查看现场");
			btn.setVisibility(View.VISIBLE);
			break;
		case 79:
			btn.setText("检测报告");
			btn.setVisibility(View.VISIBLE);
			break;
		case 75:
			btn.setText("预约时间");
			// Shown only for service type 85 and only on the first row, e.g. srvType 85 at
			// position 2 still hides it.
			if (OrderMsg.srvType == 85 && position == 0) {
				btn.setVisibility(View.VISIBLE);
			} else {
				btn.setVisibility(View.GONE);
			}
			break;
		case 76:
			btn.setText("顾问信息");
			btn.setVisibility(View.VISIBLE);
			break;
		case 81:
			// The label is set but the button stays hidden, and onClick has no branch for 81.
			btn.setText("交付单");
			btn.setVisibility(View.GONE);
			break;
		
		default:
			btn.setVisibility(View.GONE);
			break;
		}
	}

	class ViewHolderTop {  
		ImageView iv_top_icon;
		View top_divide;
		TextView tv_top_name;
		TextView tv_top_time;
		TextView tv_top_button;
    }  
   class ViewHolderCenter{    
	   ImageView iv_center_icon;
	   TextView tv_center_name;
	   TextView tv_center_time;
	   TextView tv_center_button;
   }  
   class ViewHolderBottom{
	   ImageView iv_bottom_icon;
	   TextView tv_bottom_name;
	   TextView tv_bottom_time;
	   TextView tv_bottom_button;
   } 
   
   /**
    * Keeps the row's state id and switches on it when tapped; the Intent is created once per
    * listener, so repeated taps on one button overwrite the same extras.
    */
   class myOnClickListener implements View.OnClickListener{
	   private int stateId;
	   private JSONObject item;
	   private Intent intent ;

	   public myOnClickListener(JSONObject item, int stateId){
		   this.item= item;
		   this.stateId =stateId;
		   intent = new Intent();
	   }

	@Override
	public void onClick(View v) {
		// Handles the same ids buttonType can show; task and booking values come from static
		// OrderMsg fields as they are at click time, not from the row item.
		switch (stateId) {
		case 72:
			intent.setClass(mContext, TestcarFaceActivity.class);
			intent.putExtra("taskId", OrderMsg.taskId);
			// Advisor name and phone are joined with a tab into one extra.
			intent.putExtra("guwen", object.optString("EMP_NAME")+"\t"+object.optString("EMP_TEL"));
			mContext.startActivity(intent);
			break;
		case 74:
			intent.setClass(mContext, ActivityOrdersComments.class);
			intent.putExtra("taskId", OrderMsg.taskId);
			intent.putExtra("SID", OrderMsg.sid);
			mContext.startActivity(intent);
			break;
		case 77:
			intent.setClass(mContext, GpsLocationActivity.class);//定位车辆
			intent.putExtra("taskId", OrderMsg.taskId);
			intent.putExtra("tel", object.optString("EMP_TEL"));
			// States 77 and 80 open the same location screen and differ only in this boolean
			// extra.
			intent.putExtra("flage", true);
			mContext.startActivity(intent);
			break;
		case 80:
			intent.setClass(mContext, GpsLocationActivity.class);//定位车辆
			intent.putExtra("taskId", OrderMsg.taskId);
			intent.putExtra("tel", object.optString("EMP_TEL"));
			intent.putExtra("flage", false);
			mContext.startActivity(intent);
			break;
		case 78:
			intent.setClass(mContext, XianChangImageActivity.class);
			intent.putExtra("taskId", OrderMsg.taskId);
			mContext.startActivity(intent);
			break;
		case 79:
			intent.setClass(mContext, JianCeActivity.class);
			intent.putExtra("taskId", OrderMsg.taskId);
			mContext.startActivity(intent);
			break;
		case 75:
			intent.setClass(mContext, OrderPickupActivity.class);
			// This screen gets the task id under "TASK_ID", not "taskId" as the others do.
			intent.putExtra("TASK_ID", OrderMsg.taskId);
			intent.putExtra("dlv_srv", OrderMsg.dlv_srv);
			intent.putExtra("prov_sid", OrderMsg.prov_sid);
			intent.putExtra("mBookCode", OrderMsg.mBookCode);
			mContext.startActivity(intent);
			break;
		case 76:
			intent.setClass(mContext, GuWenActivity.class);// 顾问信息界面
			intent.putExtra("taskId", OrderMsg.taskId);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	   
   }
}
