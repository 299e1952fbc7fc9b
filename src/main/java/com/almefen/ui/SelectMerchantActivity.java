/*
 * Shows a pull-to-refresh list of nearby merchants that the user can narrow by business area and
 * sort order, then opens a detail screen for a tapped merchant. onCreate builds the views, reads
 * the car fields from the launching Intent and starts a location fix. The location callback sends
 * the first list request. Each filter choice resets the page state and fetches again through
 * getMerchantList, whose SOAP callback replaces or appends adapter rows depending on the
 * GetDataType passed. The paging fields PAGE and isLastPage are shared by the filter callbacks,
 * the pull-to-refresh listener and the response handler.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almefen.R;
import com.almefen.adapter.carwash.NearSortAdapter;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.location.LocationCallBack;
import com.almefen.merchant.location.MerchantLocationActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.myOrders.GetDataType;
import com.almefen.util.Utils;
import com.almefen.widget.ExpandTabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择商家
 * 
 */

public class SelectMerchantActivity extends ParentActivity implements
		View.OnClickListener {
	private TextView tv_address;
	private TextView sorry_tv;
	private PullToRefreshListView lv_merchant_list;
	SelectMerchantBaoYangAdapter selectMerchantAdapter;
	private String mProvRank = "";// 排序
	private String mArea = "";// 指定商圈
	private String mLength = "";// 最大行驶里程
	private String mSort = "";// 智能排序
	boolean isFirst = true;
	/**
	 * Set only when a LOAD_MORE response comes back empty; every reset path clears it so pull-up
	 * loading works again.
	 */
	private boolean isLastPage = false;// 是否是最后一页
	/**
	 * Next page number to request. It starts at 1, is reset to 1 by every refresh or filter
	 * change, and grows by one only after a non-empty page arrives.
	 */
	private int PAGE = 1;

	ArrayList<JSONArray> carTotalData = new ArrayList<JSONArray>();

	boolean isFirstLoc = true;
	private double mLongitude;
	private double mLatitude;// 最近的经度纬度
	private DataConfig dconfig;

	LocationManager locationManager;

	/**
	 * One SOAP helper for the whole screen; getMerchantList sets its timeout and mode before every
	 * call.
	 */
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);

	private TextView distance_sort_tv, smart_sort_tv, type_sort_tv;
	private ListView lv_sort_type, lv_sort_near, lv_sort_smart;
	private NearSortAdapter typeSortAdapter;
	private NearSortAdapter nearSortAdapter;
	private PopupWindow myPopWintype, myChoicePopupWindow, myPopWinSmart;
	private NearSortAdapter smartSortAdapter;
	private ArrayList<PopupWindow> popupWindows = new ArrayList<PopupWindow>();

	private LinearLayout no_data_hint_layout, empty_merchant_list_ll;
	private LinearLayout ll_title_right, network_timeout_layout;
	private ExpandTabView expandTabView;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	private boolean showNearPop = false, showSmartPop = false,
			showTypePop = false;
	private Context mContext;
	private Dialog dialogLocationLoading, dialogInfo;
	/**
	 * Car details copied from the launching Intent, or all empty strings when no strCarUuid extra
	 * is given. They are forwarded to the detail screen on item click.
	 */
	private String mStrCarUuid, mStrCarType, mStrCarId, mStrCarMile,
			mStrLogoId, mStrCarYear, mStrCarMonth;

	/**
	 * Drop-down content views for ExpandTabView; a view's index here is its tab position, which
	 * getPositon relies on.
	 */
	ArrayList<View> mViewArray = new ArrayList<View>();

	AcquisitionLocation acquisitionLocation;
	private View viewLeft, viewMiddle, viewRight;

	AbLoadDialogFragment dialogPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initPop, because initPop uses mContext, dconfig and the sort
		// adapters that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_merchant);
		initView();
		initPop();
	}

	@Override
	public void onBackPressed() {
		// Lets ExpandTabView consume the back press first; the activity finishes only when
		// onPressBack returns false.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	/**
	 * Finds a tab by identity (==) rather than equals, returning -1 when the view is not a
	 * registered tab.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs after a drop-down choice: closes the open tab and shows the chosen title. The title is
	 * set only for a registered view whose current title differs.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * 排序弹出
	 */
	private void initPop() {
		expandTabView = new ExpandTabView(mContext);
		expandTabView = (ExpandTabView) this.findViewById(R.id.expandtab_view);
		// The title order must match the order views are added to mViewArray: area list first,
		// sort list second.
		ArrayList<String> mTextArray = new ArrayList<String>();
		String str1 = "全部商区";
		String str2 = "智能排序";
		mTextArray.add(str1);
		mTextArray.add(str2);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		viewLeft = layoutInflater.inflate(
				R.layout.popwin_select_merchant_near_sort, null);
		lv_sort_near = (ListView) viewLeft.findViewById(R.id.lv_sort_near);

		// The area tab is filled only when stored city-area JSON exists; a parse failure is
		// printed and leaves the list without an adapter.
		try {
			// 获取城市中的商圈
			if (dconfig.getCityArea() != null) {
				JSONArray areaArray = new JSONArray(dconfig.getCityArea());
				// Marks the default "all areas" entry as checked before the data is set, so it
				// shows as selected on first display.
				nearSortAdapter.checkedCurr("全部商区");
				nearSortAdapter.setDatas(areaArray);
				nearSortAdapter.setCall(new NearsortCall());
				lv_sort_near.setAdapter(nearSortAdapter);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewRight = layoutInflater.inflate(R.layout.popwin_sort_smart, null);
		lv_sort_smart = (ListView) viewRight.findViewById(R.id.lv_sort_smart);
		// The sort options come from Utils.locationParserSortSmart, with "智能排序" pre-checked to
		// match the tab title.
		smartSortAdapter.setDatas(Utils.locationParserSortSmart(mContext, false));
		smartSortAdapter.checkedCurr("智能排序");
		smartSortAdapter.setCall(new SmartsortCall());
		lv_sort_smart.setAdapter(smartSortAdapter);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);

		// Hands both titles and views to the tab bar together; their positions must line up.
		expandTabView.setValue(mTextArray, mViewArray);
	}

	/**
	 * Builds the request JSON from the shared paging, filter and location fields. LNG and LAT are
	 * sent as strings, 0.0 before any fix. CAR_ID is an empty string only when mStrCarId is null.
	 * Returns "" if JSON building throws.
	 */
	private String requestBody(int page, String mProvRank2, String mArea2,
			String mLength2, String mSort2) {

		try {
			JSONObject parameters = new JSONObject();
			if (mStrCarId == null) {
				parameters.put("CAR_ID", "");
			} else {
				parameters.put("CAR_ID", mStrCarUuid);
			}
			parameters.put("MA_ID", "1260,1261,1262,1263");
			parameters.put("CITY", Constants.CITY_CODE);
			parameters.put("TYPE", "");
			parameters.put("PAGE", PAGE + "");
			parameters.put("GPS_DATA", "baidu");
			parameters.put("MA_ALL_MATCH", "false");
			parameters.put("LNG", String.valueOf(mLongitude));
			parameters.put("LAT", String.valueOf(mLatitude));
			parameters.put("SORT", mSort2);
			parameters.put("PROV_RANK", mProvRank2);
			parameters.put("AREA", mArea2);
			parameters.put("LENGTH", mLength2);

			return parameters.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";

	}

	@SuppressWarnings({ "deprecation" })
	private void initView() {
		// mContext and dconfig must be set first, since initPop and the adapters below use them.
		mContext = this;
		dconfig = new DataConfig(mContext);

		tv_address = (TextView) findViewById(R.id.tv_address);
		sorry_tv = (TextView) findViewById(R.id.sorry_tv);
		sorry_tv.setText("");

		empty_merchant_list_ll = (LinearLayout) findViewById(R.id.empty_merchant_list_ll);

		// All three adapters are created here, before initPop calls setDatas on them.
		typeSortAdapter = new NearSortAdapter(mContext);
		nearSortAdapter = new NearSortAdapter(mContext);
		smartSortAdapter = new NearSortAdapter(mContext);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lv_merchant_list = (PullToRefreshListView) findViewById(R.id.lv_merchant_list);
		findViewById(R.id.title_left).setOnClickListener(this);
		ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
		ll_title_right.setOnClickListener(this);
		selectMerchantAdapter = new SelectMerchantBaoYangAdapter(this, 0);
		// BOTH enables pull-down to reset and pull-up to load more; the empty-page handler narrows
		// this to PULL_FROM_START.
		lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv_merchant_list
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		lv_merchant_list.setAdapter(selectMerchantAdapter);
		lv_merchant_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter item is the JSONObject from the response, with "isShow"
						// added. It is sent whole as a string together with its SID and the car
						// fields.
						JSONObject jsonObject = (JSONObject) parent
								.getAdapter().getItem(position);
						try {
							Intent intent = new Intent(
									SelectMerchantActivity.this,
									WashCarMerchantDetail.class);
							String Sid = jsonObject.getString("SID");
							Bundle bl = new Bundle();
							bl.putString("jsonobject", jsonObject.toString());

							bl.putString("SID", Sid);
							bl.putString("MA", "1260,1261,1262,1263");
							bl.putString("strCarUuid", mStrCarUuid);
							bl.putString("strCarType", mStrCarType);

							bl.putString("strCarUuid", mStrCarUuid);
							bl.putString("strCarId", mStrCarId);
							bl.putString("strCarMile", mStrCarMile);
							bl.putString("strLogoId", mStrLogoId);
							bl.putString("strCarYear", mStrCarYear);
							bl.putString("strCarMonth", mStrCarMonth);
							intent.putExtras(bl);
							startActivity(intent);
							SelectMerchantActivity.this.overridePendingTransition(
									R.anim.in_from_right, R.anim.out_to_left);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		// Both dialogs are created once here and then shown or dismissed by the location and SOAP
		// callbacks.
		dialogInfo = DialogUtil.showLoadingDialog(this);
		dialogLocationLoading = DialogUtil.showLocationLoadingDialog(this,
				"正在定位请稍后...");

		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		// Retry from the timeout screen: hides both hint layouts and reloads page 1 as a
		// FIRST_GET, so the loading dialog shows again.
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				PAGE = 1;
				getMerchantList(GetDataType.FIRST_GET,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
			}
		});

		// The presence of strCarUuid decides whether all car fields are read; otherwise each one
		// is set to "" so none are null.
		if (getIntent().getStringExtra("strCarUuid") != null) {
			mStrCarUuid = getIntent().getStringExtra("strCarUuid");
			mStrCarType = getIntent().getStringExtra("strCarType");
			mStrCarId = getIntent().getStringExtra("strCarId");
			mStrCarMile = getIntent().getStringExtra("strCarMile");
			mStrLogoId = getIntent().getStringExtra("strLogoId");
			mStrCarYear = getIntent().getStringExtra("strCarYear");
			mStrCarMonth = getIntent().getStringExtra("strCarMonth");
		} else {
			mStrCarUuid = "";
			mStrCarType = "";
			mStrCarId = "";
			mStrCarMile = "";
			mStrLogoId = "";
			mStrCarYear = "";
			mStrCarMonth = "";
		}
		// Started last, after every view and listener exists, because its callback touches
		// tv_address and the list.
		getLocation();

	}

	/**
	 * Shows the location dialog and requests a fix. Success and failure both dismiss it and load
	 * page 1. On failure the coordinates keep their previous values, 0.0 if none was ever
	 * received.
	 */
	private void getLocation() {

		dialogLocationLoading.show();

		new AcquisitionLocation(this, true, new LocationCallBack() {

			@Override
			public void locationSuccess(LocationClient mLocClient, double lon,
					double lat, String addressName, String cityName,
					String address) {
				dialogLocationLoading.dismiss();

				// The coordinates are stored before requestBody reads them for the first request.
				mLongitude = lon;
				mLatitude = lat;
				tv_address.setText(address);
				getMerchantList(GetDataType.FIRST_GET,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
			}

			@Override
			public void locationFailure(LocationClient mLocClient) {
				dialogLocationLoading.dismiss();
				getMerchantList(GetDataType.FIRST_GET,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
			}
		});

	}

	public void showCustomDialog() {
		// Offers to open GPS settings. Cancel retries location at once, and Settings launches with
		// request code 0, which onActivityResult answers by locating again.
		CustomDialog.showHintDialog(this, false,
				getResources().getString(R.string.improvement_of_accuracy),
				getResources().getString(R.string.open_gps), getResources()
						.getString(R.string.cancel), getResources().getString(
						R.string.settings), new CustomDialogButtonClickListener() {
					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						getLocation();
					}

					@Override
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the location-settings screen opened by showCustomDialog; on return a
		// new fix is requested whatever the result code.
		if (requestCode == 0) {
			getLocation();
		}
	}

	/**
	 * Sends one list request, with operation and JSON as arg0 and arg1. getDataType chooses how
	 * the response lands: FIRST_GET replaces rows and scrolls to the top, REGET replaces rows,
	 * LOAD_MORE appends them. The return value is always "".
	 */
	private String getMerchantList(GetDataType getDataType, String operation,
			String requestJson) {

		AbSoapParams params = new AbSoapParams();
		params.put("arg0", operation);
		params.put("arg1", requestJson);
		mAbSoapUtil.setDotNet(false);
		// 2 * 2500 gives a timeout value of 5000.
		mAbSoapUtil.setTimeout(2 * 2500);
		Log.d("arg1+洗车列表+++++", requestJson);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE,
				"call", params, new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("returnData+++++++++++++++", content);
						dialogInfo.dismiss();
						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							// Only code 0 counts as success; any other code shows a toast instead
							// of touching the list.
							int returnCode = returnInfo.getInt("code");
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								// A missing or empty "details" array is treated as no data. Which
								// empty branch runs depends on getDataType.
								if (jsonArray != null && jsonArray.length() > 0) {
									empty_merchant_list_ll
											.setVisibility(View.GONE);
									lv_merchant_list
											.setVisibility(View.VISIBLE);

									ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each item gets "isShow" set to false before it reaches
										// the adapter.
										jsonArray.optJSONObject(i).put(
												"isShow", false);
										mArrayList.add(jsonArray
												.optJSONObject(i));
									}
									if (getDataType == GetDataType.LOAD_MORE) {
										selectMerchantAdapter
												.addItemLast(mArrayList);
									} else if (getDataType == GetDataType.FIRST_GET) {
										selectMerchantAdapter
												.setItemTop(mArrayList);
										((ListView) lv_merchant_list
												.getRefreshableView())
												.setSelection(0);
									} else if (getDataType == GetDataType.REGET
											&& mArrayList.size() != 0) {
										selectMerchantAdapter
												.setItemTop(mArrayList);

									}
									// Advances paging only on a non-empty page. For example,
									// PAGE=1 loads 10 rows and becomes 2; the next pull-up asks
									// for page 2.
									if (mArrayList.size() != 0) {
										PAGE++;
									}

								} else if (getDataType == GetDataType.FIRST_GET
										|| getDataType == GetDataType.REGET) {
									// An empty first or refreshed load swaps the list for the
									// empty-merchant layout.
									empty_merchant_list_ll
											.setVisibility(View.VISIBLE);
									lv_merchant_list
											.setVisibility(View.GONE);
								} else if (getDataType == GetDataType.LOAD_MORE) {
									// An empty LOAD_MORE marks the end: isLastPage blocks further
									// pull-up and the mode drops to pull-from-start only, until a
									// reset sets BOTH again.
									lv_merchant_list.onRefreshComplete();
									isLastPage = true;
									lv_merchant_list
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									AbToastUtil
											.showToast(
													SelectMerchantActivity.this,
													"已没有更多数据");
								}
							} else {
								Toast.makeText(
										SelectMerchantActivity.this,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), 0).show();
							}
							// Ends the pull animation on every parsed response. A JSONException
							// skips this line and leaves the refresh indicator running.
							lv_merchant_list.onRefreshComplete();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogInfo.dismiss();
						lv_merchant_list.onRefreshComplete();
						// The timeout layout with its reload button appears only for non-LOAD_MORE
						// connection failures; other failures hide both hint layouts and toast the
						// failure content.
						if (getDataType != GetDataType.LOAD_MORE
								&& AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							AbToastUtil.showToast(SelectMerchantActivity.this,
									content);
						}
					}

					@Override
					public void onStart() {
						// The blocking dialog shows only on FIRST_GET; pull refreshes rely on the
						// list's own indicator.
						if (getDataType == GetDataType.FIRST_GET) {
							dialogInfo.show();
						}
					}

					@Override
					public void onFinish() {
						// Dismisses the dialog in every case, so the earlier dismiss calls in
						// onSuccess and onFailure are repeated here.
						dialogInfo.dismiss();
					}
				});

		return "";

	}

	// 加载排序弹窗
	public void showPopupWinSortType(View parentView) {

		// The first call only builds and configures the window and registers it in popupWindows;
		// the window is shown from the second call on.
		if (myPopWintype == null) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.popwin_sort_type, null);
			myPopWintype = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			popupWindows.add(myPopWintype);
			lv_sort_type = (ListView) view.findViewById(R.id.lv_sort_type);
			typeSortAdapter.setDatas(Utils.locationParserSortType(mContext));
			lv_sort_type.setAdapter(typeSortAdapter);
			myPopWintype.setFocusable(false); // 这个pop页面是否是有焦点的，也就是onkey是监听不了的
			myPopWintype.setTouchable(true);
			myPopWintype.setBackgroundDrawable(new BitmapDrawable()); // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			myPopWintype.setOutsideTouchable(true);// 这个是当你点击pop页面以外的地方的时候是否消失
		} else {
			// The display width result is discarded; the animation style has to be set before
			// showAsDropDown.
			WindowManager wm = this.getWindowManager();
			// 设置动画style需要放在win.showAsDropDown之前。。
			wm.getDefaultDisplay().getWidth();

			myPopWintype.setAnimationStyle(R.style.PopupAnimation);

			myPopWintype.showAsDropDown(parentView);
			myPopWintype
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
						}
					});

		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Title-left finishes with a slide-out animation; title-right opens the merchant location
		// screen.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			break;
		case R.id.ll_title_right:
			intent = new Intent(this, MerchantLocationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		default:
			break;
		}

	}

	public void sortParmirs() {
		Queue<String> queue = new LinkedList<String>();
		queue.offer("Hello"); // 将指定元素加入此队列的尾部。
		queue.offer("World!");
		queue.offer("你好！");
		System.out.println(queue.size());// 返回此队列中的元素数量
		String str;
		while ((str = queue.poll()) != null) {
			System.out.print(str);
		}
		System.out.println(queue.size());
	}

	/**
	 * Area choice callback. It checks the tapped row, stores its ChooseSource as mArea, clears
	 * mLength, resets paging and mode, then reloads page 1 as FIRST_GET.
	 */
	public class NearsortCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject jsobjItem = (JSONObject) obj[0];
			switch (which) {
			case R.id.lv_item_near_ll:
				nearSortAdapter.checkedCurr(jsobjItem.optString("ShowTitle",
						""));
				nearSortAdapter.notifyDataSetChanged();
				// mLength is cleared here, so picking an area always drops any distance limit.
				mArea = jsobjItem.optString("ChooseSource", "");
				mLength = "";
				PAGE = 1;
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				isLastPage = false;
				onRefresh(viewLeft, jsobjItem.optString("ShowTitle", ""));
				Log.i("LOG", "***1");
				getMerchantList(
						GetDataType.FIRST_GET,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
				break;
			}
		}
	};

	/**
	 * Sort choice callback. It resets paging first, then stores ChooseSource as mSort and
	 * refetches page 1 with the other filters unchanged.
	 */
	public class SmartsortCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject jsobjItem = (JSONObject) obj[0];
			switch (which) {
			case R.id.lv_item_near_ll:
				PAGE = 1;
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				isLastPage = false;
				smartSortAdapter.checkedCurr(jsobjItem.optString("ShowTitle",
						""));
				smartSortAdapter.notifyDataSetChanged();
				mSort = jsobjItem.optString("ChooseSource", "");
				onRefresh(viewRight, jsobjItem.optString("ShowTitle", ""));
				Log.i("LOG", "***2");
				getMerchantList(
						GetDataType.FIRST_GET,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
				break;
			}
		}
	};

	/**
	 * Rank choice callback with the same reset-and-refetch pattern, writing mProvRank; its rows
	 * come from typeSortAdapter.
	 */
	public class TypesortCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject jsobjItem = (JSONObject) obj[0];
			switch (which) {
			case R.id.lv_item_near_ll:
				PAGE = 1;
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				isLastPage = false;
				typeSortAdapter.checkedCurr(jsobjItem.optString("ShowTitle",
						""));
				typeSortAdapter.notifyDataSetChanged();
				mProvRank = jsobjItem.optString("ChooseSource", "");
				onRefresh(viewMiddle, jsobjItem.optString("ShowTitle", ""));
				getMerchantList(
						GetDataType.FIRST_GET,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
				break;
			}
		}
	};

	/**
	 * 关闭所有窗体
	 */
	private void hideAllPop() {
		// Each window is created lazily, so any of them may still be null; only the ones that
		// exist are dismissed.
		if (myChoicePopupWindow != null)
			myChoicePopupWindow.dismiss();
		if (myPopWintype != null)
			myPopWintype.dismiss();
		if (myPopWinSmart != null)
			myPopWinSmart.dismiss();
	}

	private void falseAllPop() {
		// Clears all three drop-down visibility flags.
		showNearPop = false;
		showSmartPop = false;
		showTypePop = false;
	}

	/**
	 * Connects the list gestures to paging: pull-down restarts from page 1, pull-up requests the
	 * current PAGE.
	 */
	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2,
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase refreshView) {

			// Resetting PAGE, the mode and isLastPage before the request lets pull-up work again
			// after an earlier end-of-list.
			PAGE = 1;
			lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
			isLastPage = false;

			// REGET with an empty result shows the empty layout, but unlike FIRST_GET it does not
			// scroll to the top.
			getMerchantList(GetDataType.REGET,
					"buMultItemList_v21",
					requestBody(PAGE, mProvRank, mArea, mLength, mSort));

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase refreshView) {
			// Once the end has been reached, no request is sent. PULL_FROM_START should already
			// block pull-up, so this check is a second guard.
			if (!isLastPage) {
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				getMerchantList(GetDataType.LOAD_MORE,
						"buMultItemList_v21",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
			}

		}

		/**
		 * Required by OnLastItemVisibleListener; loading is triggered by pull-up instead, so
		 * nothing happens here.
		 */
		@Override
		public void onLastItemVisible() {

		}

	}

}
