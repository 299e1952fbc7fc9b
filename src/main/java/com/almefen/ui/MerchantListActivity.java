/*
 * Shows a paged list of merchants near the user's located position, with two drop-down tabs that
 * filter by area and change the sort order. On creation the views and adapters are built, then a
 * location fix is requested, and only a successful fix triggers the first SOAP request for page
 * one. Each later request rebuilds its JSON body from the shared filter fields, coordinates and
 * the PAGE counter. Pull-down resets to page one and pull-up appends the next page until an empty
 * reply marks the last page. Tapping a merchant opens its detail screen with the car and order
 * extras passed through.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.almefen.R;
import com.almefen.adapter.carwash.NearSortAdapter;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.location.LocationCallBack;
import com.almefen.merchant.location.PuTongMerchantLocationActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.myOrders.GetDataType;
import com.almefen.util.Utils;
import com.almefen.widget.ExpandTabView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller: it handles the title-bar and tip clicks itself and opens a merchant when a
 * list row is tapped.
 */
public class MerchantListActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ExpandTabView expandTabView;
	private Context mContext;
	private PullToRefreshListView lv_merchant_list;
	private String mStrMaId;
	private String mStrCarId;
	private String mStrCarUuid;
	/**
	 * Filter values sent with every request; an empty string is sent as-is until a tab choice
	 * replaces mArea or mSort.
	 */
	private String mProvRank = "";
	private String mArea = "";
	private String mLength = "";
	private String mSort = "";
	private double mLongitude;
	private double mLatitude;
	/**
	 * Set once a load-more reply comes back empty; it stops further pull-up requests until
	 * pull-down or a new filter clears it.
	 */
	private boolean isLastPage = false;
	boolean isFirst = true;
	/**
	 * Next page to request, starting at 1. It goes up by one after each non-empty page, so after
	 * the first page arrives it is 2 and the next pull-up asks for page 2.
	 */
	private int PAGE = 1;
	ArrayList<JSONArray> carTotalData = new ArrayList<JSONArray>();
	boolean isFirstLoc = true;
	private Dialog dialogInfo;
	private Dialog dialogLocationLoading;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	ArrayList<View> mViewArray = new ArrayList<View>();
	private ListView lv_sort_smart;
	private NearSortAdapter smartSortAdapter;
	private View viewLeft;
	private View viewRight;
	private ListView lv_sort_near;
	private NearSortAdapter nearSortAdapter;
	private LinearLayout emptyMerchantListLl;
	private TextView sorry_tv;
	private ImageView distance_iv, evaluate_iv, price_iv;
	private NearSortAdapter typeSortAdapter;
	private DataConfig dConfig;
	LocationManager locationManager;
	/**
	 * Stays true until the user picks an area or sort option. While true, an empty first page also
	 * shows sorry_tv.
	 */
	private boolean FIRST_GET_DATA = true;
	private TextView LocationResult;
	private Button startLocation;
	/**
	 * Sent as the PROV_DLV value in every request body; it is a string, not a boolean.
	 */
	private String mPprovDlv = "false";
	private LinearLayout tip_qusong_ll;

	private TextView ModeInfor;
	
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	String body;
	private LinearLayout ll_title_right;
	String pduId;

	AcquisitionLocation acquisitionLocation;

	SelectMerchantBaoYangAdapter selectMerchantAdapter;
	private TextView tv_address;

	private JSONArray carLists;
	private JSONArray oldDatas;

	/**
	 * initView must run before initPop, because initPop reads dConfig, mContext and the sort
	 * adapters that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);
		initView();
		initPop();
	}
	/**
	 * The screen finishes only when the tab view's onPressBack returns false; when it returns
	 * true, the press is treated as handled by the tab view.
	 */
	@Override
	public void onBackPressed() {
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	/**
	 * Finds a tab's index by object identity in mViewArray, whose order matches the tab titles. It
	 * returns -1 for a view that was never added.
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
	 * Closes the open tab panel, then renames its tab to the chosen option only when the title
	 * actually differs. Views not found in mViewArray are ignored.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Builds the two tab panels. The left panel lists the city areas stored in DataConfig, and the
	 * right panel lists the sort options. Both use the same row layout, so both callbacks react to
	 * R.id.lv_item_near_ll.
	 */
	private void initPop() {
		expandTabView = new ExpandTabView(mContext);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部商区");
		mTextArray.add("智能排序");

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		viewLeft = layoutInflater.inflate(R.layout.popwin_select_merchant_near_sort,
						null);
		lv_sort_near = (ListView) viewLeft.findViewById(R.id.lv_sort_near);

		// The area list is only filled when a city-area string is stored. A malformed string is
		// logged and leaves the left panel without an adapter.
		try {
			if (dConfig.getCityArea() != null) {
				JSONArray areaArray = null;
				areaArray = new JSONArray(dConfig.getCityArea());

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
		smartSortAdapter.setDatas(Utils.locationParserSortSmart(mContext, false));
		smartSortAdapter.checkedCurr("智能排序");
		smartSortAdapter.setCall(new SmartsortCall());
		lv_sort_smart.setAdapter(smartSortAdapter);
		
		// Add order matters: index 0 must be the area panel and index 1 the sort panel, matching
		// mTextArray.
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		expandTabView.setValue(mTextArray, mViewArray);
	}
	
	/**
	 * The right button opens the system location settings with request code 0, so returning from
	 * them runs getLocation again through onActivityResult. The left button locates without
	 * changing settings.
	 */
	public void showCustomDialog(){
		CustomDialog.showHintDialog(this, false, getResources().getString(R.string.improvement_of_accuracy), getResources().getString(R.string.open_gps), getResources().getString(R.string.cancel), getResources().getString(R.string.settings), new CustomDialogButtonClickListener() {
			
			@Override
			public void rightButtonOnClickListener(Dialog dialog) {
				dialog.dismiss();
				Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				startActivityForResult(intent, 0);  
				
			}
			
			@Override
			public void leftButtonOnClickListener(Dialog dialog) {
				dialog.dismiss();
				getLocation();
			}
		});
	}
	

	private void initView() {
		mContext = this;
		dConfig = new DataConfig(mContext);
		tip_qusong_ll = (LinearLayout) this.findViewById(R.id.tip_qusong_ll);

		// The tip strip ends up hidden in both branches; a tap on cancle_iv also records the
		// choice through dConfig.hideTip.
		if (dConfig.isHideTip()) {
			tip_qusong_ll.setVisibility(View.GONE);
		} else {
			tip_qusong_ll.setVisibility(View.GONE);

		}
		findViewById(R.id.cancle_iv).setOnClickListener(this);
		typeSortAdapter = new NearSortAdapter(mContext);
		nearSortAdapter = new NearSortAdapter(mContext);
		smartSortAdapter = new NearSortAdapter(mContext);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		emptyMerchantListLl = (LinearLayout) findViewById(R.id.empty_merchant_list_ll);
		sorry_tv = (TextView) findViewById(R.id.sorry_tv);
		
		// Extras from the caller that are copied into every request body and passed on to the next
		// screens.
		mStrMaId = getIntent().getStringExtra("MA");
		mStrCarId = getIntent().getStringExtra("CAR_ID");
		mStrCarUuid = getIntent().getStringExtra("CAR_UUID");
		body = getIntent().getStringExtra("body");
		pduId = getIntent().getStringExtra("PDU_ID");

		lv_merchant_list = (PullToRefreshListView) findViewById(R.id.lv_merchant_list);
		// BOTH enables pull-down refresh and pull-up paging; it is narrowed to PULL_FROM_START
		// once the last page is reached.
		lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
		findViewById(R.id.title_left).setOnClickListener(this);
		
		selectMerchantAdapter = new SelectMerchantBaoYangAdapter(this, 1);
		lv_merchant_list.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		lv_merchant_list.setAdapter(selectMerchantAdapter);
		lv_merchant_list.setOnItemClickListener(this);
		dialogInfo = DialogUtil.showLoadingDialog(this);
		dialogLocationLoading = DialogUtil.showLocationLoadingDialog(this,"正在定位请稍后...");
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		
		// Starts the location fix, whose success callback makes the first list request.
		openGPS(this);
		
		
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout)findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		
		// Reload after a network error: hides both hint layouts and asks again for page one as a
		// first load, which shows the loading dialog.
		btn_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				PAGE = 1;
				getMerchantList(GetDataType.FIRST_GET, "optBuList", requestBody(PAGE,
						mProvRank, mArea, mLength, mSort));
			}
		});
		
		ll_title_right = (LinearLayout) this.findViewById(R.id.ll_title_right);
		ll_title_right.setOnClickListener(this);
	}
	

	/**
	 * Serialises the request into a JSON string for the SOAP arg1 parameter. The PAGE value
	 * written comes from the field, and the coordinates are whatever the last fix stored (0.0
	 * before any fix). On a JSONException the error is logged and an empty string is returned.
	 */
	private String requestBody(int page, String provRank, String area,
			String length, String sort) {
		JSONObject jb = null;
		String str = "";
		try {
			jb = new JSONObject();
			jb.put("TOKEN", new DataConfig(mContext).getUserToken());
			jb.put("CUST_ID", new DataConfig(mContext).getCustId());
			jb.put("CAR_ID", mStrCarId);
			jb.put("CAR_UUID", mStrCarUuid);
			jb.put("MA", mStrMaId);
			jb.put("CITY", Constants.CITY_CODE);
			jb.put("TYPE", "");
			jb.put("PAGE", PAGE + "");
			jb.put("LNG", mLongitude + "");
			jb.put("LAT", mLatitude + "");
			jb.put("AREA", area);
			jb.put("LENGTH", length);
			jb.put("PROV_RANK", provRank);
			jb.put("SORT", sort);
			jb.put("GPS_DATA", "baidu");
			jb.put("PDU_ID", pduId);
			jb.put("PROV_DLV", mPprovDlv);
			str = jb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public void openGPS(Context context) {
		    getLocation();
	}
	
	/**
	 * Shows the locating dialog and asks for a position fix. On success it stores the coordinates
	 * and address and loads the first page with the current filters. On failure it only closes the
	 * dialog, so no list request is made.
	 */
	private void getLocation(){
		
		// 开始定位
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
						tv_address.setText(address);

						getMerchantList(GetDataType.FIRST_GET, "optBuList",
								requestBody(PAGE, mProvRank, mArea, mLength,
										mSort));
					}

					@Override
					public void locationFailure(LocationClient mLocClient) {

						dialogLocationLoading.dismiss();

					}
				});

	}

	 /**
	  * Request code 0 is the one used when opening the location settings, so coming back from
	  * there triggers a new fix.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		 super.onActivityResult(requestCode, resultCode, data); 
		 if (requestCode == 0) {
			 getLocation();
			 
		 }
	}

	/**
	 * arg0 names the server operation and arg1 carries the JSON body. getDataType decides whether
	 * results replace the list (FIRST_GET, REGET) or are appended (LOAD_MORE), and whether a
	 * loading dialog or empty state is shown. The call times out after 5000 ms.
	 */
	private void getMerchantList(final GetDataType getDataType, String arg0,
			String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);

						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							// A code of 0 means success with rows in details. Any other code shows
							// a toast with the reply's CUST_ID text, or a fixed fallback message
							// when that field is missing.
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								if (jsonArray != null && jsonArray.length() > 0) {
									emptyMerchantListLl.setVisibility(View.GONE);
									lv_merchant_list.setVisibility(View.VISIBLE);
									dialogInfo.dismiss();
									ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();

									// Each row gets isShow=false before it reaches the adapter, so
									// every row starts from the same flag value.
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonArray.optJSONObject(i).put("isShow",
												false);
										mArrayList.add(jsonArray.optJSONObject(i));

									}
									if (getDataType == GetDataType.LOAD_MORE) {
										selectMerchantAdapter
												.addItemLast(mArrayList);
									} else if (getDataType == GetDataType.FIRST_GET) {
										selectMerchantAdapter
												.setItemTop(mArrayList);
										lv_merchant_list.getRefreshableView()
												.setSelection(0);
									} else if (getDataType == GetDataType.REGET) {
										// A REGET replaces the list only when rows came back. This
										// branch already has at least one row, so the size check
										// always passes here.
										if (mArrayList.size() != 0)
											selectMerchantAdapter
													.setItemTop(mArrayList);
									}
									
									// The counter advances only after a non-empty page, so a
									// failed or empty reply leaves the next request on the same
									// page.
									if (mArrayList.size() != 0)
										PAGE = PAGE + 1;
									findViewById(R.id.title_right).setVisibility(
											View.VISIBLE);
								} else if (jsonArray == null || jsonArray.length() == 0) {

									dialogInfo.dismiss();
									// An empty first load swaps the list for the empty layout and
									// hides the title-bar button. sorry_tv appears only while no
									// filter has been chosen yet.
									if (getDataType == GetDataType.FIRST_GET) {

										if (FIRST_GET_DATA)
											sorry_tv.setVisibility(View.VISIBLE);
										else
											sorry_tv.setVisibility(View.GONE);
										emptyMerchantListLl.setVisibility(View.VISIBLE);
										lv_merchant_list
												.setVisibility(View.GONE);
										findViewById(R.id.title_right)
												.setVisibility(View.GONE);

									} else if (getDataType == GetDataType.LOAD_MORE) {
										lv_merchant_list.onRefreshComplete();
										isLastPage = true;
										lv_merchant_list
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										AbToastUtil
												.showToast(
														MerchantListActivity.this,
														"已没有更多数据");
									}
									
									
									
								}
								
							} else {
								Toast.makeText(
										MerchantListActivity.this,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// Ends the pull animation for every parsed reply; if parsing throws,
							// onFinish still dismisses the dialog and ends it.
							lv_merchant_list.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						dialogInfo.dismiss();
						AbToastUtil.showToast(MerchantListActivity.this, content);
						lv_merchant_list.onRefreshComplete();

						// A connection exception on a first load or refresh shows the
						// network-timeout layout with its reload button. A failed load-more, or
						// any other error, hides both layouts and shows the error text as a toast.
						if (getDataType != GetDataType.LOAD_MORE && AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						}else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							
							AbToastUtil.showToast(MerchantListActivity.this,
									content);
						}
						
						
						Log.e("ErrorreturnData+++++++++++++++", content);

					}

					@Override
					public void onStart() {
						// Only first loads show the blocking loading dialog; pull refreshes and
						// load-more rely on the list's own pull indicator.
						if (getDataType == GetDataType.FIRST_GET) {
							dialogInfo.show();
						}

					}

					@Override
					public void onFinish() {
						dialogInfo.dismiss();
						lv_merchant_list.onRefreshComplete();

					}
				});

	}

	/**
	 * Pull handlers for the list. Pull-down re-fetches page one as REGET and re-enables both
	 * directions. Pull-up requests the current PAGE as LOAD_MORE, unless the last page was already
	 * reached.
	 */
	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			isLastPage = false;
			lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
			PAGE = 1;
			getMerchantList(GetDataType.REGET, "optBuList", requestBody(PAGE,
					mProvRank, mArea, mLength, mSort));

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if (!isLastPage) {
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				getMerchantList(GetDataType.LOAD_MORE, "optBuList",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;

		case R.id.cancle_iv:
			tip_qusong_ll.setVisibility(View.GONE);
			dConfig.hideTip(true);
			break;
		// Opens the location-based merchant screen. The body is passed under the key "boby", which
		// receivers must read with the same spelling.
		case R.id.ll_title_right : 
			Intent intent = new Intent(this,PuTongMerchantLocationActivity.class);
			intent.putExtra("boby", body);
			intent.putExtra("PDU_ID", pduId);
			intent.putExtra("MA", mStrMaId);
			intent.putExtra("PDU_ID", pduId.toString());
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		default:
			break;
		}
	}

	/**
	 * The item comes from the parent's adapter, so the position lines up with the row that was
	 * tapped. A row without PROV_SID throws a JSONException, which is logged, and no screen opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion,
			long id) {

		JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(
				poistion);
		
		Intent intent = new Intent(this, MerchantDetailKeepupF.class);
		try {
			String Sid = jsonObject.getString("PROV_SID");
			Bundle bl = new Bundle();
			bl.putString("jsonobject", jsonObject.toString());
			bl.putString("SID", Sid);
			bl.putString("ma", mStrMaId);
			bl.putString("mStrCarUuid", mStrCarUuid);
			bl.putString("mStrCarId", mStrCarId);
			bl.putString("boby", body);
			intent.putExtras(bl);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}

	/**
	 * Callback for a tap in the area panel. It resets paging, sets mArea from the row's
	 * ChooseSource, clears mLength, marks the check and tab title with ShowTitle, then reloads
	 * page one as a first load.
	 */
	public class NearsortCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject jsobjItem = (JSONObject) obj[0];
			switch (which) {
			case R.id.lv_item_near_ll:
				PAGE = 1;
				lv_merchant_list.setMode(PullToRefreshBase.Mode.BOTH);
				isLastPage = false;
				FIRST_GET_DATA = false;

				nearSortAdapter.checkedCurr(jsobjItem.optString("ShowTitle", ""));
				nearSortAdapter.notifyDataSetChanged();
				mArea = jsobjItem.optString("ChooseSource", "");
				mLength = "";
				onRefresh(viewLeft, jsobjItem.optString("ShowTitle", ""));
				getMerchantList(GetDataType.FIRST_GET, "optBuList",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Callback for a tap in the sort panel. It does the same reset as the area callback but stores
	 * ChooseSource in mSort and leaves mArea and mLength unchanged.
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
				FIRST_GET_DATA = false;
				smartSortAdapter.checkedCurr(jsobjItem.optString("ShowTitle", ""));
				smartSortAdapter.notifyDataSetChanged();
				mSort = jsobjItem.optString("ChooseSource", "");
				onRefresh(viewRight, jsobjItem.optString("ShowTitle", ""));
				getMerchantList(GetDataType.FIRST_GET, "optBuList",
						requestBody(PAGE, mProvRank, mArea, mLength, mSort));
				break;

			default:
				break;
			}
		}
	}
	
	
}
