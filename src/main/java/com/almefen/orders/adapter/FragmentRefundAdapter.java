/*
 * Feeds a list of refund orders, held as JSON objects, into a list view. From a row the user can
 * open the order's details, open a provider's store page, or delete a fully refunded order.
 * Callers fill the list with setItemTop or addItemLast, and must call setLoading before any
 * delete, because the remote callbacks show and dismiss that dialog. getView binds each row from
 * its JSON fields and wires its click handlers. Confirming a delete builds a JSON body in
 * requestBody and sends it through getAppOrderRemove as a SOAP call; when the reply's code is 0,
 * the row is removed.
 */
package com.almefen.orders.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.OrderDetailsActivity;
import com.almefen.mycollect.StoresDetailsActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRefundAdapter extends BaseAdapter {
	
	/**
	 * Operation name sent as arg0 of the SOAP call to ask the server to remove an order.
	 */
	private  final String REMOVE_ORDERS = "appOrderRemove";
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> mInfos;
	private AbSoapUtil mAbSoapUtil;
	private Dialog loading;
	/**
	 * Value of ORDER_TYPE that makes a row show the tai_icon drawable to the right of its task
	 * content.
	 */
	private String TAIBAOYANG = "taibaoyang";
	
	public FragmentRefundAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();
		if (mAbSoapUtil == null)
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);

	}
	
	/**
	 * Appends a page of orders after the current ones; the elements are added into the adapter's
	 * own list, then the view is redrawn.
	 */
	public void addItemLast(ArrayList<JSONObject> datas) {
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list with the caller's list object itself, so removals made here after a
	 * delete also show up in the caller's list.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
		notifyDataSetChanged();
	}
	
	
	public void setLoading(Dialog load){
		loading = load;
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
		// The row position doubles as the item id, so ids are not stable across removals.
		return position;
	}                                                                            

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Read before recycling so that the click listeners created below capture this row's JSON
		// object.
		final JSONObject jsonObject = mInfos.get(position);
		// Child views are looked up only when a new row is inflated; a recycled convertView
		// already carries its ViewHolder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_refund_list_item, null);
			holder = new ViewHolder();
			holder.rl_look_merchant = (RelativeLayout) convertView.findViewById(R.id.rl_look_merchant);
			holder.rl_orders_delete_and_comments = (RelativeLayout) convertView.findViewById(R.id.rl_orders_delete_and_comments);
			holder.ll_cancel_reservation = (LinearLayout) convertView.findViewById(R.id.ll_cancel_reservation);
			holder.ll_show_details = (LinearLayout) convertView.findViewById(R.id.ll_show_details);
			holder.ll_book_code = (LinearLayout) convertView.findViewById(R.id.ll_book_code);
			holder.tv_prov_name = (TextView) convertView.findViewById(R.id.tv_prov_name);
			holder.tv_task_state_name = (TextView) convertView.findViewById(R.id.tv_task_state_name);
			holder.tv_task_content = (TextView) convertView.findViewById(R.id.tv_task_content);
			holder.tv_book_code = (TextView) convertView.findViewById(R.id.tv_book_code);
			holder.tv_task_id = (TextView) convertView.findViewById(R.id.tv_task_id);
			holder.tv_order_fee = (TextView) convertView.findViewById(R.id.tv_order_fee);
			holder.tv_delete_orders = (TextView) convertView.findViewById(R.id.tv_delete_orders);
			holder.tv_orders_comments = (TextView) convertView.findViewById(R.id.tv_orders_comments);
			holder.tv_cancel_reservation = (TextView) convertView.findViewById(R.id.tv_cancel_reservation);
			holder.tv_orders_details = (TextView) convertView.findViewById(R.id.tv_orders_details);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The drawable is set in both branches so that a recycled row does not keep the icon of an
		// earlier order.
		String orderType = jsonObject.optString("ORDER_TYPE", "");
		if(TAIBAOYANG.equals(orderType)){
			holder.tv_task_content.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.tai_icon),null);
		}else{
			holder.tv_task_content.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
		}
		// An SRV_PROVIDER of "-1000" marks an order with no store. Its row shows the wish_order
		// string instead of PROV_NAME, and tapping the merchant area does nothing.
		final String carWashType = jsonObject.optString("SRV_PROVIDER", "");
		if ("-1000".equals(carWashType)) {
			holder.tv_prov_name.setText(mContext.getString(R.string.wish_order));
		} else {
			holder.tv_prov_name.setText(jsonObject.optString("PROV_NAME", ""));
		}
		holder.tv_task_state_name.setText(jsonObject.optString("ORDER_STATE_NAME", ""));
		holder.tv_task_content.setText(jsonObject.optString("TASK_CONTENT", ""));
		
		// A non-empty BOOK_CODE is shown in three groups of four characters, e.g. "123456789012"
		// becomes "1234 5678 9012". The code needs at least 12 characters, and characters past the
		// twelfth are not shown.
		String book_code = jsonObject.optString("BOOK_CODE", "");
		if(TextUtils.isEmpty(book_code)){
			holder.ll_book_code.setVisibility(View.GONE);
		}else{
			holder.ll_book_code.setVisibility(View.VISIBLE);
			StringBuffer buffer = new StringBuffer();
			buffer.append(book_code.substring(0, 4)+" ");
			buffer.append(book_code.substring(4, 8)+" ");
			buffer.append(book_code.substring(8, 12));
			holder.tv_book_code.setText(buffer.toString());
		}
		holder.tv_task_id.setText(jsonObject.optString("TASK_ID", ""));
		holder.tv_order_fee.setText("￥" + jsonObject.optString("ORDER_FEE", ""));

		// Opens OrderDetailsActivity with this row's task id, car id, car type and mileage as
		// extras.
		holder.tv_orders_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				intent.putExtra("taskId", mInfos.get(position).optString("TASK_ID"));
				intent.putExtra("CAR_ID", jsonObject.optString("CAR_ID", ""));
				intent.putExtra("CAR_TYPE", jsonObject.optString("CAR_TYPE", ""));
				intent.putExtra("car_mile",jsonObject.optString("CAR_MILE"));
				mContext.startActivity(intent);
			}
		});

		// Only rows whose SRV_TYPE is 85 show the ll_show_details section; a missing field counts
		// as 0 and hides it.
		if (jsonObject.optInt("SRV_TYPE", 0) == 85) {
			holder.ll_show_details.setVisibility(View.VISIBLE);
		} else {
			holder.ll_show_details.setVisibility(View.GONE);
		}
		// 查看商家
		holder.rl_look_merchant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"-1000".equals(carWashType)) {
					Intent intent = new Intent(mContext, StoresDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("SID", jsonObject.optString("SRV_PROVIDER", ""));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		// Missing fields become empty strings, so they fail every equality test below.
		final String type = jsonObject.optString("TYPE", "");
		final String Reviewed = jsonObject.optString("CUST_REVIEWED", "");
		final String refund = jsonObject.optString("REFUNDED", "");
		final String is_refunded = jsonObject.optString("IS_REFUNDED", "");
		
		// The delete area shows only when TYPE is "refund" and both REFUNDED and IS_REFUNDED are
		// "yes". It then shows just the delete button, labelled with delete_orders; every other
		// combination hides the whole area.
		if (!TextUtils.isEmpty(type)) {
			holder.rl_orders_delete_and_comments.setVisibility(View.VISIBLE);
			if ("refund".equals(type)) {
				if ("yes".equals(refund)) {
					if ("yes".equals(is_refunded)) {
						holder.tv_orders_comments.setVisibility(View.GONE);
						holder.tv_delete_orders.setVisibility(View.VISIBLE);
						holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.delete_orders));
					}else{
						holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
					}
				}else {
					holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
				}
			} else{
				holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
			}
		} else {
			holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
		}
		
		// Attached to every row, even where the button is hidden; it acts only for TYPE "refund"
		// and asks for confirmation before anything is sent.
		holder.tv_delete_orders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("refund".equals(type)){
					CustomDialog.showHintDialog(mContext, false, "提示", "是否删除", "取消", "确定", new CustomDialogButtonClickListener() {
			            @Override
			            public void rightButtonOnClickListener(Dialog dialog) {
			                dialog.dismiss();
			                // The right button confirms. The position is passed along so that the
			                // success callback can drop this row from the list.
			                getAppOrderRemove(position,REMOVE_ORDERS, requestBody(jsonObject.optString("TASK_ID", "")));
			            }

			            @Override
			            public void leftButtonOnClickListener(Dialog dialog) {
			                dialog.dismiss();
			            }
			        });
				}
			}
			
		});
		
	
		return convertView;
	}
	
   /**
    * Holds a row's child views so that recycled rows skip the findViewById lookups.
    */
   class ViewHolder {
		
		LinearLayout ll_cancel_reservation, ll_show_details, ll_book_code;
		RelativeLayout rl_look_merchant, rl_orders_delete_and_comments;
		TextView tv_prov_name, tv_task_state_name, tv_task_id, tv_book_code;
		TextView tv_delete_orders, tv_orders_comments, tv_task_content, tv_orders_details,tv_cancel_reservation;
		TextView tv_order_fee;
		ImageView iv_arrow;
	}

   /**
    * Packs the stored customer id and token from DataConfig with the given task id into a JSON
    * string. If a put fails, the empty string is returned and is still sent as the body.
    */
   private String requestBody(String task_id){
       String requestBody = "";
       JSONObject jsonObject = new JSONObject();
       try {
           jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
           jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
           jsonObject.put("TASK_ID", task_id);
           requestBody = jsonObject.toString();
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return requestBody;
   }
   /**
    * Calls the remote "call" method at Constants.URL with the operation name as arg0 and the JSON
    * body, received here as notice_ids, as arg1. The listener shows the loading dialog on start
    * and hides it on failure and on finish.
    */
   private void getAppOrderRemove(final int position,String portName, String notice_ids) {
       Log.e("portName+++", portName);
       AbSoapParams abSoapParams = new AbSoapParams();
       abSoapParams.put("arg0", portName);
       abSoapParams.put("arg1", notice_ids);
       mAbSoapUtil.setDotNet(false);
       mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", abSoapParams, new AbSoapListener() {
           @Override
           public void onSuccess(int i, String s) {
               Log.e("returnData+++++++++++++++", s);
               JSONObject jsonObject = null;
               try {
                   jsonObject = new JSONObject(s);
                   // A reply without "code" defaults to 1, so only an explicit 0 counts as success
                   // and removes the row.
                   int returnCode = jsonObject.optInt("code", 1);
                   if(returnCode ==0){
                	   // Removes by the position captured when the row was bound, so the list must
                	   // not have shifted since then for the intended order to go.
                	   mInfos.remove(position);
                	   notifyDataSetChanged();
                   }
                   // Skipped when the reply is not valid JSON; onFinish dismisses the dialog as
                   // well.
                   loading.dismiss();
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void onFailure(int i, String s, Throwable throwable) {
        	   // On failure the list is left unchanged and the row stays visible.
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
