/*
 * Shows a list of pending orders, each a JSONObject, as rows with provider, state, content, fee
 * and a booking code split into groups of four. Row buttons open the order, merchant and booking
 * screens, ask to confirm a refund, or fetch a share link and post it through the WeChat SDK.
 * Refund and share requests go through the shared AbSoapUtil and show or hide the loading dialog,
 * so setLoading must be called before any such click. getShareUrl's callback sets redPickerUrl and
 * send_type, which shareWx then reads, and a successful refund removes its row from mInfos.
 */
package com.almefen.orders.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.OrderDetailsActivity;
import com.almefen.mycollect.StoresDetailsActivity;
import com.almefen.taibao.ModifySubscribeStation;
import com.almefen.ui.SubscribeUpkeepActivity;
import com.almefen.util.BackCall;
import com.almefen.util.BookCodeOnClick;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;
import com.almefen.util.pay.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentToBeUsedAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private Dialog loading;

	/**
	 * Backing rows, one order per entry; a list index is the position used by getItem, getItemId
	 * and the refund removal.
	 */
	private ArrayList<JSONObject> mInfos;
	private AbSoapUtil mAbSoapUtil;
	/**
	 * WeChat scene picked in the share chooser; shareWx copies it into the request.
	 */
	private int send_type;
	/**
	 * WeChat API handle, created and registered once in the constructor and reused for the version
	 * check and sendReq.
	 */
	private IWXAPI api;
	private final String APPORDERSHARE = "appOrderShare";

	/**
	 * Share link from the last successful appOrderShare reply; while empty, shareWx falls back to
	 * a fixed page.
	 */
	private String redPickerUrl = "";
	/**
	 * Lowest getWXAppSupportAPI value for which the share goes ahead; lower values only show a
	 * toast.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;


	/**
	 * Sets up the inflater, the WeChat API and the AbSoapUtil singleton; the list starts empty
	 * until addItemLast or setItemTop fills it.
	 */
	public FragmentToBeUsedAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		mInfos = new ArrayList<JSONObject>();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	/**
	 * 加到尾部
	 * @param datas
	 */
	public void addItemLast(ArrayList<JSONObject> datas) {
		// Appends to the existing rows, so earlier pages stay in place.
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * 加入到首部,同时清除其他消息
	 * @param datas
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		// Keeps the caller's list object as the backing list instead of copying it, so a later
		// refund removal also changes that list.
		mInfos = datas;
		notifyDataSetChanged();
	}

	/**
	 * This dialog is shown in onStart and dismissed in the callbacks of both SOAP calls.
	 */
	public void setLoading(Dialog loading) {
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
		// The row id is just the position, so ids shift when a refunded row is removed.
		return position;
	}

	/**
	 * 分享到微信
	 */
	private void shareWx() {
		WXWebpageObject webpage = new WXWebpageObject();
		// With no share link fetched yet, a fixed page is used.
		if(StringUtils.isEmpty(redPickerUrl)) {
			webpage.webpageUrl = "192.168.0.90/surprise.html";
		}else{
			webpage.webpageUrl = redPickerUrl;
		}

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mContext.getResources().getString(R.string.wx_title);
		msg.description = mContext.getResources().getString(R.string.wx_desc_download);

		msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.red_picker_icon), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is the type followed by the current milliseconds, e.g. type
		// "webpage" at 1234 ms gives "webpage1234".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// send_type was set by the chooser callback in getShareUrl just before this call.
		req.scene = send_type;
		api.sendReq(req);
	}

	private String buildTransaction(String type) {
		// A null type yields the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}


	/**
	 * 获取分享Url
	 */
	private void getShareUrl(final int position,String functionName,String body){
		// Every SOAP request sends the function name as arg0 and the JSON body as arg1 to the
		// remote "call" method.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", functionName);
		params.put("arg1", body);

		// The setting is made on the shared singleton before each call, since other code may use
		// the same instance.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							loading.dismiss();
							JSONObject returnInfo = new JSONObject(content);
							// A missing code reads as 1, so only an explicit 0 counts as success.
							int returnCode =returnInfo.optInt("code", 1);
							if(returnCode == 0){
								// getJSONObject throws when "details" is absent, which lands in
								// the catch below; a missing URL gives an empty string and no
								// dialog.
								redPickerUrl=  returnInfo.getJSONObject("details").optString("URL", "");
								if (!StringUtils.isEmpty(redPickerUrl)) {
									DialogUtil.shareWxFriends(mContext, new BackCall() {
										@Override
										public void deal(int whichButton, Object... obj) {
											// whichButton is the id of the tapped chooser view and
											// obj[0] is the chooser dialog.
											switch (whichButton) {
											case R.id.wx_friends:
												send_type = SendMessageToWX.Req.WXSceneSession;
												((Dialog) obj[0]).dismiss();
												break;
											case R.id.wx_circle:
												send_type = SendMessageToWX.Req.WXSceneTimeline;
												((Dialog) obj[0]).dismiss();
												break;
											// Any other id leaves send_type as it was and still
											// goes on to the checks below.
											default:
												break;
											}
											// These checks run after the switch for every button,
											// so a share can be sent with the previous scene.
											int wxSdkVersion = api.getWXAppSupportAPI();
											// Shares only when the WeChat app package is installed
											// and its supported API reaches the threshold.
											if (Utils.isAvilible(mContext, "com.tencent.mm")) {
													if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
														Toast.makeText(
																mContext,
																"wxSdkVersion = "
																		+ Integer.toHexString(wxSdkVersion)
																		+ "\ntimeline supported", Toast.LENGTH_LONG)
																.show();
														shareWx();
													} else {
														Toast.makeText(
																mContext,
																"wxSdkVersion = "
																		+ Integer.toHexString(wxSdkVersion)
																		+ "\ntimeline not supported--暂不支持", Toast.LENGTH_LONG)
																.show();
													}
											} else {
												Toast.makeText(mContext, "您还未安装微信", Toast.LENGTH_LONG).show();
											}
										}
									}, null);
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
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
						// onFinish dismisses the dialog as well, so it closes even when parsing
						// throws before a dismiss is reached.
						loading.dismiss();
					}
				});
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row's JSONObject is captured as final, so each listener below acts on the order
		// bound at this time.
		final JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder;
		final String orderType = jsonObject.optString("ORDER_TYPE", "");
		// ORDER_TYPE equal to this tag adds an icon to the right of the task content.
		final String TAIBAOYANG = "taibaoyang";  //用来标识泰宝养的订单
		// A new row is inflated and its views cached in a ViewHolder; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_to_be_used_list_item, null);
			holder = new ViewHolder();
			holder.rl_look_merchant = (RelativeLayout) convertView
					.findViewById(R.id.rl_look_merchant);
			holder.rl_orders_delete_and_comments = (RelativeLayout) convertView
					.findViewById(R.id.rl_orders_delete_and_comments);
			holder.ll_cancel_reservation = (LinearLayout) convertView
					.findViewById(R.id.ll_cancel_reservation);
			holder.ll_show_details = (LinearLayout) convertView
					.findViewById(R.id.ll_show_details);
			holder.ll_book_code = (LinearLayout) convertView
					.findViewById(R.id.ll_book_code);


			holder.tv_prov_name = (TextView) convertView.findViewById(R.id.tv_prov_name);
			holder.tv_task_state_name = (TextView) convertView.findViewById(R.id.tv_task_state_name);
			holder.tv_task_content = (TextView) convertView.findViewById(R.id.tv_task_content);
			holder.tv_book_code = (TextView) convertView.findViewById(R.id.tv_book_code);
			holder.tv_task_id = (TextView)convertView.findViewById(R.id.tv_task_id);
			holder.tv_order_fee = (TextView) convertView.findViewById(R.id.tv_order_fee);
			holder.tv_delete_orders = (TextView) convertView.findViewById(R.id.tv_delete_orders);
			holder.tv_orders_comments = (TextView) convertView.findViewById(R.id.tv_orders_comments);
			holder.tv_cancel_reservation = (TextView) convertView
					.findViewById(R.id.tv_cancel_reservation);
			holder.tv_orders_details = (RelativeLayout) convertView
					.findViewById(R.id.tv_orders_details);
			holder.qr_code_ll = (LinearLayout) convertView.findViewById(R.id.qr_code_ll);

			holder.share_tv = (TextView) convertView.findViewById(R.id.share_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (TAIBAOYANG.equals(orderType)) {
			holder.tv_task_content.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					mContext.getResources().getDrawable(R.drawable.tai_icon),
					null);
		} else {
			// Recycled rows keep old drawables, so the icon must be cleared explicitly for other
			// order types.
			holder.tv_task_content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		holder.share_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareUrl(position,APPORDERSHARE, requestBody(jsonObject.optString("TASK_ID", "")));
			}
		});

		// Hidden by default here, then shown again by the TYPE checks further down.
		holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
		final String carWashType = jsonObject.optString("SRV_PROVIDER", "");

		// SRV_PROVIDER "-1000" marks a wish order: the name comes from a string resource, the
		// merchant page is not opened and the action row is hidden.
		if ("-1000".equals(carWashType)) {
			holder.tv_prov_name.setText(mContext.getString(R.string.wish_order));
		} else {
			holder.tv_prov_name.setText(jsonObject.optString("PROV_NAME", ""));
		}

		holder.tv_task_state_name.setText(jsonObject.optString("ORDER_STATE_NAME", ""));
		holder.tv_task_content.setText(jsonObject.optString("TASK_CONTENT",""));
		final String book_code = jsonObject.optString("BOOK_CODE", "");
		if(TextUtils.isEmpty(book_code)) {
			holder.ll_book_code.setVisibility(View.GONE);
		}else{
			holder.ll_book_code.setVisibility(View.VISIBLE);

			// Splits the first twelve characters into three groups of four, e.g. "123456789012"
			// becomes "1234 5678 9012"; characters after the twelfth are dropped.
			StringBuffer buffer = new StringBuffer();
			buffer.append(book_code.substring(0, 4) + " ");
			buffer.append(book_code.substring(4, 8) + " ");
			buffer.append(book_code.substring(8, 12));
			holder.tv_book_code.setText(buffer.toString());
		}
		// Installed on every row, even when the code is empty and its block is hidden.
		holder.qr_code_ll.setOnClickListener(new BookCodeOnClick(mContext, book_code));

		holder.tv_task_id.setText(jsonObject.optString("TASK_ID", ""));
		holder.tv_order_fee.setText("￥" + jsonObject.optString("ORDER_FEE",""));
		holder.tv_orders_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				intent.putExtra("CAR_ID", jsonObject.optString("CAR_ID", ""));
				intent.putExtra("CAR_TYPE", jsonObject.optString("CAR_TYPE", ""));
				// taskId is read from mInfos by position at click time, while the other extras
				// come from the captured object.
				intent.putExtra("taskId", mInfos.get(position).optString("TASK_ID"));
				intent.putExtra("car_mile", jsonObject.optString("CAR_MILE"));
				mContext.startActivity(intent);
			}
		});

		final int srv_type = jsonObject.optInt("SRV_TYPE", 0);
		final String ask_srv_time_start = jsonObject.optString("ASK_SRV_TIME_START", "");
		// Service type 85 shows the details block, and the reservation button appears while no
		// start time is set.
		if(srv_type == 85){
			holder.ll_show_details.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(ask_srv_time_start)) {
				holder.tv_orders_comments.setVisibility(View.VISIBLE);
				holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.reservation));
			}else{
				holder.tv_orders_comments.setVisibility(View.GONE);
			}
		}else {
			holder.ll_show_details.setVisibility(View.GONE);
		}

		/**
		 * 查看商户
		 */
		holder.rl_look_merchant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"-1000".equals(carWashType)) {
					Intent intent = new Intent(mContext, StoresDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("SID", jsonObject.optString("SRV_PROVIDER", ""));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		final String type = jsonObject.optString("TYPE", "");
		String custReviewed = jsonObject.optString("CUST_REVIEWED", "");
		String refunded = jsonObject.optString("REFUNDED", "");
		// Action row rules: empty TYPE or any value other than "unuse" hides it; "unuse" with type
		// 85 shows refund plus reserve or rebook; other types show refund only, and wish orders
		// hide the row.
		if(!TextUtils.isEmpty(type)) {
			holder.rl_orders_delete_and_comments.setVisibility(View.VISIBLE);
			if("unuse".equals(type)) {

				if(srv_type == 85) {
					holder.tv_delete_orders.setVisibility(View.VISIBLE);
					holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.apply_refund));

					// This text is overwritten just below by the start-time check.
					holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.reservation));

					/**
					 * 未预约时显示预约，已预约时显示重新预约
					 */
					if(TextUtils.isEmpty(ask_srv_time_start)) {
						holder.tv_orders_comments.setVisibility(View.VISIBLE);
						holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.reservation));
					}else{
						holder.tv_orders_comments.setVisibility(View.VISIBLE);
						holder.tv_orders_comments.setText(mContext.getResources().getString(R.string.reservation_agin));
					}

				}else {
					// For wish orders the whole row is hidden, so neither refund nor booking can
					// be tapped.
					if("-1000".equals(carWashType)) {
						holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
					}else{
						holder.tv_orders_comments.setVisibility(View.GONE);
						holder.tv_delete_orders.setVisibility(View.VISIBLE);
						holder.tv_delete_orders.setText(mContext.getResources().getString(R.string.apply_refund));
					}
				}
			}else{
				holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
			}
		}else{
			holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
		}

		// Refund runs only after the right button of the confirm dialog is pressed; the left
		// button just closes it.
		holder.tv_delete_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("unuse".equals(type)) {
					CustomDialog.showHintDialog(
							mContext,
							false,
							"确认申请退款？",
							"申请之后将无法恢复",
							"取消",
							"确定",
							new CustomDialogButtonClickListener() {

								@Override
								public void rightButtonOnClickListener(
										Dialog customDialog) {
									customDialog.dismiss();

									// The position captured at bind time is passed on, and
									// appOrderRefundApply removes the row at that index on
									// success.
									appOrderRefundApply("appOrderRefundApply",requestBody(jsonObject.optString("TASK_ID", "")),position);

								}

								@Override
								public void leftButtonOnClickListener(
										Dialog customDialog) {
									customDialog.dismiss();
								}
							});
				}
			}
		});

		/**
		 * 预约
		 */
		holder.tv_orders_comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("unuse".equals(type)) {

					// With no start time the booking screen opens with the full order data;
					// otherwise the change screen opens with the existing start time.
					if(TextUtils.isEmpty(ask_srv_time_start)) {
						Intent it = new Intent(mContext,SubscribeUpkeepActivity.class);
						it.putExtra("TASK_ID", jsonObject.optString("TASK_ID", ""));
						it.putExtra("SID", jsonObject.optString("SRV_PROVIDER", ""));
						it.putExtra("LINKMAN", jsonObject.optString("LINKMAN", ""));
						it.putExtra("CAR_ID", jsonObject.optString("CAR_ID", ""));
						it.putExtra("CAR_TYPE", jsonObject.optString("CAR_TYPE", ""));
						it.putExtra("BOOK_CODE", jsonObject.optString("BOOK_CODE", ""));
						it.putExtra("fromOrder", true);
						mContext.startActivity(it);
					}else {
						Intent it = new Intent(mContext,ModifySubscribeStation.class);
						it.putExtra("TASK_ID", jsonObject.optString("TASK_ID", ""));
						it.putExtra("CAR_ID", jsonObject.optString("CAR_ID", ""));
						it.putExtra("SID", jsonObject.optString("SRV_PROVIDER", ""));
						it.putExtra("ASK_SRV_TIME_START", jsonObject.optString("ASK_SRV_TIME_START", ""));
						it.putExtra("fromOrder", true);
						mContext.startActivity(it);
					}

				}
			}
		});
		// The share button is hidden on every row after its listener is set.
		holder.share_tv.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 申请退款
	 */
	private void appOrderRefundApply(String functionName,String body,final int currPosition) {
		// Sends the refund request; a zero code shows a success toast and removes the row at
		// currPosition, any other code shows a failure toast.
		Log.e("portName+++", functionName);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", functionName);
		params.put("arg1", body);

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnData = new JSONObject(content);
					int returnCode = returnData.optInt("code", 1);
					if(returnCode == 0){
						Toast.makeText(mContext, "申请退款成功", Toast.LENGTH_SHORT).show();
						// Removal is by index, so the later rows shift up one place and the list
						// redraws through notifyDataSetChanged.
						mInfos.remove(currPosition);
						notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, "申请退款失败", Toast.LENGTH_SHORT).show();
					}
					// A JSONException skips this line, and the dialog is then closed only by
					// onFinish.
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

	/**
	 * 获取请求的json数据
	 */
	private String requestBody(String task_id) {
		// Builds {"CUST_ID", "TOKEN", "TASK_ID"} from DataConfig and the given task id; if a put
		// throws, the empty string is returned.
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("TASK_ID", task_id);
			data = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Holds the views looked up once when a row is inflated, so getView does not search the layout
	 * again for recycled rows.
	 */
	class ViewHolder {
		RelativeLayout rl_look_merchant, tv_orders_details;
		RelativeLayout rl_orders_delete_and_comments;
		TextView tv_prov_name, tv_task_state_name, tv_task_content,
				tv_task_id, tv_order_fee,tv_book_code;
		LinearLayout qr_code_ll;
		TextView tv_delete_orders, tv_orders_comments;
		LinearLayout ll_cancel_reservation, ll_show_details;
		TextView tv_cancel_reservation;
		LinearLayout ll_book_code;
		TextView share_tv;
	}
}
