/*
 * Shows the details of the order whose id is in OrderMsg.taskId, fetched from a SOAP service whose
 * single "call" operation takes an interface name and a JSON body. onAttach reads the customer id
 * and token, and onActivityCreated binds the views and listeners. After that, setUserVisibleHint
 * starts a load the first time the page is visible, and again whenever setIsRefresh(true) was set
 * beforehand. A successful reply is kept in details, which fills the adapter, drives initData's
 * show/hide rules and is read again by the click handlers. The refund button asks for
 * confirmation, then posts appOrderRefundApply with the same request body and hides the refund and
 * code rows on success.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.mycollect.StoresDetailsActivity;
import com.almefen.orders.adapter.OrderListAdapter;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.TestcarFaceActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrdersDetails extends Fragment {
	private View contactsLayout;
	private Context mContext;
	private Dialog loading;

	private LinearLayout ll_coment, ll_baoyang, ll_jiaofudan, ll_baogao,
			ll_xianchang, ll_quchedan, ll_guwen, ll_wangdian, ll_car, ll_cardt, ll_xingmu, ll_qusongfei,
			ll_dingnumber, ll_code, ll_ren, ll_liantel, ll_lianadd,
			ll_daodiantime, ll_time, ll_beizhu, ll_tuikuang, youhui;

	private ImageView iv_icon, iv_carlogo, arrow_right;
	private TextView tv_name, tv_tel, tv_dingnumber, junhan, tv_type, tv_km;
	private TextView tv_youhuiquan, tv_qusongfei, tv_countfee, tv_code,
			tv_ren, tv_liantel, tv_lianadd, tv_daodiantime, tv_time,
			tv_beizhu, tv_shname, tv_add, tv_tuikuang;
	private RatingBar rb_fen;
	private MyListView list1;
	private OrderListAdapter adapter;
	/**
	 * Cleared on the first visible call that has a view, so the automatic first load runs once per
	 * fragment instance.
	 */
	private boolean isFirstVisible = true;
	private AbSoapUtil mAbSoapUtil;
	private String portName = "orderDetail_v32";
	/**
	 * Set from outside through setIsRefresh and consumed by the next visible call, which clears it
	 * and reloads.
	 */
	private boolean isRefresh = false;
	private String cust_id;
	private String token;
	private DataConfig dataConfig;
	/**
	 * Null until a detail reply with code 0 arrives, then replaced by each later successful load;
	 * the click handler and initData read it.
	 */
	private JSONObject details;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity, which is later cast to Activity to set the transition when the login
		// screen is opened.
		this.mContext = getActivity();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		dataConfig = new DataConfig(mContext);
		// The id and token are read only here, so every request body carries the values stored
		// when the fragment was attached.
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the root's layout_* attributes are not applied here; the
		// fragment manager adds the returned view to its container.
		contactsLayout = inflater.inflate(
				R.layout.activity_order_details, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must come first because bindListener attaches to the fields it fills, and
		// initData later writes into those same views.
		initWidget();
		bindListener();
		// The page shown first is made visible before it has its view; it loads now.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only once the page has its view; until then onActivityCreated does the first load.
		if (isVisibleToUser && getView() != null) {
			if (isFirstVisible) {
				isFirstVisible = !isFirstVisible;
				// This checks the global Constants values rather than the cust_id and token
				// fields, and the request is skipped if either is empty.
				if (!TextUtils.isEmpty(Constants.USER_TOKEN) && !StringUtils.isEmpty(Constants.CUST_ID)) {
					getOrderListByPage(portName, requestBody());
				}
			}
			if (isRefresh) {
				// A true flag becomes false here, so one reload is made per setIsRefresh(true).
				isRefresh = !isRefresh ? true : false;
				getOrderListByPage(portName, requestBody());
			}
		}
	}
	
	/**
	 * 设置是否刷新数据
	 * @param isRfresh
	 */
	public void setIsRefresh(boolean isRfresh) {
		// Setting the flag makes no request by itself; the reload happens at the next
		// setUserVisibleHint(true) once the view exists.
		this.isRefresh = isRfresh;
	}
	
	private void initWidget() {

		// One dialog per view; the detail load and the refund request both show and dismiss this
		// same instance.
		loading = DialogUtil.showLoadingDialog(mContext);
		ll_coment = (LinearLayout) contactsLayout.findViewById(R.id.ll_coment);
		ll_baoyang = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_baoyang);
		ll_jiaofudan = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_jiaofudan);
		ll_baogao = (LinearLayout) contactsLayout.findViewById(R.id.ll_baogao);
		ll_xianchang = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_xianchang);
		ll_quchedan = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_quchedan);
		ll_guwen = (LinearLayout) contactsLayout.findViewById(R.id.ll_guwen);
		ll_wangdian = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_wangdian);
		tv_tel = (TextView) contactsLayout.findViewById(R.id.tv_tel);
		iv_icon = (ImageView) contactsLayout.findViewById(R.id.iv_icon);
		tv_shname = (TextView) contactsLayout.findViewById(R.id.tv_shname);
		rb_fen = (RatingBar) contactsLayout.findViewById(R.id.rb_fen);
		tv_add = (TextView) contactsLayout.findViewById(R.id.tv_add);
		ll_car = (LinearLayout) contactsLayout.findViewById(R.id.ll_car);
		ll_cardt = (LinearLayout) contactsLayout.findViewById(R.id.ll_cardt);
		iv_carlogo = (ImageView) contactsLayout.findViewById(R.id.iv_carlogo);
		tv_type = (TextView) contactsLayout.findViewById(R.id.tv_type);
		tv_km = (TextView) contactsLayout.findViewById(R.id.tv_km);
		ll_xingmu = (LinearLayout) contactsLayout.findViewById(R.id.ll_xingmu);
		tv_youhuiquan = (TextView) contactsLayout
				.findViewById(R.id.tv_youhuiquan);
		ll_qusongfei = (LinearLayout) contactsLayout.findViewById(R.id.ll_qusongfei);
		tv_qusongfei = (TextView) contactsLayout
				.findViewById(R.id.tv_qusongfei);
		tv_countfee = (TextView) contactsLayout.findViewById(R.id.tv_countfee);
		ll_dingnumber = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_dingnumber);
		tv_dingnumber = (TextView) contactsLayout
				.findViewById(R.id.tv_dingnumber);
		ll_code = (LinearLayout) contactsLayout.findViewById(R.id.ll_code);
		tv_code = (TextView) contactsLayout.findViewById(R.id.tv_code);
		ll_ren = (LinearLayout) contactsLayout.findViewById(R.id.ll_ren);
		tv_ren = (TextView) contactsLayout.findViewById(R.id.tv_ren);
		ll_liantel = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_liantel);
		tv_liantel = (TextView) contactsLayout.findViewById(R.id.tv_liantel);
		ll_lianadd = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_lianadd);
		tv_lianadd = (TextView) contactsLayout.findViewById(R.id.tv_lianadd);
		ll_time = (LinearLayout) contactsLayout.findViewById(R.id.ll_time);
		tv_time = (TextView) contactsLayout.findViewById(R.id.tv_time);
		ll_daodiantime = (LinearLayout) contactsLayout
				.findViewById(R.id.ll_daodiantime);
		tv_daodiantime = (TextView) contactsLayout
				.findViewById(R.id.tv_daodiantime);
		ll_beizhu = (LinearLayout) contactsLayout.findViewById(R.id.ll_beizhu);
		tv_beizhu = (TextView) contactsLayout.findViewById(R.id.tv_beizhu);
		ll_tuikuang = (LinearLayout) contactsLayout.findViewById(R.id.ll_tuikuang);
		tv_tuikuang = (TextView) contactsLayout.findViewById(R.id.tv_tuikuang);
		list1 = (MyListView) contactsLayout.findViewById(R.id.list1);
		tv_name = (TextView) contactsLayout.findViewById(R.id.tv_name);
		junhan = (TextView) contactsLayout.findViewById(R.id.junhan);
		arrow_right = (ImageView) contactsLayout.findViewById(R.id.arrow_right);
		youhui = (LinearLayout) contactsLayout.findViewById(R.id.youhui);

		// The adapter starts empty and is filled by setTopData when a detail reply contains an MA
		// array.
		adapter = new OrderListAdapter(mContext);
		list1.setAdapter(adapter);
	}

	private void bindListener() {
		// One listener serves all the rows and tells them apart by view id.
		myOnClickListener listener = new myOnClickListener();

		ll_coment.setOnClickListener(listener);
		ll_jiaofudan.setOnClickListener(listener);
		ll_baogao.setOnClickListener(listener);
		ll_xianchang.setOnClickListener(listener);
		ll_quchedan.setOnClickListener(listener);
		ll_guwen.setOnClickListener(listener);
		ll_wangdian.setOnClickListener(listener);
		ll_cardt.setOnClickListener(listener);
		ll_xingmu.setOnClickListener(listener);
		// The click goes to tv_tuikuang, while initData shows or hides the surrounding ll_tuikuang
		// row.
		tv_tuikuang.setOnClickListener(listener);
	}
	/**
	 * 请求参数
	 * @return
	 */
	private String requestBody() {
		// Stays empty if building the JSON fails, so the request would then carry an empty body.
		String reqparams = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("CUST_ID", cust_id);
			jsonObj.put("TOKEN", token);
			// OrderMsg.taskId is read at each call, so the body names whatever task is current
			// when the request is built.
			jsonObj.put("TASK_ID", OrderMsg.taskId);
			reqparams = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqparams;
	}

	/**
	 * Posts the detail request, shows the loading dialog while it runs and routes the reply by its
	 * numeric code.
	 */
	private void getOrderListByPage(String portName, String requestBody) {

		Log.e("portName+++", portName);
		AbSoapParams abSoapParams = new AbSoapParams();
		// arg0 names the backend interface and arg1 carries its JSON body; appOrderRefundApply
		// uses the same two-argument shape.
		abSoapParams.put("arg0", portName);
		abSoapParams.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", abSoapParams, new AbSoapListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("*****", content);
				try {
					JSONObject jsonObj = new JSONObject(content);
					// A missing or non-numeric code defaults to 1, so such replies fall to the
					// failure toast.
					int returnCode = jsonObj.optInt("code", 1);

					if (returnCode == 0) {

						// getJSONObject throws when "details" is absent; the catch then skips the
						// dismiss below, leaving it to onFinish.
						details = jsonObj.getJSONObject("details");
						
						JSONArray MA = details.optJSONArray("MA");
						
						// Without an MA array the views are left as they were, even though details
						// has already been replaced by the new reply.
						if (MA != null) {
							
							ArrayList<JSONObject> ma = new ArrayList<JSONObject>();
							for (int i = 0; i < MA.length(); i++) {
								ma.add(MA.optJSONObject(i));
							}
							// Each MA entry is copied in index order; optJSONObject yields null
							// for an entry that is not an object.
							adapter.setTopData(ma);
							initData();
						
						}
						
						

					} else if (returnCode == 100) {
						

						// Code 100 opens the login screen with a fade, while this fragment stays
						// where it is.
						Intent i = new Intent(mContext, LoginActivity.class);
						startActivity(i);
						((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						
						
					} else {
						Toast.makeText(mContext, jsonObj.optString("CUST_ID", "获取数据失败"), Toast.LENGTH_SHORT).show();
					}
					// Reached on every branch of a parsed reply; onFinish also dismisses the
					// dialog.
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
	 * 初始化数据
	 */
	private void initData() {
		// optString never returns null, so the equals calls below are fine, and a missing HOME_SRV
		// counts as not "no".
		String home_srv = details.optString("HOME_SRV");
		// Only srvType 85 shows the ll_baoyang and car rows; any other type hides them together
		// with the delivery fee, junhan and arrow_right.
		if (OrderMsg.srvType == 85) {
			ll_baoyang.setVisibility(View.VISIBLE);
			ll_car.setVisibility(View.VISIBLE);
			if (!home_srv.equals("no")) {
				ll_qusongfei.setVisibility(View.VISIBLE);
				// optInt truncates a fractional fee, so a DLV_FEE of 30.5 is shown as ¥30.
				tv_qusongfei.setText("¥"+details.optInt("DLV_FEE", 0));
			} else {
				ll_qusongfei.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(details.optString("CAR_PATH"), iv_carlogo);
			tv_type.setText(details.optString("CAR_TYPE"));
			tv_km.setText("已行驶" + details.optInt("CAR_MILE", 0) + "km");
		} else {
			ll_baoyang.setVisibility(View.GONE);
			ll_car.setVisibility(View.GONE);
			ll_qusongfei.setVisibility(View.GONE);
			junhan.setVisibility(View.GONE);
			arrow_right.setVisibility(View.GONE);
		}
		/**
		 *判断是否评论
		 */
		String cust_reviewed = details.optString("CUST_REVIEWED");
		// Only an exact "no" hides the row; a missing flag leaves it visible, and the three checks
		// below follow the same rule.
		if ("no".equals(cust_reviewed)) {
			ll_coment.setVisibility(View.GONE);
		} else {
			ll_coment.setVisibility(View.VISIBLE);
		}
		
		/**判断是否显示报告
		 * 
		 */
		String car_check = details.optString("CAR_CHECK");
		if ("no".equals(car_check)) {
			ll_baogao.setVisibility(View.GONE);
		} else {
			ll_baogao.setVisibility(View.VISIBLE);
		}
		/**
		 * 
		 * 判断是否显示车况图片
		 */
		String car_local = details.optString("CAR_LOCAL");
		if ("no".equals(car_local)) {
			ll_xianchang.setVisibility(View.GONE);
		} else {
			ll_xianchang.setVisibility(View.VISIBLE);
		}
		String car_around = details.optString("CAR_AROUND");
		/**
		 * 判断是否显示接车图片
		 */
		if ("no".equals(car_around)) {
			ll_quchedan.setVisibility(View.GONE);
		} else {
			ll_quchedan.setVisibility(View.VISIBLE);
		}
		String emp_sid = details.optString("EMP_SID");
		// The adviser row is shown, with name and mobile, only when EMP_SID is non-empty.
		if (TextUtils.isEmpty(emp_sid)) {
			ll_guwen.setVisibility(View.GONE);
		} else {
			tv_name.setText(details.optString("EMP_NAME"));
			tv_tel.setText(details.optString("EMP_MP"));
			ll_guwen.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(details.optString("PROV_PATH"), iv_icon);
		tv_shname.setText(details.optString("PROV_NAME"));
		// A missing REVIEW_POINT shows three stars.
		rb_fen.setRating((float) details.optDouble("REVIEW_POINT", 3.0));
		tv_add.setText(details.optString("PROV_ADDR"));
		// The coupon is shown as a deduction, and its row is hidden at the end when COUPON_FEE is
		// 0.
		tv_youhuiquan.setText("-¥"+details.optInt("COUPON_FEE", 0));
		tv_countfee.setText("¥"+details.optInt("PAYED_FEE", 0));
		tv_dingnumber.setText(details.optString("TASK_ID"));
		String book_code = details.optString("BOOK_CODE");
		Log.i("LOG","book_code:"+book_code);
		Log.i("LOG","home_srv:"+home_srv);
		// The booking code is shown only for orders where HOME_SRV is "no"; home-service orders
		// always hide it.
		if (home_srv.equals("no")) {
			String refunded = details.optString("REFUNDED");
			String isRefunded = details.optString("IS_REFUNDED");
			// Either refund flag set to "yes" hides the code, for example REFUNDED "no" with
			// IS_REFUNDED "yes".
			if (!"yes".equals(refunded) && !"yes".equals(isRefunded)) {
				tv_code.setText(book_code);
				ll_code.setVisibility(View.VISIBLE);
			} else {
				ll_code.setVisibility(View.GONE);
			}
		} else {
			ll_code.setVisibility(View.GONE);
		}
		String linkman = details.optString("LINKMAN");
		// Each optional row below is shown only when its field is non-empty, and it is hidden
		// again on a later load if the field comes back empty.
		if (TextUtils.isEmpty(linkman)) {
			ll_ren.setVisibility(View.GONE);
		} else {
			tv_ren.setText(linkman);
			ll_ren.setVisibility(View.VISIBLE);
		}
		String linkman_tel = details.optString("LINKMAN_TEL");
		if (TextUtils.isEmpty(linkman_tel)) {
			ll_liantel.setVisibility(View.GONE);
		} else {
			tv_liantel.setText(linkman_tel);
			ll_liantel.setVisibility(View.VISIBLE);
		}
		String ask_srv_addr_start = details.optString("ASK_SRV_ADDR_START");
		if (TextUtils.isEmpty(ask_srv_addr_start)) {
			ll_lianadd.setVisibility(View.GONE);
		} else {
			tv_lianadd.setText(ask_srv_addr_start);
			ll_lianadd.setVisibility(View.VISIBLE);
		}
		String crt_date = details.optString("CRT_DATE");
		if (TextUtils.isEmpty(crt_date)) {
			ll_time.setVisibility(View.GONE);
		} else {
			tv_time.setText(crt_date);
			ll_time.setVisibility(View.VISIBLE);
		}
		String ask_srv_time_start = details.optString("ASK_SRV_TIME_START");
		if (TextUtils.isEmpty(ask_srv_time_start)) {
			ll_daodiantime.setVisibility(View.GONE);
		} else {
			tv_daodiantime.setText(ask_srv_time_start);
			ll_daodiantime.setVisibility(View.VISIBLE);
		}
		String memo = details.optString("MEMO");
		if (TextUtils.isEmpty(memo)) {
			ll_beizhu.setVisibility(View.GONE);
		} else {
			tv_beizhu.setText(memo);
			ll_beizhu.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 判断申请按钮的显示与隐藏
		 */
		String is_refunded = details.optString("IS_REFUNDED");
		String refunded = details.optString("REFUNDED");
		int task_state = details.optInt("TASK_STATE", 0);
		String book_code_used = details.optString("BOOK_CODE_USED");
		
		
		// For HOME_SRV "no" the refund row also needs TASK_STATE 75; otherwise it needs
		// BOOK_CODE_USED not "yes". For example, HOME_SRV "yes", both refund flags "no" and
		// BOOK_CODE_USED "no" shows the row.
		if(home_srv.equals("no")) {
			if (!"yes".equals(is_refunded) && !"yes".equals(refunded)&&75==task_state) {
				ll_tuikuang.setVisibility(View.VISIBLE);
			} else {
				ll_tuikuang.setVisibility(View.GONE);
			}
		} else {
			if (!"yes".equals(is_refunded) && !"yes".equals(refunded)&&!"yes".equals(book_code_used)) {
				ll_tuikuang.setVisibility(View.VISIBLE);
			} else {
				ll_tuikuang.setVisibility(View.GONE);
			}			
		}
		
		// With no default given, a missing COUPON_FEE reads as 0 and the coupon row is hidden.
		int coupon_fee = details.optInt("COUPON_FEE");
		if (coupon_fee == 0) {
			youhui.setVisibility(View.GONE);
		} else {
			youhui.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Each branch starts its screen with the shared OrderMsg.taskId or with fields taken from
	 * details.
	 */
	class myOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent in = new Intent();
			if (details == null && (v.getId() == R.id.ll_quchedan || v.getId() == R.id.ll_wangdian
					|| v.getId() == R.id.ll_cardt || v.getId() == R.id.ll_xingmu)) {
				return;
			}
			switch (v.getId()) {
			// Several branches read details, which is set only after a successful load; taps on
			// those rows before then are ignored above.
			case R.id.ll_coment:
				in.setClass(mContext, ActivityOrdersCommentsDetails.class);
				in.putExtra("SID", OrderMsg.taskId);
				startActivity(in);
				break;             
  
			case R.id.ll_jiaofudan:
				// This row only shows a toast and opens nothing.
				AbToastUtil.showToast(mContext, "交付单");
				break;
			case R.id.ll_baogao:
				in.setClass(mContext, JianCeActivity.class);
				in.putExtra("taskId", OrderMsg.taskId);
				startActivity(in);
				break;
			case R.id.ll_xianchang:
				in.setClass(mContext, XianChangImageActivity.class);
				in.putExtra("taskId", OrderMsg.taskId);
				startActivity(in);
				break;
			case R.id.ll_quchedan:
				in.setClass(mContext, TestcarFaceActivity.class);
				in.putExtra("taskId", OrderMsg.taskId);
				// The adviser's name and EMP_TEL are joined with a tab, whereas initData displays
				// EMP_MP.
				in.putExtra("guwen", details.optString("EMP_NAME")+"\t"+details.optString("EMP_TEL"));
				startActivity(in);
				break;
			case R.id.ll_guwen:
				in.setClass(mContext, GuWenActivity.class);
				in.putExtra("taskId", OrderMsg.taskId);
				startActivity(in);
				break;
			case R.id.ll_wangdian:
				in.setClass(mContext, StoresDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The store screen receives the provider id under the "SID" key, through a Bundle.
				bundle.putString("SID", details.optString("SRV_PROVIDER"));
				in.putExtras(bundle);
				startActivity(in);
				break;
			case R.id.ll_cardt:
				in.setClass(mContext, CarMesssageActivity.class);
				// The whole detail object is passed as a JSON string, as it is for ll_xingmu
				// below.
				in.putExtra("details", details.toString());
				startActivity(in);
				break;
			case R.id.ll_xingmu:
				// For other service types a tap on this row does nothing.
				if (OrderMsg.srvType == 85) {
					in.setClass(mContext, OrderDetailsActivity.class);
					in.putExtra("taskId", OrderMsg.taskId);
					in.putExtra("details", details.toString());
					startActivity(in);
				}
				break;
			case R.id.tv_tuikuang:
				// No request is sent here; the confirmation dialog decides whether one is made.
				OrderRefundApply();
				break;
				
			default:
				break;
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void OrderRefundApply() {
		CustomDialog.showHintDialog(mContext, false, "确认申请退款？", 
				"申请之后将无法恢复", "取消", "确定", 
				new CustomDialogButtonClickListener() {
					// Only the right-hand button sends the refund request; the left one just
					// closes the dialog.
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						// The refund reuses the detail body of customer id, token and task id
						// under a different interface name.
						appOrderRefundApply("appOrderRefundApply", requestBody());
					}

					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 退款
	 * 
	 * @param portName
	 * @param requestBody
	 */
	private void appOrderRefundApply(String portName, String requestBody) {

		Log.e("portName+++", portName);
		AbSoapParams abSoapParams = new AbSoapParams();
		abSoapParams.put("arg0", portName);
		abSoapParams.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", abSoapParams,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnData = new JSONObject(content);
							int returnCode = returnData.optInt("code", 1);
							// On success the refund and code rows are hidden in place without
							// reloading details, so a later reload applies the server's flags
							// again.
							if (returnCode == 0) {
								ll_tuikuang.setVisibility(View.GONE);
								Toast.makeText(mContext, "申请退款成功", Toast.LENGTH_SHORT).show();
								ll_code.setVisibility(View.GONE);
							} else {
								// Every non-zero code, including 100, shows the same failure toast
								// here.
								Toast.makeText(mContext, "申请退款失败", Toast.LENGTH_SHORT).show();
							}
							// A reply that fails to parse skips this dismiss, and onFinish closes
							// the dialog instead.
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
