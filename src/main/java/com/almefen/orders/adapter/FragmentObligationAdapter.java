/*
 * Binds a list of order records, each a JSONObject, to list rows and wires each row's buttons to
 * other screens or to remote calls. getView reads fields such as TYPE, SRV_TYPE, REFUNDED and
 * IS_REFUNDED to pick which action buttons show and what they say, and the same TYPE value decides
 * what a tap does. Refund and delete taps first show a confirm dialog, then requestBody builds the
 * JSON payload and a SOAP request goes out through AbSoapUtil. The shared loading dialog is shown
 * when a request starts and dismissed when it ends, so setLoading must be called before any
 * request, and the Context passed in must be an Activity because it is cast.
 */
package com.almefen.orders.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.ActivityOrdersComments;
import com.almefen.myOrders.OrderDetailsActivity;
import com.almefen.mycollect.StoresDetailsActivity;
import com.almefen.ui.OrderPickupDetailsActivity;
import com.almefen.ui.SubscribeUpkeepActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentObligationAdapter extends BaseAdapter {
	/**
	 * Port name sent as arg0 for the delete request; the refund request passes its port name
	 * inline instead.
	 */
	private final String REMOVE_ORDERS="appOrderRemove";
	private Context mContext;
	private Activity mActivity;
	/**
	 * Backing rows: setItemTop swaps in the caller's list object, and addItemLast appends to
	 * whichever list is current.
	 */
	private ArrayList<JSONObject> mInfos;
	private LayoutInflater inflater;
	private AbSoapUtil mAbSoapUtil;
	/**
	 * Progress dialog shared by both SOAP requests; it is only set from outside through
	 * setLoading, never created here.
	 */
	private Dialog loading;
	
	public FragmentObligationAdapter(Context context) {
		this.mContext = context;
		// The cast throws ClassCastException when the adapter is built with a Context that is not
		// an Activity.
		mActivity=(Activity)mContext;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();
		// The field is still null in a new object, so this branch always runs and the shared
		// instance is fetched.
		if(mAbSoapUtil==null){
			mAbSoapUtil=AbSoapUtil.getInstance(mContext);
		}
	}

	/**
	 * Appends a page of rows and refreshes; addAll throws NullPointerException if datas is null.
	 */
	public void addItemLast(ArrayList<JSONObject> datas) {
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Assigns the given list directly, so later edits the caller makes to datas show after the
	 * next refresh.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
		notifyDataSetChanged();
	}
	
	public void setLoading(Dialog loading){
		this.loading=loading;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder;
		// Rows are recycled, so every visibility set below must be set again for each order or a
		// reused row keeps the last order's state; that is why the fee and the QR area are reset
		// to VISIBLE on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_orders_all_list_item, null);
			holder = new ViewHolder();
			holder.rl_look_merchant = (RelativeLayout) convertView
					.findViewById(R.id.rl_look_merchant);
			holder.rl_orders_delete_and_comments=(RelativeLayout) convertView
					.findViewById(R.id.rl_orders_delete_and_comments);
			holder.ll_cancel_reservation = (LinearLayout) convertView
					.findViewById(R.id.ll_cancel_reservation);
			holder.ll_show_details=(LinearLayout)convertView.findViewById(R.id.ll_show_details);
			holder.ll_book_code=(LinearLayout)convertView.findViewById(R.id.ll_book_code);
			holder.tv_prov_name = (TextView) convertView
					.findViewById(R.id.tv_prov_name);
			holder.tv_task_state_name = (TextView) convertView
					.findViewById(R.id.tv_task_state_name);
			holder.tv_task_content = (TextView) convertView
					.findViewById(R.id.tv_task_content);
			holder.tv_book_code = (TextView) convertView
					.findViewById(R.id.tv_book_code);
			holder.tv_task_id=(TextView)convertView.findViewById(R.id.tv_task_id);
			holder.tv_order_fee=(TextView)convertView.findViewById(R.id.tv_order_fee);
			holder.tv_delete_orders=(TextView)convertView.findViewById(R.id.tv_delete_orders);
			holder.tv_orders_comments=(TextView)convertView.findViewById(R.id.tv_orders_comments);
			holder.tv_cancel_reservation=(TextView)convertView.findViewById(R.id.tv_cancel_reservation);
			holder.tv_orders_details=(RelativeLayout)convertView.findViewById(R.id.tv_orders_details);
			holder.see_qusongcar =(TextView)convertView.findViewById(R.id.see_qusongcar);

			holder.qr_code_rl=(RelativeLayout) convertView.findViewById(R.id.qr_code_rl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An SRV_PROVIDER of "-1000" shows a fixed string instead of the provider name. It also
		// stops the store-details tap, and on unuse non-85 rows it hides the action bar.
		final String carWashType=jsonObject.optString("SRV_PROVIDER",""); 
		if("-1000".equals(carWashType)){
			holder.tv_prov_name.setText(mContext.getString(R.string.wish_order));
		}
		else{
			holder.tv_prov_name.setText(jsonObject.optString("PROV_NAME", ""));
		}
		holder.tv_task_state_name
				.setText(jsonObject.optString("ORDER_STATE_NAME", ""));
		holder.tv_task_content.setText(jsonObject.optString("TASK_CONTENT", ""));
		// The code is shown in groups of four, for example "123456789012" becomes "1234 5678
		// 9012"; any characters past the twelfth are not shown.
		final String book_code=jsonObject.optString("BOOK_CODE","");
		if(TextUtils.isEmpty(book_code)){
			holder.ll_book_code.setVisibility(View.GONE);
		}
		else{
			holder.ll_book_code.setVisibility(View.VISIBLE);
			StringBuffer buffer=new StringBuffer();
			buffer.append(book_code.substring(0,4)+" ");
			buffer.append(book_code.substring(4,8)+" ");
			buffer.append(book_code.substring(8,12));
			holder.tv_book_code.setText(buffer.toString());
		}

		holder.tv_task_id.setText(jsonObject.optString("TASK_ID",""));
		// The fee gets a yen-sign prefix, so a missing ORDER_FEE shows the sign alone.
		holder.tv_order_fee.setText("￥"+jsonObject.optString("ORDER_FEE",""));
		holder.tv_order_fee.setVisibility(View.VISIBLE);
		holder.qr_code_rl.setVisibility(View.VISIBLE);
		
		// The details screen gets taskId plus car fields; optString with no default returns an
		// empty string for a missing CAR_MILE.
		holder.tv_orders_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,OrderDetailsActivity.class);
				intent.putExtra("taskId", mInfos.get(position).optString("TASK_ID"));

				intent.putExtra("CAR_ID",jsonObject.optString("CAR_ID",""));
				intent.putExtra("CAR_TYPE",jsonObject.optString("CAR_TYPE",""));
				// 车里程
				intent.putExtra("car_mile",jsonObject.optString("CAR_MILE"));
				
				mActivity.startActivity(intent);
			}
		});

		// A missing SRV_TYPE reads as 0. Only 85 shows ll_show_details and, on unuse rows, the
		// reservation button.
		int srv_type = jsonObject.optInt("SRV_TYPE", 0);  // 85 预约
		if(srv_type == 85){
			holder.ll_show_details.setVisibility(View.VISIBLE);
		}
		else{
			holder.ll_show_details.setVisibility(View.GONE);
		}
		holder.rl_look_merchant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"-1000".equals(carWashType)){
					Intent intent = new Intent(mContext,
							StoresDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("SID",jsonObject.optString("SRV_PROVIDER", ""));					
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
					
			}
		});
		// TYPE chooses the action bar: unuse, unreview, refund and homesrv are handled below, and
		// an empty or other value hides both the bar and see_qusongcar.
		final String type=jsonObject.optString("TYPE", "");// unuse unreview refund homesrv   unuse纯预约还没使用 ，unreview待评价 ，refund退款中(领取预约,退款中)
		final String commentYesOrNo=jsonObject.optString("CUST_REVIEWED", ""); // 是否评论   no    yes
		final String refund=jsonObject.optString("REFUNDED", ""); //订单的退款申请 yes  no
		String ask_srv_time_start = jsonObject.optString("ASK_SRV_TIME_START", ""); //预约服务开始时间
		final String is_refunded=jsonObject.optString("IS_REFUNDED", "");//退款失败no  退款成功yes
		if(!TextUtils.isEmpty(type)){
			holder.see_qusongcar.setVisibility(View.GONE);
			holder.rl_orders_delete_and_comments.setVisibility(View.VISIBLE);
			// For example, an unuse order with SRV_TYPE 85 and an empty ASK_SRV_TIME_START shows
			// both the refund and the reservation buttons. Once a start time is set, only refund
			// shows.
			if("unuse".equals(type)){
				if(srv_type == 85){
					holder.tv_delete_orders.setVisibility(View.VISIBLE);
					holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.apply_refund));
					if(TextUtils.isEmpty(ask_srv_time_start)){
						holder.tv_orders_comments.setVisibility(View.VISIBLE);
						holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.reservation));
					}
					else{
						holder.tv_orders_comments.setVisibility(View.GONE);
					}
				}
				else{
					//普通电子卷的订单
					if("-1000".equals(carWashType)){//没有订单类型标识,也没有预约和退款
						holder.rl_orders_delete_and_comments.setVisibility(View.GONE);		
					}
					else{
						holder.tv_orders_comments.setVisibility(View.GONE);
						holder.tv_delete_orders.setVisibility(View.VISIBLE);
						holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.apply_refund));
					}										
				}															
			}
			else if("unreview".equals(type)){ //待评价的     1)删除订单   2)评论订单
				// Delete is always offered here; the comment button shows only when CUST_REVIEWED
				// is exactly "no".
				holder.tv_delete_orders.setVisibility(View.VISIBLE);
				holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.delete_orders));
				if("no".equals(commentYesOrNo)){
					holder.tv_orders_comments.setVisibility(View.VISIBLE);
					holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.orders_comments));
				}
				else{
					holder.tv_orders_comments.setVisibility(View.GONE);
				}
			}
			else if("refund".equals(type)){//退款中  退款成功/退款失败
				// The delete button shows only when REFUNDED and IS_REFUNDED are both "yes"; any
				// other pair hides the whole bar.
				if("yes".equals(refund)){//有申请退款的
					if("yes".equals(is_refunded)){//退款成功
						holder.tv_orders_comments.setVisibility(View.GONE);
						holder.tv_delete_orders.setVisibility(View.VISIBLE);
						holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.delete_orders));
					}
					else{
						holder.rl_orders_delete_and_comments.setVisibility(View.GONE);	
					}					
				}
				else{
					holder.rl_orders_delete_and_comments.setVisibility(View.GONE);					
				}	
			}
			// 上门订单
			else if("homesrv".equals(type)){

	        	// Home-service rows hide the fee and the QR area and swap the action bar for
	        	// see_qusongcar, which opens pickup details for this row's TASK_ID.
	        	holder.tv_order_fee.setVisibility(View.GONE);
	        	holder.qr_code_rl.setVisibility(View.GONE);

				holder.see_qusongcar.setVisibility(View.VISIBLE);
				holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
				holder.see_qusongcar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String taskId = jsonObject.optString("TASK_ID","");
						Intent intent=new Intent(mContext,OrderPickupDetailsActivity.class);
						intent.putExtra("taskId",taskId);
						mActivity.startActivity(intent);
					}
				});
			}
			else{
				holder.see_qusongcar.setVisibility(View.GONE);
				holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
			}
		}
		else{
			holder.see_qusongcar.setVisibility(View.GONE);
			holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
		}
		// One listener covers both labels of this button and checks TYPE rather than the label:
		// unuse sends a refund request, unreview or refund sends a delete request, and any other
		// TYPE does nothing.
		holder.tv_delete_orders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			if("unuse".equals(type)){
				CustomDialog.showHintDialog(mContext,false,"确认申请退款？","申请之后将无法恢复", "取消", "确定", new CustomDialogButtonClickListener() {
					
					@Override
					public void rightButtonOnClickListener(Dialog d) {
						// The confirm dialog is closed before the request starts, so only the
						// loading dialog is on screen while it runs.
						d.dismiss();
						appOrderRefundApply("appOrderRefundApply",requestBody(jsonObject.optString("TASK_ID", "")));
					}
					
					@Override
					public void leftButtonOnClickListener(Dialog d) {
						d.dismiss();
					}
				});							
			         }
			else if("unreview".equals(type)||"refund".equals(type)){
				   CustomDialog.showHintDialog(mContext,false,"提示","是否删除", "取消", "确定", new CustomDialogButtonClickListener() {
					
					@Override
					public void rightButtonOnClickListener(Dialog d) {
						d.dismiss();
                        // The row's position is passed along so the row can be dropped from mInfos
                        // once the server confirms.
                        getAppOrderRemove(position,REMOVE_ORDERS, requestBody(jsonObject.optString("TASK_ID", "")));
					}
					
					@Override
					public void leftButtonOnClickListener(Dialog d) {
						d.dismiss();
					}
				});
			         }
			}
		});
		
		// Like the delete button, this one checks TYPE. Unuse opens the reservation screen with
		// SRV_PROVIDER as SID, and unreview opens the comment screen, which reads SID from the
		// order's own SID field.
		holder.tv_orders_comments.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("unuse".equals(type)){
					Intent intent =new Intent(mContext,SubscribeUpkeepActivity.class);
					intent.putExtra("TASK_ID", jsonObject.optString("TASK_ID", ""));
					intent.putExtra("SID", jsonObject.optString("SRV_PROVIDER",""));
					mContext.startActivity(intent);
				 }
				else if("unreview".equals(type)){	
					Intent intent = new Intent(mContext, ActivityOrdersComments.class);
					intent.putExtra("TASK_CONTENT", jsonObject.optString("TASK_CONTENT", ""));
					intent.putExtra("BOOK_CODE_USED_TIME", jsonObject.optString("BOOK_CODE_USED_TIME", ""));
					intent.putExtra("SID", jsonObject.optString("SID",""));
					mContext.startActivity(intent);
				}

				}
		});
		 return convertView;		
		
	}
	/**
	 * Holds the child views looked up once per inflated row; it is stored as the row's tag and
	 * reused when the row is recycled.
	 */
	class ViewHolder {
		RelativeLayout rl_look_merchant,tv_orders_details;
		LinearLayout ll_cancel_reservation,ll_show_details,ll_book_code;
		TextView tv_prov_name, tv_task_state_name, tv_task_content,
				tv_book_code,tv_task_id,tv_order_fee,tv_delete_orders,tv_orders_comments,tv_cancel_reservation,see_qusongcar;

		RelativeLayout rl_orders_delete_and_comments,qr_code_rl;


	}
	/**
	 * @Description: json请求报文
	 */
	private String requestBody(String task_id) {
		// Builds a payload such as {"CUST_ID":…,"TOKEN":…,"TASK_ID":…} from the stored login data;
		// on JSONException the trace is printed and an empty string is returned.
		String str="";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("TASK_ID", task_id);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return str;
	}

			/**
			 * @Description: 申请退款
			 * @param portName
			 * @param soapDatas 
			 */
		  private void appOrderRefundApply(String portName,String soapDatas){
				Log.e("portName+++", portName);
			// arg0 names the server port and arg1 carries the JSON payload; both requests use the
			// same remote "call" operation at Constants.URL.
			AbSoapParams params = new AbSoapParams();
			params.put("arg0", portName);
			params.put("arg1", soapDatas);
			mAbSoapUtil.setDotNet(false);
			mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
					new AbSoapListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.e("returnData+++++++++++++++", content);
							try {
								JSONObject jsonObject=new JSONObject(content);
								// A missing or non-numeric code defaults to 1 and counts as a
								// failure; only 0 counts as success.
								int returnCode=jsonObject.optInt("code",1);	
							if(returnCode==0){
								Toast.makeText(mContext,"申请退款成功",Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(mContext,"申请退款失败",Toast.LENGTH_SHORT).show();
							}
							// The loading dialog is also dismissed in onFailure and onFinish;
							// dismissing a dialog that is already hidden has no effect.
							loading.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							loading.dismiss();
						}

						@Override
						public void onStart() {
							loading.show();
						}

						@Override
						public void onFinish() {
							loading.dismiss();
						}

					});
					
		}
		  
		  /**
			 * @Description: 删除订单
			 * 
			 */
		  private void getAppOrderRemove(final int position,String portName,String soapDatas){
				Log.e("portName+++", portName);
			AbSoapParams params = new AbSoapParams();
			params.put("arg0", portName);
			params.put("arg1", soapDatas);
			mAbSoapUtil.setDotNet(false);
			mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
					new AbSoapListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.e("returnData+++++++++++++++", content);
							try {
								JSONObject jsonObject=new JSONObject(content);
								int returnCode=jsonObject.optInt("code",1);	
							if(returnCode==0){
								// On success the row at the position captured when it was bound is
								// removed and the list refreshes; a nonzero code leaves the list
								// as it is and shows no message.
								mInfos.remove(position);
							    notifyDataSetChanged();
							}									
							loading.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}					
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							loading.dismiss();
						}

						@Override
						public void onStart() {
							loading.show();
						}

						@Override
						public void onFinish() {
							loading.dismiss();
						}
					});
					
		}			
				
}
