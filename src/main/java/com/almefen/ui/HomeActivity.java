/*
 * Runs the app's home screen. It builds the views and loads an HTML panel into a WebView, turning
 * every link the panel tries to open into a native screen. It also wires tiles that open other
 * screens, most of them only when a login token is stored. On creation it sends a version check
 * that can offer an APK download, a home notification request whose reply sets the order badge and
 * caches the city list, and a location lookup that maps the city to a code and loads the
 * flash-sale list. onResume reloads the selected car from DataConfig and, five seconds later,
 * requests the city's business areas, which are written back to DataConfig. Constants.CITY_CODE,
 * Constants.USER_TOKEN, mCityList and mRedPickerArray are the state these callbacks share.
 */
package com.almefen.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.about.us.AboutUsActivity;
import com.almefen.checkupdate.ApkUtil;
import com.almefen.favorable.MyFavorableActivity;
import com.almefen.flash.sale.FlashSaleActivity;
import com.almefen.flash.sale.SearchResultsActivity;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.location.LocationCallBack;
import com.almefen.mine.PersonalCentreActivity;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.mycollect.MyCollectsActivity;
import com.almefen.net.QsNetUtil;
import com.almefen.partners.PartnersActivity;
import com.almefen.tai.adapter.CouponListAdapter;
import com.almefen.taibao.SelectCityActivity;
import com.almefen.taibao.StartTaiActivity;
import com.almefen.taibao.WebViewInfo;
import com.almefen.taibao.WebViewShareInfo;
import com.almefen.ui.carport.MyCarportActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;
import com.almefen.widget.CircleImageView;
import com.almefen.widget.SpeedView;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the home tiles, the city label and the search popup's two
 * buttons, so onClick dispatches on the clicked view's id.
 */
public class HomeActivity extends ParentActivity implements View.OnClickListener {

	/**
	 * Obtained once in initView and reused by both testVersion and getRobMoney, so the 5000 ms
	 * timeout set in testVersion is never reset by getRobMoney.
	 */
	private AbSoapUtil mAbSoapUtil;
	/**
	 * One loading dialog, built in initView, that the flash-sale call, the notification reply, the
	 * update confirmation and the download handler all show or dismiss.
	 */
	private Dialog loading;
	private Timer timer;

	private LocationManager locationManager;

	private WebView wb;
	/**
	 * Overlay shown while a panel page is loading and hidden once it finishes.
	 */
	private View hintView;
	private MyListView lv_rob_money;
	private TextView km_tv;
	private TextView car_type;
	private ImageView car_logo;
	private TextView city_name;
	private CircleImageView user_head;
	private ImageView mine_iv;
	private LinearLayout ll_my_orders;
	private CouponListAdapter couponListAdapter;
	private LinearLayout ll_more, topbar_ll;
	private ImageView news;

	// 菜单的入口(to_login 等)就在首页上, 不再弹出: dismiss 无事可做
	private PopupWindow myChoicePopupWindow = new PopupWindow();

	private Context mContext;

	private String apk_name;

	private final String FLASHSALE = "couponEleLTNotify";

	/**
	 * Operation name sent as arg0 by getRobMoney for the home flash-sale list; every call pairs it
	 * with the body from requestBodyFlashSale.
	 */
	private final String FLASHSALE_LIST = "couponEleLTHomePageList";

	/**
	 * The mStrCar fields are filled in onResume from the stored selected car and forwarded as
	 * extras by the car-wash tile; mStrCarId and mStrCarUuid are nulled when the stored car
	 * belongs to another customer.
	 */
	private String mStrCarId;
	private String mStrCarType;
	private String mStrCarMile;
	private String mStrLogoId;
	private String mStrCarYear;
	private String mStrCarMonth;
	private String mStrCarUuid;
	/**
	 * Last flash-sale list from the server; the location callbacks fetch the list only while this
	 * is null or empty, so a non-empty list stops later refetches.
	 */
	private JSONArray mRedPickerArray;
	/**
	 * Raw JSON text of the last successful homePageNotify reply; getLocation reads details.CITY
	 * from it, and it is passed to the city picker. While it is empty, getLocation skips the code
	 * mapping.
	 */
	private String mCityList;
	DataConfig dConfig;
	private ArrayAdapter<String> arr_adapter;
	private boolean isFavorable = false;

	private ImageView iv_favorable;
	private String mCityName;
	private String mCityCode;

	private float degree = 0;
	private boolean userFul = false;
	private boolean fromWelcome = false;

	private SpeedView mSpeedView;
	private ImageView iv_img;
	private PopupWindow searchPopupWindow;
	private EditText atv_auto_search;
	String mHeadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		getLocation();
		requestNet();
	}

	private void initView() {
		mContext = HomeActivity.this;
		ScreenManager.getScreenManager().pushActivity(this);
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		// Created before testVersion is sent because a confirmed update passes mHandler to
		// down_apk, and the handler's cases use loading and apk_name.
		mHandler = new MyHandler();
		loading = DialogUtil.showLoadingDialog(mContext);
		dConfig = new DataConfig(mContext);
		// Sends the installed versionName so the server can decide whether to offer an update; see
		// requestBodyVersionInfo.
		testVersion("androidProgramUpdate", requestBodyVersionInfo());
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		car_type = (TextView) findViewById(R.id.car_type);
		couponListAdapter = new CouponListAdapter(mContext);

		wb = (WebView) findViewById(R.id.wb);
		hintView = findViewById(R.id.view);
		// The cache is cleared before loading, so the panel is fetched again each time the
		// activity is created; JavaScript and DOM storage are enabled for the page.
		wb.clearCache(true);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setDomStorageEnabled(true);
		wb.loadUrl(Constants.webViewURL + "hp/panel.html");
		wb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				hintView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hintView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("webhome", url);
				if (!TextUtils.isEmpty(url)) {
					if (url.indexOf("_app_tby_home_") > -1) {
						// Counts as logged in only when both the customer id and the token are
						// stored.
						if (dConfig.getCustId() != null
								&&  dConfig.getUserToken() != null) {
							startActivity(new Intent(mContext,
									StartTaiActivity.class));
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						} else {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					} else if (url.indexOf("_app_share_home_") > -1) {
						String hh = "";
						// Example: "h/x_app_share_home_/p.html" splits into "h/x" and "/p.html",
						// and substring(1) drops the first character to give "p.html". If the
						// marker ends the URL, split drops the trailing empty piece, the length is
						// 1 and hh stays "".
						String[] ll = url.split("_app_share_home_");
						if (ll.length > 1) {
							String oo = ll[1];
							hh = oo.substring(1, oo.length());
						}
						Intent intent = new Intent(mContext,
								WebViewShareInfo.class);
						intent.putExtra("addUrl", hh);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, WebViewInfo.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with the bundled error page from the app's assets.
				view.loadUrl("file:///android_asset/error.html");
			}
		});
		lv_rob_money = (MyListView) findViewById(R.id.lv_rob_money);
		// Copies the stored session into the static Constants, because several tiles test
		// Constants.USER_TOKEN rather than DataConfig; with no stored token the static values are
		// left unchanged.
		if (dConfig.getUserToken() != null) {
			Constants.USER_TOKEN = dConfig.getUserToken();
			Constants.CUST_ID = dConfig.getCustId();
		}

		news = (ImageView) findViewById(R.id.news);
		city_name = (TextView) findViewById(R.id.city_name);
		city_name.setOnClickListener(this);
		mine_iv = (ImageView) findViewById(R.id.mine_iv);
		km_tv = (TextView) findViewById(R.id.km_tv);

		findViewById(R.id.title_right).setOnClickListener(this);
		topbar_ll = (LinearLayout) findViewById(R.id.topbar_ll);
		ll_my_orders = (LinearLayout) findViewById(R.id.ll_my_orders);
		findViewById(R.id.ll_more).setOnClickListener(this);
		car_logo = (ImageView) findViewById(R.id.car_logo);
		iv_favorable = (ImageView) findViewById(R.id.iv_favorable);

		mSpeedView = (SpeedView) findViewById(R.id.speedView);

		car_logo.setOnClickListener(this);
		findViewById(R.id.tai_ll).setOnClickListener(this);
		findViewById(R.id.upkeep_ll).setOnClickListener(this);
		findViewById(R.id.limit_privilege_ll).setOnClickListener(this);
		findViewById(R.id.car_washing).setOnClickListener(this);
		ll_my_orders.setOnClickListener(this);

		car_logo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mSpeedView.engineUp();
				return true;
			}
		});
		
		// Returns false so the touch still reaches the click and long-click listeners; consuming
		// it would stop both engineUp on long press and the click handler. Release or cancel
		// always calls engineDown, ending what the long press started.
		car_logo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					mSpeedView.engineDown();
					break;
				case MotionEvent.ACTION_CANCEL:
					mSpeedView.engineDown();
					break;
				case MotionEvent.ACTION_DOWN:

					break;
				}
				return false;
			}
		});

		iv_img = (ImageView) findViewById(R.id.iv_img);

		Animation mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.small_to_big);
		iv_img.setAnimation(mAnimation);
		mAnimation.start();

		// Every row opens the same FlashSaleActivity (or login); the row position is not used.
		lv_rob_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (dConfig.getCustId() != null
						&&  dConfig.getUserToken() != null) {
					startActivity(new Intent(HomeActivity.this,
							FlashSaleActivity.class));
				} else {
					startActivity(new Intent(HomeActivity.this,
							LoginActivity.class));
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});
	}

	/**
	 * 定位当前城市，并按城市加载抢购列表
	 */
	private void getLocation() {
		new AcquisitionLocation(mContext, true, new LocationCallBack() {

			@Override
			public void locationSuccess(LocationClient mLocClient,
					double longitude, double latitude, String cityCode,
					String cityName, String address) {

				// The located city code is looked up by CODE in the cached city list, and the
				// matching SID becomes Constants.CITY_CODE. Example: an entry
				// {"CODE":"c1","SID":"s1"} with located code "c1" sets CITY_CODE to "s1". If
				// nothing matches, no list is fetched; if the city list is not cached yet, the
				// list is fetched with the current CITY_CODE.
				mCityCode = cityCode;
				mCityName = cityName;
				city_name.setText(cityName);
				try {
					if (!StringUtils.isEmpty(mCityList)) {

						JSONObject jsobj = new JSONObject(mCityList);
						cityList = jsobj.optJSONObject("details").optJSONArray(
								"CITY");

						if (cityList != null && cityList.length() > 0) {
							for (int i = 0; i < cityList.length(); i++) {
								if (cityCode.equals(cityList.optJSONObject(i)
										.optString("CODE", ""))) {

									cityCode = cityList.optJSONObject(i)
											.optString("SID", "");
									Constants.CITY_CODE = cityCode;
									if (mRedPickerArray == null
											|| mRedPickerArray.length() == 0) {
										getRobMoney(FLASHSALE_LIST,
												requestBodyFlashSale());
									}
								}

							}
						}
					} else {
						if (mRedPickerArray == null
								|| mRedPickerArray.length() == 0) {
							getRobMoney(FLASHSALE_LIST, requestBodyFlashSale());
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void locationFailure(LocationClient mLocClient) {
				// Shows a fixed city name but leaves Constants.CITY_CODE unchanged, so the list is
				// fetched for whatever code is already set.
				city_name.setText("上海");
				if (mRedPickerArray == null || mRedPickerArray.length() == 0) {
					getRobMoney(FLASHSALE_LIST, requestBodyFlashSale());
				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// When MyApplication.exit is set, the car panel falls back to the add-car placeholder and
		// the stored car below is skipped.
		if (MyApplication.exit) {
			km_tv.setText("");
			car_type.setText("");
			car_logo.setImageDrawable(getResources().getDrawable(
					R.drawable.addcar_selector));
		}

		dConfig = new DataConfig(mContext);
		if (dConfig.getUserImg() != null) {
			mHeadImg = dConfig.getUserImg();
		}
		// The stored car is applied only if its custId equals the logged-in customer id. Each
		// getString throws JSONException on a missing key, which is caught, so fields read before
		// that key keep their new values. Example: CAR_MILE "12000" shows as "12000km".
		if (dConfig.getCustId() != null
				&& dConfig.getCustomerCar() != null) {
			try {
				if (!MyApplication.exit
						&& dConfig.getCustomerCar()
								.length() > 0) {
					mCustomerCarJsobj = dConfig.getCustomerCar();
					JSONObject mSelctedCar = new JSONObject(
							mCustomerCarJsobj);
					if ( dConfig
							.getCustId().equals(
									mSelctedCar.optString("custId",
											""))) {

						mStrCarType = mSelctedCar.getString("CAR_TYPE");
						mStrCarId = mSelctedCar.getString("CAR_ID");
						mStrCarMile = mSelctedCar.getString("CAR_MILE");
						mStrLogoId = mSelctedCar.getString("LOGO_ID");
						mStrCarYear = mSelctedCar.getString("CAR_YEAR");
						mStrCarMonth = mSelctedCar.getString("CAR_MONTH");
						mStrCarUuid = mSelctedCar.getString("CAR_UUID");
						car_type.setText(mStrCarType);
						ImageLoader.getInstance().displayImage(
								mSelctedCar.optString("PATH"), car_logo);
						km_tv.setVisibility(View.VISIBLE);
						km_tv.setText(mStrCarMile + "km");
					} else {
						mStrCarId = null;
						mStrCarUuid = null;
						car_type.setText("");
						car_logo.setImageDrawable(getResources().getDrawable(
								R.drawable.addcar_selector));
						km_tv.setText("");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Each resume posts another request five seconds later, and it reads Constants.CITY_CODE
		// when it runs, so a city chosen in between is the one used.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				requestNetArea(Constants.CITY_CODE);
			}
		}, 5000);
	}

	/**
	 * Body is {"CITY": CITY_CODE}; with a null code, org.json's put removes the key and the body
	 * becomes "{}". Null is returned only if serialising throws.
	 */
	private String requestBodyFlashSale() {

		String str = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CITY", Constants.CITY_CODE);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * arg0 names the server operation and arg1 carries its JSON body. A reply with code 0 and a
	 * non-empty details array fills the list, an empty array hides it, and a missing array shows
	 * the server message. Any other code is ignored, and optInt's default of 1 treats a missing
	 * code as failure.
	 */
	private void getRobMoney(String arg0, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("getRobMoney+++++++++++++++", content);
						loading.dismiss();
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								mRedPickerArray = returnInfo
										.optJSONArray("details");
								if (mRedPickerArray != null) {
									if (mRedPickerArray.length() != 0) {
										couponListAdapter
												.setDatas(mRedPickerArray);
										lv_rob_money.setAdapter(couponListAdapter);

										lv_rob_money.setVisibility(View.VISIBLE);
									} else {
										lv_rob_money.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(
											mContext,
											returnInfo.optString("message", ""),
											Toast.LENGTH_SHORT).show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

						loading.dismiss();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode; result 1 carries the chosen city as JSON
		// in cityItemInfo.
		switch (resultCode) {
		case 1:
			try {

				JSONObject cityInfo = new JSONObject(data
						.getStringExtra("cityItemInfo"));
				city_name.setText(cityInfo.optString("CONTENT", ""));

				// The SID becomes the city code, and clearing mRedPickerArray makes the following
				// check pass, so the list is reloaded for the new city.
				Constants.CITY_CODE = cityInfo.optString("SID", "");
				mRedPickerArray = null;
				if (mRedPickerArray == null || mRedPickerArray.length() == 0) {
					getRobMoney(FLASHSALE_LIST, requestBodyFlashSale());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by every branch; each branch sets its own target and extras before
		// starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_right:// 限时特惠
			if (TextUtils.isEmpty(Constants.USER_TOKEN)) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				startActivity(new Intent(mContext, FlashSaleActivity.class));
			}
			break;
		case R.id.car_logo:// 爱车

			// Requires a stored token and also a non-empty static token, so both must be set to
			// reach the carport.
			if ( dConfig.getUserToken() != null
					&& !"".equals(Constants.USER_TOKEN)) {
				intent.putExtra("HomeActivity", "HomeActivity");
				intent.setClass(this, MyCarportActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		case R.id.upkeep_ll:// 车保养
			if (TextUtils.isEmpty(Constants.USER_TOKEN)) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				intent.setClass(this, MaintenanceProjectActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.car_washing:// 洗车
			if (TextUtils.isEmpty(Constants.USER_TOKEN)) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				// Without a selected car only an empty strCarUuid is sent; with one, all seven car
				// fields go to SelectMerchantActivity.
				if (StringUtils.isEmpty(mStrCarUuid)) {
					intent.putExtra("strCarUuid", "");
				} else {
					intent.putExtra("strCarUuid", mStrCarUuid);
					intent.putExtra("strLogoId", mStrLogoId);
					intent.putExtra("strCarType", mStrCarType);
					intent.putExtra("strCarId", mStrCarId);
					intent.putExtra("strCarMile", mStrCarMile);
					intent.putExtra("strCarYear", mStrCarYear);
					intent.putExtra("strCarMonth", mStrCarMonth);
				}
				intent.setClass(this, SelectMerchantActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.tai_ll:
			
			if (dConfig.getCustId() != null
					&&  dConfig.getUserToken() != null) {
				startActivity(new Intent(this, StartTaiActivity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		case R.id.limit_privilege_ll: // 合作商家
			intent.setClass(this, PartnersActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.ll_my_orders: // 我的
			if (TextUtils.isEmpty(Constants.USER_TOKEN)) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				intent.setClass(this, MineActivity.class);
				// Passes the order badge state from the last notification reply so MineActivity
				// can show the same dot.
				intent.putExtra("showDot", showDot);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.ll_more: // 关于我们
			startActivity(new Intent(mContext, AboutUsActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.city_name: // 选择城市
			intent.setClass(mContext, SelectCityActivity.class);
			intent.putExtra("mCityList", mCityList);
			// Request code 1; the picker's answer returns through onActivityResult, which acts on
			// result code 1.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.to_login: // 用户登录
			myChoicePopupWindow.dismiss();
			dConfig = new DataConfig(this);
			if (Constants.USER_TOKEN != null
					&& !"".equals(Constants.USER_TOKEN)) {
				intent.setClass(this, PersonalCentreActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;

		case R.id.to_home: // 首页
			myChoicePopupWindow.dismiss();
			break;

		case R.id.to_collect: // 我的收藏
			myChoicePopupWindow.dismiss();
			if (Constants.USER_TOKEN != null
					&& !"".equals(Constants.USER_TOKEN)) {
				Intent intent2 = new Intent(this, MyCollectsActivity.class);
				startActivity(intent2);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		case R.id.to_carport: // 我的车库
			myChoicePopupWindow.dismiss();
			if (Constants.USER_TOKEN != null
					&& !"".equals(Constants.USER_TOKEN)) {
				intent.putExtra("HomeActivity", "HomeActivity");
				intent.setClass(this, MyCarportActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		case R.id.to_favorable: // 我的优惠
			myChoicePopupWindow.dismiss();
			if (Constants.USER_TOKEN != null
					&& !"".equals(Constants.USER_TOKEN)) {
				intent.setClass(this, MyFavorableActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		case R.id.about_us: // 关于我们
			myChoicePopupWindow.dismiss();
			intent.setClass(mContext, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.pop_gray_ll:// 搜索
			searchPopupWindow.dismiss();
			break;
		case R.id.tv_cancel:
			searchPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a full-screen search popup under the top bar. It is made focusable so its EditText can
	 * take the keyboard, and it gets a background drawable so outside touches can close it. The
	 * grey area and the cancel button both dismiss it through onClick. acquireSearchRecord must
	 * run after atv_auto_search is found, because it attaches the editor listener to that field.
	 */
	public void showSearchPopupWindows(View parentView) {
		View view = LayoutInflater.from(this).inflate(R.layout.search_popwin,
				null);
		searchPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		atv_auto_search = (EditText) view.findViewById(R.id.atv_auto_search);
		view.findViewById(R.id.pop_gray_ll).setOnClickListener(this);
		acquireSearchRecord();
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		searchPopupWindow.setFocusable(true);
		searchPopupWindow.setTouchable(true);
		searchPopupWindow.setOutsideTouchable(true);
		searchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getWidth();
		searchPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		searchPopupWindow.showAsDropDown(topbar_ll);
		searchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				searchPopupWindow.dismiss();
			}
		});

	}

	private void acquireSearchRecord() {
		// Handles only the keyboard's search action and returns true just for that action. A blank
		// or whitespace-only query shows a toast and keeps the popup open; otherwise the trimmed
		// text goes to SearchResultsActivity as "search".
		atv_auto_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					flag = true;
					if (TextUtils.isEmpty(atv_auto_search.getText().toString()
							.trim())) {
						Toast.makeText(mContext, "请输入要搜索的商户名称", Toast.LENGTH_LONG)
								.show();
					} else {
						searchPopupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this,
								SearchResultsActivity.class);
						intent.putExtra("search", atv_auto_search.getText()
								.toString().trim());
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}
				return flag;
			}
		});
	}

	/**
	 * Order badge state from the last notification reply, forwarded to MineActivity.
	 */
	private boolean showDot = false;

	/**
	 * details.CITY array re-parsed from mCityList on each successful location.
	 */
	private JSONArray cityList;

	// 请求首页消息
	AbSoapListener listener = new AbSoapListener() {
		// Code "0" stores LOGO_URL in Constants.CARLOG_URL, shows the badge only when ORDER_ALERT
		// is "yes", and caches the whole reply as mCityList. Code "100" sends the user to login.
		// Because getJSONObject throws when details is missing, such a reply leaves mCityList
		// unchanged.
		@Override
		@SuppressLint("NewApi")
		public void onSuccess(int statusCode, String content) {

			Log.e("homePageNotify++++", content);
			try {
				JSONObject jsobjResults = new JSONObject(content);
				loading.dismiss();
				if ("0".equals(jsobjResults.optString("code", ""))) {
					String CUST_VIEWED = jsobjResults.getJSONObject("details")
							.optString("CUST_VIEWED", "");
					String FOR_CONFIRM = jsobjResults.getJSONObject("details")
							.optString("FOR_CONFIRM", "");
					String COUPON = jsobjResults.getJSONObject("details")
							.optString("COUPON", "");
					
					Constants.CARLOG_URL = jsobjResults.getJSONObject("details")
							.optString("LOGO_URL");
					
					if ("yes".equals(jsobjResults.optJSONObject("details")
							.optString("ORDER_ALERT"))){
						showDot = true;
						news.setVisibility(View.VISIBLE);
					}else {
						showDot = false;
						news.setVisibility(View.GONE);
					}
					mCityList = content;
				} else if ("100".equals(jsobjResults.optString("code", ""))) {
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			loading.dismiss();
		}
	};

	private void requestNet() {

		QsNetUtil.requestDate(this, "homePageNotify",
				QsNetUtil.listAddrBody(this), listener);
	}

	/**
	 * Downloads the update APK and later installs it when the handler receives 9003 to 9006.
	 */
	private ApkUtil apkUtil = new ApkUtil();

	/**
	 * Handles download progress messages whose obj is a Long. Case 9003 opens the progress dialog
	 * sized to the total file length, 9004 moves it to the downloaded size, 9005 closes it and
	 * installs apk_name, and 9006 closes it and shows a failure alert.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9003:
				loading.dismiss();
				long file_net_length = (Long) msg.obj;
				DialogUtil.showProgressBarDialog(mContext,
						getString(R.string.version_down), true,
						file_net_length);
				break;
			case 9004:
				long downLoadFileSize = (Long) msg.obj;
				DialogUtil.progressBarDialog.setDProgress(downLoadFileSize);
				break;
			case 9005:
				DialogUtil.closeProgressBarDialog();
				apkUtil.install_apk(mContext, apk_name);
				break;
			case 9006:
				loading.dismiss();
				DialogUtil.closeProgressBarDialog();
				DialogUtil.showAlertMsg(mContext,
						getString(R.string.common_prompt_title),
						getString(R.string.version_down_fail),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				break;

			default:
				break;
			}
		}
	}

	private Handler mHandler;
	/**
	 * Raw JSON of the stored selected car, as read in onResume.
	 */
	private String mCustomerCarJsobj;

	/**
	 * Body is {"CITY": citySid}; a null sid gives "{}" because org.json's put removes a null
	 * value.
	 */
	private void requestNetArea(String citySid) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CITY", citySid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		QsNetUtil.requestDate(this, "cityAreaList", jsonObject.toString(),
				getArealistener);
	}

	// 检查版本更新
	AbSoapListener abSoapUpdateListener = new AbSoapListener() {

		// Clears MyApplication.TEST_VERSION once a reply arrives, before it is parsed. getInt
		// throws if code is missing, which is caught, so no dialog appears. With code 0 the
		// dialog's right button sets apk_name before down_apk starts, so the 9005 install step has
		// a name to use.
		@Override
		public void onSuccess(int statusCode, String content) {
			Log.i("VersionRe+++++++++++++++", content);
			try {
				MyApplication.TEST_VERSION = false;
				final JSONObject returnInfoUpdate = new JSONObject(content);
				int returnCodeUpdate = returnInfoUpdate.getInt("code");

				if (returnCodeUpdate == 0) {
					// 获取版本成功
					CustomDialog.showHintDialog(mContext, true, "版本升级",
							returnInfoUpdate.optJSONObject("details")
									.optString("UPDATE_MESSAGE"), "暂不升级",
							"立即升级", new CustomDialogButtonClickListener() {

								@Override
								public void rightButtonOnClickListener(
										Dialog dialog) {
									Resources res = mContext.getResources();
									apk_name = res
											.getString(R.string.apk_name);
									loading.show();
									JSONObject detailsUpdate = returnInfoUpdate
											.optJSONObject("details");
									apkUtil.down_apk(mContext,
											detailsUpdate.optString("URL", ""),
											apk_name, mHandler);
								}

								@Override
								public void leftButtonOnClickListener(
										Dialog dialog) {
									dialog.dismiss();
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {

		}

	};

	/**
	 * Body is {"VERSION": versionName}; when getVersion returns null the key is removed and the
	 * body is "{}". An empty string is returned only if serialising throws.
	 */
	private String requestBodyVersionInfo() {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("VERSION", getVersion());
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void testVersion(String arg0, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		// This 5000 ms timeout stays on the shared mAbSoapUtil for later calls such as
		// getRobMoney.
		mAbSoapUtil.setTimeout(5000);
		Log.i("arg1+++++++++++", arg1);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				abSoapUpdateListener);
	}

	AbSoapListener getArealistener = new AbSoapListener() {

		@Override
		@SuppressLint("NewApi")
		public void onSuccess(int statusCode, String content) {
			Log.e("cityAreaList++++", content);
			try {
				JSONObject jsobjResults = new JSONObject(content);
				if ("0".equals(jsobjResults.optString("code", ""))) {
					JSONArray areaList = jsobjResults.optJSONArray("details");
					JSONArray areaListByCity = new JSONArray();
					JSONObject areaItemByCity1 = new JSONObject();
					areaItemByCity1.put("ChooseSource", "");
					areaItemByCity1.put("ShowTitle", "全部商区");
					areaListByCity.put(areaItemByCity1);

					for (int i = 0; i < areaList.length(); i++) {
						JSONObject areaItemByCity = new JSONObject();
						JSONObject jsobj = areaList.optJSONObject(i);

						areaItemByCity.put("ChooseSource", jsobj
								.optString("SID"));
						areaItemByCity.put("ShowTitle", jsobj
								.optString("CONTENT"));
						areaListByCity.put(areaItemByCity);

					}

					dConfig.setCityArea(areaListByCity.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
		}

	};
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means the first
	 * press always shows the toast.
	 */
	private long firstTime = 0;

	/**
	 * A second back press within 800 ms ends the process with System.exit(0); a slower one shows
	 * the toast again and restarts the window. Example: presses at 10000 and 10500 differ by 500,
	 * which exits; a press at 10900 instead differs by 900, so it toasts and becomes the new
	 * firstTime.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 800) {
				Toast.makeText(this, "再按一次返回键退出", 1000).show();
				firstTime = secondTime;
				return true;
			} else {
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);

	}

}
