/*
 * Binds a list of order JSON objects to list rows, showing each order's provider, state, content,
 * booking code, id and fee. Row clicks open order details, store details or the comment screen.
 * Two actions go through the shared SOAP utility: deleting an order and fetching a share link.
 * Both show and dismiss the Dialog passed to setLoading, so setLoading must be called before
 * either request starts. A successful delete drops the clicked row from mInfos and redraws. A
 * successful link fetch stores the URL in redPickerUrl and asks whether to share to chat or
 * timeline, kept in send_type; shareWx then sends a webpage message through the WeChat API made in
 * the constructor.
 */
package com.almefen.orders.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.ActivityOrdersComments;
import com.almefen.myOrders.OrderDetailsActivity;
import com.almefen.mycollect.StoresDetailsActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;
import com.almefen.util.pay.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述: 评价列表
 */
public class FragmentEvaluateAdapter extends BaseAdapter {

	/**
	 * getWXAppSupportAPI() must return at least this for sharing to go ahead; lower values only
	 * show a toast with the value in hex.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Operation name sent as arg0 when deleting an order.
	 */
	private final String REMOVE_ORDERS = "appOrderRemove";
	/**
	 * Operation name sent as arg0 when fetching the share link.
	 */
	private final String APPORDERSHARE = "appOrderShare";
	/**
	 * Backing rows, one JSON object per order; setItemTop replaces the reference, addItemLast
	 * appends to it, and a successful delete removes from it.
	 */
	private ArrayList<JSONObject> mInfos;
	private Context mContext;
	private LayoutInflater inflater;

	private AbSoapUtil mAbSoapUtil;
	private Dialog loading;

	// 微信

	private int send_type;// 0是朋友，1是朋友圈
	/**
	 * Created and registered once here, then used by both the support-level check and shareWx.
	 */
	private IWXAPI api;
	// 分享链接地址
	private String redPickerUrl = "";
	/**
	 * ORDER_TYPE value that puts the tai_icon drawable to the right of the task content.
	 */
	private String TAIBAOYANG = "taibaoyang";

	public FragmentEvaluateAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();
		// 微信
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");

		// The field is still null at this point, so each adapter fetches the shared SOAP instance
		// once.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	/**
	 * @功能描述:追加一些item
	 * @param infos
	 */
	public void addItemLast(ArrayList<JSONObject> infos) {
		// Appends to the current list and redraws, for loading further pages.
		mInfos.addAll(infos);
		notifyDataSetChanged();
	}

	/**
	 * @功能描述:刷新
	 * @param infos
	 */
	public void setItemTop(ArrayList<JSONObject> infos) {
		// Keeps the caller's list object itself, so later appends and deletes also change that
		// list.
		mInfos = infos;
		notifyDataSetChanged();
	}

	/**
	 * @功能描述:加载
	 * @param loading
	 */
	public void setLoading(Dialog loading) {
		// Must be set before any share or delete request, because the SOAP callbacks call show and
		// dismiss on it without a null check.
		this.loading = loading;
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
		// The position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	/**
	 * Builds a webpage message from redPickerUrl, falling back to a fixed address when it is
	 * empty. It adds the app's title, download text and red_picker_icon thumbnail, and sends it to
	 * the scene in send_type.
	 */
	private void shareWx() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject textObj = new WXWebpageObject();
		if (StringUtils.isEmpty(redPickerUrl)) {
			textObj.webpageUrl = "192.168.0.90/surprise.html";
		} else {
			textObj.webpageUrl = redPickerUrl;
		}
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = mContext.getResources().getString(R.string.wx_title);
		msg.description = mContext.getResources().getString(R.string.wx_desc_download);
		msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.red_picker_icon), true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives the request a tag of "webpage" followed by the current millisecond count, so
		// separate sends get different transactions.
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Set by the dialog in getShareUrl: WXSceneSession for a chat, WXSceneTimeline for the
		// timeline.
		req.scene = send_type;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type gives just the millisecond count as the tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder = null;
		// Child views are looked up once at inflation and cached in the tag. Recycled rows reuse
		// them, so every branch below sets visibility or drawables both ways to clear state left
		// by the previous order.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_evaluate_list_item, null);
			holder = new ViewHolder();
			holder.rl_look_merchant = (RelativeLayout) convertView.findViewById(R.id.rl_look_merchant);
			holder.rl_orders_delete_and_comments = (RelativeLayout) convertView
					.findViewById(R.id.rl_orders_delete_and_comments);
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
			holder.share_tv = (TextView) convertView.findViewById(R.id.share_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String orderType = jsonObject.optString("ORDER_TYPE", "");
		// The else branch clears the drawable, so a recycled row does not keep the icon.
		if (TAIBAOYANG.equals(orderType)) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.tai_icon);
			holder.tv_task_content.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		} else {
			holder.tv_task_content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		//分享
		holder.share_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests the share link for this row's TASK_ID; the request body comes from
				// requestBody.
				getShareUrl(position,APPORDERSHARE,requestBody(jsonObject.optString("TASK_ID","")));
				
			}
			
		});

		final String carWashType = jsonObject.optString("SRV_PROVIDER", "");
		// An SRV_PROVIDER of "-1000" shows the wish_order text instead of PROV_NAME and also
		// disables the merchant click below.
		if ("-1000".equals(carWashType)) {
			holder.tv_prov_name.setText(mContext.getString(R.string.wish_order));
		} else {
			holder.tv_prov_name.setText(jsonObject.optString("PROV_NAME", ""));
		}
		holder.tv_task_state_name.setText(jsonObject.optString("ORDER_STATE_NAME", ""));
		holder.tv_task_content.setText(jsonObject.optString("TASK_CONTENT", ""));
		String book_code = jsonObject.optString("BOOK_CODE", "");
		// An empty or missing BOOK_CODE hides the whole booking-code line.
		if (TextUtils.isEmpty(book_code)) {
			holder.ll_book_code.setVisibility(View.GONE);
		} else {
			holder.ll_book_code.setVisibility(View.VISIBLE);
			StringBuffer buffer = new StringBuffer();
			// Splits the code into three groups of four, e.g. "123456789012" becomes "1234 5678
			// 9012". The fixed substring bounds need a code of at least 12 characters.
			buffer.append(book_code.substring(0, 4) + " ");
			buffer.append(book_code.substring(4, 8) + " ");
			buffer.append(book_code.substring(8, 12));
			holder.tv_book_code.setText(buffer.toString());
		}
		holder.tv_task_id.setText(jsonObject.optString("TASK_ID", ""));
		// The fee is prefixed with the yuan sign; a missing fee shows the sign alone.
		holder.tv_order_fee.setText("￥" + jsonObject.optString("ORDER_FEE", ""));
		
		holder.ll_show_details.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens order details with this order's car id, car type, task id and mileage.
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				intent.putExtra("CAR_ID", jsonObject.optString("CAR_ID", ""));
				intent.putExtra("CAR_TYPE", jsonObject.optString("CAR_TYPE", ""));
				intent.putExtra("taskId", mInfos.get(position).optString("TASK_ID"));
				intent.putExtra("car_mile", jsonObject.optString("CAR_MILE"));
				mContext.startActivity(intent);
			}
		});
		int srvType = jsonObject.optInt("SRV_TYPE", 0);
		// The details link shows only for SRV_TYPE 85; a missing SRV_TYPE defaults to 0 and is
		// hidden.
		if (srvType == 85) {
			holder.ll_show_details.setVisibility(View.VISIBLE);
		} else {
			holder.ll_show_details.setVisibility(View.GONE);
		}
		holder.rl_look_merchant.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"-1000".equals(carWashType)) {
					// Opens store details with SID set to this order's SRV_PROVIDER.
					Intent intent = new Intent(mContext, StoresDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("SID", jsonObject.optString("SRV_PROVIDER", ""));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		final String type = jsonObject.optString("TYPE", "");// unreview代表未评价
		final String commentYesOrNo = jsonObject.optString("CUST_REVIEWED", "");// 是否评论
		jsonObject.optString("REFUNDED", "");// 0(未退款)1(退款成功)2(退款失败)
		// The delete/comment bar is visible only when TYPE is "unreview". Delete is then always
		// shown, and comment only when CUST_REVIEWED is "no". Any other TYPE, including empty,
		// hides the bar.
		if (!TextUtils.isEmpty(type)) {
			holder.rl_orders_delete_and_comments.setVisibility(View.VISIBLE);
			if ("unreview".equals(type)) {// 未评价
				holder.tv_delete_orders.setVisibility(View.VISIBLE);
				holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.delete_orders));
				if ("no".equals(commentYesOrNo)) {// no为未发表评论
					holder.tv_orders_comments.setVisibility(View.VISIBLE);
					holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.orders_comments));
				} else {
					holder.tv_orders_comments.setVisibility(View.GONE);
				}
			} else {
				holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
			}
		} else {
			holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
		}
		// 删除订单（取消）
		holder.tv_delete_orders.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("unreview".equals(type) || "refund".equals(type)) {
					// Deleting needs confirmation: the left button only closes the dialog, and the
					// right one closes it and sends the delete request.
					CustomDialog.showHintDialog(mContext, false, "提示", "是否删除", "取消", "确定",
							new CustomDialogButtonClickListener() {

								@Override
								public void rightButtonOnClickListener(Dialog dialog) {
									dialog.dismiss();
									// The position captured when this row was bound is the index
									// the delete callback removes.
									getAppOrderRemove(position, REMOVE_ORDERS,
											requestBody(jsonObject.optString("TASK_ID", "")));
								}

								@Override
								public void leftButtonOnClickListener(Dialog dialog) {
									dialog.dismiss();
								}
							});
				}
			}
		});
		// 评论
		holder.tv_orders_comments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the comment screen with the task content, the booking code's used time and
				// SID.
				if ("unreview".equals(type)) {// 未评价
					Intent intent = new Intent(mContext, ActivityOrdersComments.class);
					intent.putExtra("TASK_CONTENT", jsonObject.optString("TASK_CONTENT", ""));
					intent.putExtra("BOOK_CODE_USED_TIME", jsonObject.optString("BOOK_CODE_USED_TIME", ""));
					intent.putExtra("SID", jsonObject.optString("SID", ""));
					mContext.startActivity(intent);
				}
			}
		});
		// 分享按钮不显示
		holder.share_tv.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		RelativeLayout rl_look_merchant, rl_orders_delete_and_comments;
		LinearLayout ll_cancel_reservation, ll_show_details, ll_book_code;// 取消预约，查看详情
		TextView tv_prov_name, tv_task_state_name, tv_task_content, tv_book_code, tv_task_id, tv_order_fee,
				tv_delete_orders, tv_orders_comments;
		TextView tv_cancel_reservation, tv_orders_details,share_tv;
	}
	/**
	 * Builds the arg1 payload from the customer id and token held by DataConfig plus the task id,
	 * e.g. {"CUST_ID":…,"TOKEN":…,"TASK_ID":"T1"}. If building the JSON throws, it returns an
	 * empty string.
	 */
	private String requestBody(String task_id){
		String s = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("TASK_ID", task_id);
			s = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * @功能描述:获取分享连接地址
	 */
	private void getShareUrl(final int position,String arg0, String arg1) {
		// arg0 names the server operation and arg1 carries the JSON body. Both go to the "call"
		// SOAP method at Constants.URL in the non-.NET mode.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					loading.dismiss();
					JSONObject returnInfo = new JSONObject(content);
					// A missing code defaults to 1, so only an explicit 0 counts as success;
					// anything else just leaves the dialog dismissed.
					int returnCode = returnInfo.optInt("code", 1);
					if (returnCode == 0) {
						JSONObject details = returnInfo.optJSONObject("details");
						// Stored in the field so shareWx can read it once the user picks a scene.
						redPickerUrl = details.optString("URL", "");
						if (!StringUtils.isEmpty(redPickerUrl)) {
							DialogUtil.shareWxFriends(mContext, new BackCall() {
								
								@Override
								public void deal(int whichButton, Object... obj) {
									// The tapped button id picks the scene and closes the picker;
									// any other id leaves send_type as it was, initially 0.
									switch (whichButton) {
									case R.id.wx_friends:
										send_type = SendMessageToWX.Req.WXSceneSession;
										((Dialog)obj[0]).dismiss();
										break;
									case R.id.wx_circle:
										send_type = SendMessageToWX.Req.WXSceneTimeline;
										((Dialog)obj[0]).dismiss();
										break;
									default:
										break;
									}
									int wxSdkVersion = api.getWXAppSupportAPI();
									// WeChat must be installed by package name first; only then is
									// its support level compared with TIMELINE_SUPPORTED_VERSION
									// before sharing.
									if(Utils.isAvilible(mContext, "com.tencent.mm")){
										if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
											Toast.makeText(mContext, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline supported",
													Toast.LENGTH_LONG).show();
											shareWx();
										} else {
											Toast.makeText(mContext,
													"wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported--暂不支持",
													Toast.LENGTH_LONG).show();
										}
									}else{
										Toast.makeText(mContext, "您还未安装微信", Toast.LENGTH_LONG).show();
									}
								}
							},null);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
			}

			@Override
			public void onStart() {
				// Shows the dialog when the request begins; onSuccess, onFailure and onFinish each
				// dismiss it.
				loading.show();
			}

			@Override
			public void onFinish() {
				loading.dismiss();
			}
		});
	}
	/**
	 * @功能描述:删除订单（取消）
	 */
	private void getAppOrderRemove(final int position, String arg0, String arg1) {
		Log.e("portName+++", arg0);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					// Any JSON parse error is only printed, so the list stays unchanged and
					// onFinish closes the dialog.
					JSONObject returnInfo = new JSONObject(content);
					int returnCode = returnInfo.optInt("code", 1);
					if (returnCode == 0) {
						// Removes the row at the index captured when the delete was tapped and
						// redraws.
						mInfos.remove(position);
						notifyDataSetChanged();
					}
					loading.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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
