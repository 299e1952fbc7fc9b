/*
 * Shows a paged, pull-to-refresh list of merchants fetched by a SOAP call, filtered by area and
 * sort choices picked in an ExpandTabView. onCreate runs initView, then initData, then initPop;
 * openGPS starts location from inside initView, before initData has read the intent extras that
 * requestBody sends. The location result, a filter pick, a pull gesture or the reload button each
 * call getMerchantList. Each call sends a JSON body that requestBody rebuilds from the shared
 * fields PAGE, mArea, mSort, mProvRank, mLength, mPprovDlv and the coordinates. Replies replace or
 * append adapter rows and advance PAGE, and tapping a row opens TaiMetrchantDetails with the row
 * and the car data.
 */
package com.almefen.taibao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.NearSortAdapter;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.location.LocationCallBack;
import com.almefen.merchant.location.TaibaoMerchantLocationActivity;
import com.almefen.tai.adapter.TaibaoCarListAdapter;
import com.almefen.ui.ParentActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.myOrders.GetDataType;
import com.almefen.util.ScreenManager;
import com.almefen.util.Utils;
import com.almefen.widget.ExpandTabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar and as the item-click listener for the merchant
 * list.
 */
public class SelectMerchantTaiActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private DataConfig dConfig;
	private ImageView title_right;
	private LinearLayout emptyMerchantListLl;
	private Dialog dialogInfo;
	private Dialog dialogLocationLoading;
	private ExpandTabView expandTabView;
	private NearSortAdapter smartSortAdapter;
	private NearSortAdapter typeSortAdapter;
	private NearSortAdapter nearSortAdapter;

	private TextView sorry_tv;
	private TextView distance_sort_tv;

	private Context mContext;

	private PopupWindow myPopWinSmart;
	private PopupWindow myChoicePopupWindow;

	private ListView lv_sort_smart;
	private ListView lv_sort_near;
	private ListView lv_sort_type;

	// .............popwin layout...........
	private PopupWindow myPopWintype;
	// .............popwin layout...........
	private View viewLeft;
	private View viewMiddle;
	private View viewRight;

	// 排序， 区域 维修类型 距离排序的值
	private String mProvRank = "";// 省内
	private String mArea = "";// 南区
	private String mLength = "";// 5公里
	private String mSort = "";// 智能排序
	/**
	 * Starts as the string "false" and changes only in TypesortCall.
	 */
	private String mPprovDlv = "false";// 上门

	private PullToRefreshListView lv_merchant_list;

	private LinearLayout no_data_hint_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	private LinearLayout network_timeout_layout;

	LocationManager locationManager;

	/**
	 * Stay 0.0 until a location fix arrives, so a request made after a failed fix sends "0.0" for
	 * both LNG and LAT.
	 */
	private double mLongitude;
	private double mLatitude;
	boolean isFirst = true;
	boolean isFirstLoc = true;

	/**
	 * Paging state: PAGE is the next page to request, starting at 1, and isLastPage blocks pull-up
	 * loads once an empty page has come back.
	 */
	private boolean isLastPage = false;
	private int PAGE = 1;
	ArrayList<JSONArray> carTotalData = new ArrayList<JSONArray>();// 全部列表的数据
	
	TaibaoCarListAdapter taibaoCarListAdapter;
	
	private String mStrCarId;
	private String mStrCarUuid;
	private String mStrLogoId;
	private String mStrCarYear;
	private String mStrCarMonth;
	private String mStrCarMile;
	private String mTai_maid;
	private String mCarType;
	private String mCustomerCarJsobj;
	
	JSONObject mSelctedCar;
	private String PDU_SID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_merchant);
		// Order matters: initView creates dConfig, the adapters and btn_reload, which initData and
		// initPop both use.
		initView();

		initData();
		initPop();
	}

	@Override
	public void onBackPressed() {
		// If onPressBack returns false the activity finishes; if it returns true the activity
		// stays open.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	/**
	 * Finds a popup view by identity in mViewArray and returns its tab index, or -1 when the view
	 * is not registered.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void onRefresh(View view, String showText) {
		// Closes the open dropdown first, then renames the tab only when the view is registered
		// and the title differs; for example, a pick from viewLeft (index 0) with a new area title
		// replaces tab 0's title.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	private void initPop() {

		expandTabView = new ExpandTabView(mContext);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// Tab titles must stay in the same order as the views added to mViewArray below: index 0
		// is the area list and index 1 is the sort list.
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部商区");
		mTextArray.add("智能排序");

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		viewLeft = layoutInflater.inflate(
				R.layout.popwin_select_merchant_near_sort, null);
		lv_sort_near = (ListView) viewLeft.findViewById(R.id.lv_sort_near);
		try {
			// The area list gets its data and adapter only when a cached city-area JSON exists; a
			// parse failure is only logged and leaves the list empty.
			if (dConfig.getCityArea() != null) {
				JSONArray areaArray = new JSONArray(dConfig.getCityArea());
				nearSortAdapter.setDatas(areaArray);
				nearSortAdapter.setCall(new NearsortCall());
				lv_sort_near.setAdapter(nearSortAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewRight = layoutInflater.inflate(R.layout.popwin_sort_smart, null);
		lv_sort_smart = (ListView) viewRight.findViewById(R.id.lv_sort_smart);
		// The sort options come from Utils rather than from the cache, so this list is always
		// populated.
		smartSortAdapter.setDatas(Utils.locationParserSortSmart(mContext, true));
		smartSortAdapter.setCall(new SmartsortCall());
		lv_sort_smart.setAdapter(smartSortAdapter);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);

		expandTabView.setValue(mTextArray, mViewArray);
	}

	/**
	 * Handles a tap in the area dropdown by storing the chosen area and reloading from page 1.
	 */
	public class NearsortCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject jsobjItem = (JSONObject) obj[0];
			switch (which) {
			case R.id.lv_item_near_ll:// 列表选项

				nearSortAdapter
						.checkedCurr(jsobjItem.optString("ShowTitle", ""));
				nearSortAdapter.notifyDataSetChanged();
				mArea = jsobjItem.optString("ChooseSource", "");
				// A new area clears any distance limit, so the two filters are not sent together.
				mLength = "";
				PAGE = 1;
				// Restores both pull directions, because reaching the last page earlier may have
				// limited the list to pull-from-start.
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				isLastPage = false;
				onRefresh(viewLeft, jsobjItem.optString("ShowTitle", ""));
				// FIRST_GET replaces the list contents and shows the blocking loading dialog.
				getMerchantList(GetDataType.FIRST_GET, PORT_NAME, requestBody(
						PAGE, mProvRank, mArea, mLength, mSort));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles a tap in the sort dropdown the same way as NearsortCall, but stores the choice in
	 * mSort and keeps the current area and distance.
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
				smartSortAdapter
						.checkedCurr(jsobjItem.optString("ShowTitle", ""));
				smartSortAdapter.notifyDataSetChanged();
				mSort = jsobjItem.optString("ChooseSource", "");
				onRefresh(viewRight, jsobjItem.optString("ShowTitle", ""));
				getMerchantList(GetDataType.FIRST_GET, PORT_NAME, requestBody(
						PAGE, mProvRank, mArea, mLength, mSort));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the chosen PROV_RANK value and derives mPprovDlv from it before reloading page 1.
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
				typeSortAdapter
						.checkedCurr(jsobjItem.optString("ShowTitle", ""));
				typeSortAdapter.notifyDataSetChanged();
				mProvRank = jsobjItem.optString("ChooseSource", "");
				// Only the exact string "true" sets mPprovDlv to "true"; any other choice sets it
				// to the literal in the else branch.
				if ("true".equals(mProvRank)) {
					mPprovDlv = "true";
				} else {
					mPprovDlv = "fasle";
				}
				onRefresh(viewMiddle, jsobjItem.optString("ShowTitle", ""));
				getMerchantList(GetDataType.FIRST_GET, PORT_NAME, requestBody(
						PAGE, mProvRank, mArea, mLength, mSort));
				break;
			default:
				break;
			}
		}
	}

	private void initData() {
		// Reload starts over at page 1 after hiding both hint layouts, so whichever hint the
		// failed request showed disappears before the retry.
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				PAGE = 1;
				getMerchantList(GetDataType.FIRST_GET, PORT_NAME, requestBody(
						PAGE, mProvRank, mArea, mLength, mSort));
			}
		});

		// Car and merchant identifiers are read only when the TAI_MAID extra is present; otherwise
		// they stay null, and JSONObject.put with a null value leaves those keys out of the
		// request body.
		if (getIntent().getStringExtra(TAI_MAID) != null) {
			mTai_maid = getIntent().getStringExtra(TAI_MAID);
			mStrCarUuid = getIntent().getStringExtra("mStrCarUuid");
			mStrCarId = getIntent().getStringExtra("mStrCarId");
			mCarType = getIntent().getStringExtra("mCarType");
			PDU_SID = getIntent().getStringExtra("PDU_SID");
		}
		
		//车辆默认信息取得
		mCustomerCarJsobj = dConfig.getCustomerCar();
		// An empty cache leaves mSelctedCar null; cached text that is not valid JSON is only
		// logged, which also leaves it null.
		if (StringUtils.isEmpty(mCustomerCarJsobj)) {
			mSelctedCar = null;
		} else {
			try {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				String uuid_cache = dConfig.getCustId();
				String uuid_selct = mSelctedCar.optString("custId", "");
				if (uuid_cache.equals(uuid_selct)) {
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	AcquisitionLocation acquisitionLocation;

	/**
	 * 初始化控件
	 * */
	private void initView() {
		mContext = this;
		// Creates the shared helpers and widgets in dependency order; openGPS comes last because
		// it can start a request that uses them.
		ScreenManager.getScreenManager().pushActivity(this);
		dConfig = new DataConfig(mContext);
		sorry_tv = (TextView) findViewById(R.id.sorry_tv);
		sorry_tv.setText("");
		emptyMerchantListLl = (LinearLayout) findViewById(R.id.empty_merchant_list_ll);
		typeSortAdapter = new NearSortAdapter(mContext);
		nearSortAdapter = new NearSortAdapter(mContext);
		smartSortAdapter = new NearSortAdapter(mContext);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lv_merchant_list = (PullToRefreshListView) findViewById(R.id.lv_merchant_list);
		findViewById(R.id.title_left).setOnClickListener(this);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_right.setOnClickListener(this);

		taibaoCarListAdapter = new TaibaoCarListAdapter(mContext);
		
		// Both pull directions are on at first: pull-down reloads page 1 and pull-up loads the
		// next page.
		lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv_merchant_list
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());

		lv_merchant_list.setAdapter(taibaoCarListAdapter);
		lv_merchant_list.setOnItemClickListener(this);

		// Both dialogs are created here; only getLocation and getMerchantList show them.
		dialogInfo = DialogUtil.showLoadingDialog(SelectMerchantTaiActivity.this);
		dialogLocationLoading = DialogUtil.showLocationLoadingDialog(
				SelectMerchantTaiActivity.this, "正在定位请稍后...");

		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);

		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);

		openGPS(SelectMerchantTaiActivity.this);
	}

	/**
	 * GPS已开启则直接定位，否则提示用户打开GPS
	 * 
	 * @param context
	 */
	public void openGPS(Context context) {
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// With GPS on, location starts at once; otherwise the prompt lets the user open settings
		// or go on without GPS.
		if (gps) {
			getLocation();
		} else {
			showCustomDialog();
		}

	}

	private void getLocation() {
		// Both outcomes dismiss the dialog and load page 1; on failure the coordinates keep their
		// previous values, which are 0.0 on the first attempt.
		dialogLocationLoading.show();
		new AcquisitionLocation(this, true,
				new LocationCallBack() {
					@Override
					public void locationSuccess(LocationClient mLocClient,
							double longitude, double latitude, String cityCode,
							String cityName, String address) {
						dialogLocationLoading.dismiss();
						mLongitude = longitude;
						mLatitude = latitude;
						getMerchantList(GetDataType.FIRST_GET, PORT_NAME,
								requestBody(PAGE, mProvRank, mArea, mLength,
										mSort));
					}

					@Override
					public void locationFailure(LocationClient mLocClient) {
						dialogLocationLoading.dismiss();
						getMerchantList(GetDataType.FIRST_GET, PORT_NAME,
								requestBody(PAGE, mProvRank, mArea, mLength,
										mSort));
					}
				});

	}

	public void showCustomDialog() {
		CustomDialog.showHintDialog(
				SelectMerchantTaiActivity.this,
				false,
				getResources().getString(R.string.improvement_of_accuracy),
				getResources().getString(R.string.open_gps),
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.settings),
				new CustomDialogButtonClickListener() {

					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						// The left button still tries to locate without GPS, so the list loads
						// either way.
						dialog.dismiss();
						getLocation();
					}

					@Override
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Request code 0 ties the return from the settings screen to
						// onActivityResult.
						startActivityForResult(intent, 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Location is retried when the settings screen returns, whether or not GPS was actually
		// turned on.
		if (requestCode == 0) {
			getLocation();
		}
	}

	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);

	private String getMerchantList(final GetDataType getDataType,
			String arg0, String arg1) {
		// arg0 carries the operation name and arg1 the JSON body from requestBody; the call is a
		// non-.NET SOAP request with a 5000 ms timeout.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {

						Log.e("returnData+++++++++++++++",content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							dialogInfo.dismiss();
							// A code of 0 means success; any other code shows the reply's CUST_ID
							// text as a toast, or a fixed fallback message when that field is
							// absent.
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								if (jsonArray != null && jsonArray.length() > 0) {
									emptyMerchantListLl.setVisibility(View.GONE);
									ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Every row gets isShow set to false before it reaches the
										// adapter.
										jsonArray.optJSONObject(i).put(
												"isShow", false);
										mArrayList.add(jsonArray.optJSONObject(i));
									}

									// LOAD_MORE appends rows at the end, while FIRST_GET and REGET
									// replace the whole list with this page.
									if (getDataType == GetDataType.LOAD_MORE) {
										taibaoCarListAdapter.addItemLast(mArrayList);
									} else {
										if (getDataType == GetDataType.FIRST_GET) {
											// 加载第一页
											taibaoCarListAdapter.setItemTop(mArrayList);

										} else if (getDataType == GetDataType.REGET) {
											// 重新加载
											if (mArrayList.size() != 0){
												taibaoCarListAdapter
														.setItemTop(mArrayList);
											}
										}
									}
									// PAGE advances once per non-empty page; after page 1 loads,
									// PAGE is 2, so the next pull-up asks for page 2.
									if (mArrayList.size() != 0){
										PAGE += 1;
									}
								} else {
									// An empty first page shows the empty-list layout, while an
									// empty load-more marks the end and turns off pull-up so no
									// further page requests are made.
									if (getDataType == GetDataType.FIRST_GET
											|| getDataType == GetDataType.REGET) {
										emptyMerchantListLl
												.setVisibility(View.VISIBLE);
									} else if (getDataType == GetDataType.LOAD_MORE) {
										lv_merchant_list.onRefreshComplete();
										isLastPage = true;
										lv_merchant_list
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										AbToastUtil.showToast(
												SelectMerchantTaiActivity.this,
												"已没有更多数据");
									}
								}
							} else {
								Toast.makeText(
										SelectMerchantTaiActivity.this,
										returnInfo
												.optString("CUST_ID", "获取数据失败"),
										Toast.LENGTH_SHORT).show();
							}

							// Ends the pull indicator on every parsed reply; if the reply is not
							// valid JSON the exception is only logged.
							lv_merchant_list.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogInfo.dismiss();
						lv_merchant_list.onRefreshComplete();
						// Only a connection error on FIRST_GET or REGET shows the timeout layout
						// with its reload button; other failures show the error text as a toast.
						if (getDataType == GetDataType.LOAD_MORE || !AbAppConfig.CONNECT_EXCEPTION
								.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							AbToastUtil.showToast(
									SelectMerchantTaiActivity.this, content);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onStart() {
						// Only FIRST_GET shows the blocking dialog; REGET and LOAD_MORE show none.
						if (getDataType == GetDataType.FIRST_GET) {
							dialogInfo.show();
						}
					}

					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}
				});

		// Always returns an empty string; results arrive only through the listener callbacks.
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow finishes with a slide-out animation, and the right icon opens
		// TaibaoMerchantLocationActivity with the ma_id and PDU_SID values.
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			break;
		case R.id.title_right:
			Intent intent = new Intent(SelectMerchantTaiActivity.this,
					TaibaoMerchantLocationActivity.class);
			intent.putExtra("ma_id", mTai_maid);
			intent.putExtra("PDU_SID", PDU_SID);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}

	}
	public void sortParmirs(){
		
		// Offers three strings, prints the size 3, drains the queue printing them in insertion
		// order, then prints the size 0.
		Queue<String> queue = new LinkedList<String>();
		queue.offer("Hello");
		queue.offer("World!");
		queue.offer("你好！");
		System.out.println(queue.size());
		String str;
		while ((str=queue.poll())!=null) {
			System.out.print(str);
			
		}
		System.out.println(queue.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion,
			long id) {
		// The row object comes from the adapter the list reports, so it is the JSON row stored by
		// getMerchantList.
		JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(poistion);
		try {
			Intent intent = new Intent(SelectMerchantTaiActivity.this,
					TaiMetrchantDetails.class);
			// getString throws when SID is missing, and the catch then skips opening the detail
			// screen.
			String Sid = jsonObject.getString("SID");
			Bundle bl = new Bundle();
			bl.putString("jsonobject", jsonObject.toString());//把列表项数据传递
			bl.putString("SID", Sid);//SID数据
			// Passes the merchant id under the same key that TAI_MAID names, so the detail screen
			// reads it the way initData does here.
			bl.putString("mTby_pdu_ma", mTai_maid);//ma_id
			//默认选中数据
			bl.putString("mStrCarUuid", mStrCarUuid);
			bl.putString("mStrCarId", mStrCarId);
			bl.putString("mCarType", mCarType);
			bl.putString("PDU_SID", PDU_SID);
			intent.putExtras(bl);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			// Pull-down resets paging and requests page 1 as REGET, which replaces the rows
			// without showing the loading dialog.
			PAGE = 1;
			lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
			isLastPage = false;
			getMerchantList(GetDataType.REGET, PORT_NAME, requestBody(PAGE,
					mProvRank, mArea, mLength, mSort));

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Once isLastPage is set, pull-up requests stop until a reset from pull-down, reload
			// or a filter pick.
			if (!isLastPage) {
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				getMerchantList(GetDataType.LOAD_MORE, PORT_NAME, requestBody(
						PAGE, mProvRank, mArea, mLength, mSort));

			}

		}

		@Override
		public void onLastItemVisible() {

		}

	}

	private ArrayList<PopupWindow> popupWindows = new ArrayList<PopupWindow>();
	/**
	 * Intent key under which the merchant id arrives in initData.
	 */
	public static final String TAI_MAID = "mTby_pdu_ma";

	/**
	 * Operation name sent as arg0 in every getMerchantList call.
	 */
	private String PORT_NAME = "tbyBuItemList_v21";

	/**
	 * Popup content views in tab order, filled by initPop and searched by getPositon.
	 */
	ArrayList<View> mViewArray = new ArrayList<View>();

	private String requestBody(int page, String provRank, String area,
			String length, String sort) {

		String strCond = "";
		try {
			JSONObject reqBody = new JSONObject();
			reqBody.put("CAR_ID",mStrCarId );
			reqBody.put("CAR_UUID", mStrCarUuid);
			reqBody.put("CUST_ID", dConfig.getCustId());
			reqBody.put("TOKEN", dConfig.getUserToken());
			reqBody.put("MA_ID", mTai_maid);
			reqBody.put("CITY", Constants.CITY_CODE);
			reqBody.put("TYPE", "");
			// Sends the PAGE field as a string, so the third page goes out as "3".
			reqBody.put("PAGE", PAGE + "");
			// 百度定位
			reqBody.put("GPS_DATA", "baidu");// 百度数据
			// Coordinates go out as text, so an unlocated request sends "0.0".
			reqBody.put("LNG", mLongitude + "");// 百度
			reqBody.put("LAT", mLatitude + "");// 百度
			reqBody.put("SORT", sort);// 智能排序
			reqBody.put("PROV_RANK", provRank);
			reqBody.put("AREA", area);
			reqBody.put("LENGTH", length);
			reqBody.put("LENGTH", length);
			reqBody.put("PROV_DLV", mPprovDlv);
			reqBody.put("PDU_SID", PDU_SID);
			strCond = reqBody.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns an empty string if building the JSON throws, and that empty string is then sent
		// as arg1.
		return strCond;
	}
}
