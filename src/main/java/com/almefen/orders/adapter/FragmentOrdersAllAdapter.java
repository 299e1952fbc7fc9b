/*
 * Binds a list of order JSON objects to order rows and turns each row's state into action buttons
 * that open pickup, review or details screens or show the booking code as a QR dialog. getView
 * reads fields such as TYPE, SRV_TYPE, HOME_SRV and BOOK_CODE and picks which buttons to show. The
 * SOAP methods send a method name and a JSON body through the shared AbSoapUtil and show or
 * dismiss the `loading` dialog around each call. On a successful share call, the returned URL goes
 * into `redPickerUrl` and the WeChat SDK sends it as a webpage message.
 */
package com.almefen.orders.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.myOrders.ActivityOrdersComments;
import com.almefen.myOrders.FragmentOrdersAll;
import com.almefen.myOrders.OrderMsg;
import com.almefen.myOrders.OtrdersDetailsActivity;
import com.almefen.myOrders.widget.MyFragmentPagerAdapter;
import com.almefen.ui.MyApplication;
import com.almefen.ui.OrderPickupActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.DisplayUtil;
import com.almefen.util.Utils;
import com.almefen.util.pay.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FragmentOrdersAllAdapter extends BaseAdapter {
	/**
	 * mContext and mActivity refer to the same object; the constructor casts the context, so the
	 * adapter must be built with an Activity.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> mInfos;

	private Activity mActivity;
	private AbSoapUtil mAbSoapUtil;
	private IWXAPI api;
	/**
	 * Handed unchanged to DialogUtil.showQrcode when the booking-code dialog opens.
	 */
	private bookCodeClose codeClose;
	private final String REMOVE_ORDERS = "appOrderRemove";
	private final String APPORDERSHARE = "appOrderShare";
	private String TAIBAOYANG = "taibaoyang";
	/**
	 * Must be set through setLoading before any SOAP call runs, because every listener calls show
	 * or dismiss on it without a null check.
	 */
	private Dialog loading;
	private PopupWindow myChoicePopupWindow;
	/**
	 * Written by the share request's success callback and read later by shareWx.
	 */
	private String redPickerUrl = "";
	/**
	 * Set to a WeChat scene by the share dialog's button callback just before shareWx reads it; if
	 * neither button id matches, it keeps its earlier value.
	 */
	private int send_type;
	/**
	 * The installed WeChat app must report at least this API level before a share is sent.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Callback target passed through to the QR code dialog.
	 */
	public interface bookCodeClose {
		public void onBookCodeClose();
	}

	public void setCodeClose(bookCodeClose codeClose) {
		this.codeClose = codeClose;
	}

	/**
	 * Appends to the current list, so rows already shown keep their positions.
	 */
	public void addItemLast(ArrayList<JSONObject> datas) {
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself instead of copying it, so later changes to that list
	 * reach the adapter.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
		notifyDataSetChanged();
	}

	public void setLoading(Dialog loading) {
		this.loading = loading;
	}

	/**
	 * Caches the row's views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_time;
		TextView tv_task_state_name;
		ImageView iv_car;
		TextView tv_prov_name;
		TextView tv_fee;
		RelativeLayout rl_orders_delete_and_comments;
		TextView tv_delete_orders;
		TextView tv_orders_comments;
		View line;
		TextView share_tv;
		LinearLayout ll_order_details;
	}

	/**
	 * The WeChat API object is created and registered once here and reused for every share.
	 */
	public FragmentOrdersAllAdapter(Context context) {
		mContext = context;
		mActivity = (Activity) mContext;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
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
		// The position doubles as the id, so ids are not stable across removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row's JSON object and derived values are final so the click listeners below capture
		// this row's data, not a recycled row's.
		final JSONObject jsonObject = mInfos.get(position);
		final String home_srv;
		final String book_code;
		final String type;
		final int srv_type;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_orders_all_list_item, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_task_state_name = (TextView) convertView
					.findViewById(R.id.tv_task_state_name);
			holder.ll_order_details = (LinearLayout) convertView
					.findViewById(R.id.ll_order_details);
			holder.iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
			holder.tv_prov_name = (TextView) convertView
					.findViewById(R.id.tv_prov_name);
			holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.rl_orders_delete_and_comments = (RelativeLayout) convertView
					.findViewById(R.id.rl_orders_delete_and_comments);
			holder.share_tv = (TextView) convertView
					.findViewById(R.id.share_tv);
			holder.tv_delete_orders = (TextView) convertView
					.findViewById(R.id.tv_delete_orders);
			holder.tv_orders_comments = (TextView) convertView
					.findViewById(R.id.tv_orders_comments);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows may still carry the previous row's visibility, so the action bar and share
		// button are hidden first and only shown again by the TYPE checks below.
		holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
		holder.share_tv.setVisibility(View.GONE);
		// The share request body holds only the task id plus the stored customer id and token.
		holder.share_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String task_id = jsonObject.optString("TASK_ID", "");
				String body = requestBody(task_id);
				getShareUrl(position, "appOrderShare", body);
			}
		});
		holder.tv_time.setText(jsonObject.optString("CRT_DATE"));
		holder.tv_task_state_name.setText(jsonObject.optString("ORDER_STATE_NAME"));
		// A missing SRV_TYPE reads as 0, which takes the default image branch; only type 85 loads
		// the row's PATH image.
		srv_type = jsonObject.optInt("SRV_TYPE", 0);
		if(srv_type == 85){
			ImageLoader.getInstance().displayImage(jsonObject.optString("PATH"), holder.iv_car);
		}else{
			holder.iv_car.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.xiche));
		}
		home_srv = jsonObject.optString("HOME_SRV");
		book_code = jsonObject.optString("BOOK_CODE");
		holder.tv_prov_name.setText(jsonObject.optString("PROV_NAME"));
		// PAYED_FEE is shown as returned, with no number formatting.
		holder.tv_fee.setText("￥" + jsonObject.optString("PAYED_FEE"));
		// Opening details passes the order through static OrderMsg fields, so the details screen
		// reads whichever row was tapped last.
		holder.ll_order_details.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				OrderMsg.taskId = jsonObject.optString("TASK_ID");
				OrderMsg.srvType = srv_type;
				OrderMsg.sid = jsonObject.optString("SID");
				OrderMsg.homeSrv = home_srv;
				OrderMsg.dlv_srv = jsonObject.optString("HOME_SRV");
				OrderMsg.prov_sid = jsonObject.optString("SRV_PROVIDER");
				OrderMsg.mBookCode = book_code;
				OrderMsg.car_id = jsonObject.optString("CAR_ID");
				MyApplication.ordersAllCommentSuccess = true;
				Intent intent = new Intent(mContext,
						OtrdersDetailsActivity.class);
				mActivity.startActivity(intent);

			}
		});
		// TYPE decides the button set: "unuse", "unreview" and "unbook" each show different
		// buttons; any other value, or an empty one, hides the whole action bar.
		type = jsonObject.optString("TYPE");
		if (!TextUtils.isEmpty(type)) {
			// An unused order shows the code-check button; a type-85 home-service order hides
			// everything, while a type-85 order without home service also shows a rebook button.
			if ("unuse".equals(type)) {
				holder.rl_orders_delete_and_comments.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				holder.tv_orders_comments.setText("验码");
				holder.tv_orders_comments.setVisibility(View.VISIBLE);
				if (srv_type == 85) {
					if ("yes".equals(home_srv)) {
						holder.tv_orders_comments.setVisibility(View.GONE);
						holder.tv_delete_orders.setVisibility(View.GONE);
						holder.rl_orders_delete_and_comments
								.setVisibility(View.GONE);
						holder.line.setVisibility(View.GONE);
					} else {
						holder.tv_delete_orders.setText("重新预约");
						holder.tv_delete_orders.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tv_delete_orders.setVisibility(View.GONE);
				}
			} else if ("unreview".equals(type)) {
				holder.rl_orders_delete_and_comments.setVisibility(View.VISIBLE);
				holder.tv_delete_orders.setVisibility(View.GONE);
				holder.tv_orders_comments.setVisibility(View.VISIBLE);
				holder.tv_orders_comments.setText("去评价");
				holder.line.setVisibility(View.VISIBLE);
			} else if ("unbook".equals(type)) {
				if (srv_type == 85) {
					holder.rl_orders_delete_and_comments
							.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					holder.tv_orders_comments.setText("预约时间");
					holder.tv_orders_comments.setVisibility(View.VISIBLE);
					holder.tv_delete_orders.setVisibility(View.GONE);
				} else {
					holder.rl_orders_delete_and_comments
							.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
				}
			} else {
				holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}
		} else {
			holder.rl_orders_delete_and_comments.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		// The listener is attached on every row but can only be tapped where the "unuse", type-85,
		// non-home branch made the button visible; the extra "value" of "1" and the requested
		// start time mark this launch as a rebooking.
		holder.tv_delete_orders.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(mContext, OrderPickupActivity.class);
				intent.putExtra("TASK_ID", jsonObject.optString("TASK_ID"));
				intent.putExtra("dlv_srv", jsonObject.optString("HOME_SRV"));
				intent.putExtra("prov_sid",
						jsonObject.optString("SRV_PROVIDER"));
				intent.putExtra("mBookCode", book_code);
				intent.putExtra("value", "1");
				intent.putExtra("ASK_SRV_TIME_START", jsonObject.optString("ASK_SRV_TIME_START"));
				mContext.startActivity(intent);
			}
		});
		// The same button serves three roles, so the click handler checks TYPE again to decide
		// which screen or dialog to open.
		holder.tv_orders_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("unbook".equals(type)) {// 预约时间
					Intent intent;
					intent = new Intent(mContext, OrderPickupActivity.class);
					intent.putExtra("TASK_ID", jsonObject.optString("TASK_ID"));
					intent.putExtra("dlv_srv", jsonObject.optString("HOME_SRV"));
					intent.putExtra("prov_sid",
							jsonObject.optString("SRV_PROVIDER"));
					intent.putExtra("mBookCode", book_code);
					mContext.startActivity(intent);
				} else if ("unreview".equals(type)) {// 去评价
					Intent intent = new Intent(mContext,ActivityOrdersComments.class);
					intent.putExtra("SID", jsonObject.optString("SID", ""));
					mContext.startActivity(intent);
				} else if ("unuse".equals(type)) {
					// No dialog opens when the order has no booking code.
					if (!TextUtils.isEmpty(book_code)) {
						DialogUtil.showQrcode(mContext, codeClose,
								new BackCall() {
									@Override
									public void deal(int which,
											Object... obj) {
										super.deal(which, obj);
										switch (which) {
										case R.id.qr_code_iv:
											ImageView qr_code = (ImageView) obj[0];
											TextView book_code_tv = (TextView) obj[1];
											StringBuffer buffer = new StringBuffer();
											// The booking code must be at least 12 characters or
											// substring throws; a code "123456789012" is shown as
											// "1234 5678 9012", and characters past the twelfth
											// are not shown.
											buffer.append(book_code.substring(0, 4)
													+ " ");
											buffer.append(book_code.substring(4, 8)
													+ " ");
											buffer.append(book_code.substring(8,12));
											book_code_tv.setText(buffer);

											try {
												// The QR image encodes the full unspaced code at 290
												// dp converted to pixels for this screen.
												qr_code.setImageBitmap(Utils
														.createQRCode(
																book_code,
																DisplayUtil.dip2px(mContext, 290)));
											} catch (WriterException e) {
												e.printStackTrace();
											}
											break;
										default:
											break;
										}
									}
								});
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * Sends the method name as arg0 and the JSON body as arg1 to the fixed endpoint; the position
	 * is accepted but not read here.
	 */
	private void getShareUrl(final int position, String method, String body) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", method);
		params.put("arg1", body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject returnInfo;
						try {
							// The dialog is dismissed first so it closes even when parsing fails;
							// onFinish dismisses it again.
							loading.dismiss();
							returnInfo = new JSONObject(content);
							// A reply without a "code" field counts as failure because the default
							// is 1; only 0 continues.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								JSONObject details = returnInfo
										.getJSONObject("details");
								redPickerUrl = details.optString("URL", "");
								// The share dialog opens only when the server returned a non-empty
								// URL; getJSONObject throws if "details" is absent, which the
								// catch below handles.
								if(StringUtils.isEmpty(redPickerUrl)){
									AbToastUtil.showToast(mContext, "");
								}else{
									DialogUtil.shareWxFriends(mContext,
											new BackCall() {
												@Override
												public void deal(
														int whichButton,
														Object... obj) {
													// Either button picks the scene and closes the
													// dialog, whose object arrives as obj[0]; the checks
													// below then run for any button id.
													switch (whichButton) {
													case R.id.wx_friends:
														send_type = SendMessageToWX.Req.WXSceneSession;
														((Dialog) obj[0]).dismiss();
														break;
													case R.id.wx_circle:
														send_type = SendMessageToWX.Req.WXSceneTimeline;
														((Dialog) obj[0]).dismiss();
														break;
													}
													// Sharing needs both the WeChat package installed
													// and a reported API level at or above the timeline
													// constant; otherwise a toast explains why nothing
													// was sent.
													int wxSdkVersion = api.getWXAppSupportAPI();
													if(Utils.isAvilible(mContext, "com.tencent.mm")){
														if(wxSdkVersion >= TIMELINE_SUPPORTED_VERSION){
															shareWx();
														}else{
															Toast.makeText(mContext, "当前微信暂不支持", Toast.LENGTH_LONG).show();
														}
													}else{
														Toast.makeText(mContext, "您还未安装微信", Toast.LENGTH_LONG).show();
													}
												}
											}, null);
								}
								
							}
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
	 * Builds a webpage message with title, description and thumbnail from app resources and sends
	 * it to the scene chosen in the share dialog.
	 */
	private void shareWx(){
		WXWebpageObject webpage = new WXWebpageObject();
		// Falls back to a fixed page address when no URL has been stored.
		if(StringUtils.isEmpty(redPickerUrl)){
			webpage.webpageUrl = "192.168.0.90/surprise.html";
		}else{
			webpage.webpageUrl = redPickerUrl;
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mContext.getResources().getString(R.string.wx_title);
		msg.description = mContext.getResources().getString(R.string.wx_desc_download);
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.red_picker_icon);
		// Passing true lets the helper recycle the decoded bitmap after it is converted to bytes.
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// send_type must already be set by the share dialog callback, since it is read here
		// without a check.
		req.scene = send_type;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}
	
	/**
	 * Appends the current time in milliseconds so each request gets a distinct transaction; for
	 * example "webpage" at time 12345 gives "webpage12345", and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns an empty string if building the JSON throws, so the caller would send an empty body.
	 */
	private String requestBody(String task_id) {
		JSONObject jsonObject;
		String result = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("TASK_ID", task_id);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the refund request and, on code 0, marks the item locally instead of reloading the
	 * list.
	 */
	private void appOrderRefundApply(String portName, String body,
			final JSONObject jsobjItem) {
		Log.e("portName+++", portName);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								Toast.makeText(mContext, "申请退款成功",
										Toast.LENGTH_SHORT).show();
								// Changing TYPE to "refund" makes the next getView fall into the
								// branch that hides the action bar for that row.
								jsobjItem.put("TYPE", "refund");
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "申请退款失败",
										Toast.LENGTH_SHORT).show();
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

	/**
	 * Expects the host activity to hold a ViewPager with id pager whose adapter is a
	 * MyFragmentPagerAdapter with FragmentOrdersAll as page 0; any other setup fails on the casts.
	 */
	private void refreshFragmentEvaluate() {
		ViewPager viewPager = (ViewPager) ((Activity) mContext)
				.findViewById(R.id.pager);
		FragmentOrdersAll fr = (FragmentOrdersAll) ((MyFragmentPagerAdapter) viewPager
				.getAdapter()).getItem(0);
		fr.setIsRefresh(true);
	}

	/**
	 * Removes the row locally after the server confirms with code 0, so the list changes without a
	 * reload.
	 */
	private void getAppOrderRemove(final int position, String portName,
			String body) {
		Log.e("portName+++", portName);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								// Removes by the position captured when the request was sent; if
								// the list changes before the reply arrives, that index may point
								// at a different order.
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
