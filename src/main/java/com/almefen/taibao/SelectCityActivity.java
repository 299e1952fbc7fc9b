/*
 * Shows a city picker made of three parts: the full city list sorted by pinyin initial with a
 * letter sidebar for jumping, a grid of hot cities, and the device's located city. The list comes
 * from the "mCityList" intent extra when present. Otherwise it comes from the "homePageNotify"
 * request, whose listener fills the same views. Location runs alongside, and the located code is
 * mapped to a list entry's SID by whichever callback, location or network, finds the list loaded.
 * Only a successful match makes the located-city label clickable. Any chosen city is returned
 * under "cityItemInfo" with result code 1 before the activity finishes.
 */
package com.almefen.taibao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapUtil;
import com.baidu.location.LocationClient;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.listview.CharacterParser;
import com.almefen.listview.PinyinComparator;
import com.almefen.listview.SideBar;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.LocationCallBack;
import com.almefen.myOrders.widget.MyGridView;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.net.QsNetUtil;
import com.almefen.tai.adapter.HotCityGvAdapter;
import com.almefen.adapter.carwash.SelectTrademarkAdapter;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Dialog loadingDialog;
	private MyListView lv_trademark_list;
	private MyGridView gv_hot_city;
	private TextView city_location;
	private LinearLayout no_data_hint_layout,network_timeout_layout;
	private ImageView iv_hint_image;
	private Context mContext;
	private TextView tv_hint_text;
	private Button btn_reload;
	private SelectTrademarkAdapter selectCityAdapter;
	private HotCityGvAdapter hotCityGvAdapter;
	private String mCityList;
	private JSONArray cityList,cityHotGridv;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	private JSONObject jsobjCityInfo;
	/**
	 * Raw city code from the location callback, kept so the network listener can map it to an SID
	 * if the list arrives after the location.
	 */
	private String locatedCityCode;
	private LocationManager locationManager;
	private CharacterParser characterParser;
	/**
	 * City objects with non-empty CONTENT, each tagged with a "letter" and sorted by
	 * pinyinComparator; this backs the main list adapter.
	 */
	private List<JSONObject> SourceDateList;
	private PinyinComparator pinyinComparator;
	private int code;
	private SideBar sideBar;
	private TextView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		ScreenManager.getScreenManager().pushActivity(this);
		initTitle();
		// initViews must run before initData and getLocation, because both use the adapters, views
		// and loadingDialog it creates.
		initViews();
		initData();
		getLocation();
	}

	private void initData() {
		cityHotGridv = new JSONArray();
		// When the caller passes the list, it is parsed synchronously; otherwise it is fetched,
		// and the same population steps run in the listener.
		if(getIntent().getStringExtra("mCityList") != null){
			try {
				// Expected shape: {"details":{"CITY":[...]}}, each entry carrying CODE, SID,
				// CONTENT and BU_COMM.
				cityList = new JSONObject(getIntent().getStringExtra("mCityList")).optJSONObject("details").optJSONArray("CITY");
				Log.i("LOG", "------"+cityList);
				SourceDateList = filledData(cityList, code);
				Collections.sort(SourceDateList, pinyinComparator);
				selectCityAdapter.setDatas(SourceDateList);
				lv_trademark_list.setAdapter(selectCityAdapter);
				// Hot cities are entries whose BU_COMM is exactly "yes"; a missing field defaults
				// to "" and is excluded.
				for(int i=0;i<cityList.length();i++){
					JSONObject object = cityList.optJSONObject(i);
					String cityHot = object.optString("BU_COMM", "");
					if("yes".equals(cityHot)){
						cityHotGridv.put(object);
					}
				}
				hotCityGvAdapter.setDatas(cityHotGridv);
				gv_hot_city.setAdapter(hotCityGvAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			requestNet();
		}
	}

	private void initTitle() {
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.city_name_location:
			Intent intent = new Intent();
			setResult(1, intent);
			// jsobjCityInfo is set only in locationSuccess, and this listener is only attached
			// after it is set, so it is non-null whenever this branch runs.
			intent.putExtra("cityItemInfo", jsobjCityInfo.toString());
			finish();
			break;
		default:
			break;
		}
	}

	private void getLocation() {
		// The dialog is dismissed in both location callbacks.
		loadingDialog.show();
		new AcquisitionLocation(mContext, true,new LocationCallBack() {
					@Override
					public void locationSuccess(LocationClient mLocClient,
							double longitude, double latitude, String cityCode,
							String cityName, String address) {
						jsobjCityInfo = new JSONObject();
						locatedCityCode = cityCode;
						try {
							loadingDialog.dismiss();
							// If the list has not loaded yet (network path still pending), the
							// code is mapped when the list arrives.
							if(cityList != null && cityList.length()>0){
								for (int i = 0; i < cityList.length(); i++) {
									// Example: if the located code matches an entry's CODE,
									// cityCode is replaced by that entry's SID, so the result
									// carries the list's SID. With no match, the raw located code
									// is stored as SID and no click listener is attached.
									if(cityCode.equals(cityList.optJSONObject(i).optString("CODE", ""))){
										cityCode = cityList.optJSONObject(i).optString("SID", "");
											city_location.setOnClickListener(SelectCityActivity.this);
									}
								}
							}
							jsobjCityInfo.put("SID", cityCode);
							jsobjCityInfo.put("CONTENT", cityName);
							city_location.setText(cityName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void locationFailure(LocationClient mLocClient) {
						// On failure the label shows a fixed "not located" text and stays
						// unclickable, since no listener is attached.
						city_location.setText("未定位");
						loadingDialog.dismiss();
					}
				});
	}

	private void initViews() {
		mContext = this;
		gv_hot_city = (MyGridView) findViewById(R.id.gv_hot_city);
		gv_hot_city.setOnItemClickListener(this);
		hotCityGvAdapter = new HotCityGvAdapter(mContext);
		loadingDialog = DialogUtil.showLoadingDialog(this);
		selectCityAdapter = new SelectTrademarkAdapter(this);
		city_location = (TextView) findViewById(R.id.city_name_location);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to the adapter position of its first city; -1 means no
				// city has that letter, so the list is left where it is.
				int position = selectCityAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_trademark_list.setSelection(position);
				}
			}
		});
		lv_trademark_list = (MyListView) findViewById(R.id.lv_trademark_list);
		lv_trademark_list.setOnItemClickListener(this);
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		// Reload only hides both hint panels.
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
			}
		});
	}

	private void requestNet() {
		// Start, success and failure are all delivered to the listener field below.
		QsNetUtil.requestDate(this, "homePageNotify", QsNetUtil.listAddrBody(this), listener);
	}

	/**
	 * 得到所有城市列表并填入pingying */
	private List<JSONObject> filledData(JSONArray datas, int code) {
		// Returns an empty list for an empty array. A JSONException partway through returns the
		// cities collected so far.
		List<JSONObject> fillDatas = null;
		try {
			fillDatas = new ArrayList<JSONObject>();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject data = datas.getJSONObject(i);				
				if(!StringUtils.isEmpty(data.optString("CONTENT", ""))){
					String name = data.getString("CONTENT");
					// The sort key is the first character of the pinyin spelling of CONTENT, for
					// example "beijing" gives "b". It is written into the input objects
					// themselves, so cityList entries carry it too.
					String pinyin = characterParser.getSelling(name);
					String sortString = pinyin.substring(0, 1);
					data.put("letter", sortString);
					fillDatas.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fillDatas;
	}

	/**
	 * 根据输入框中的值来过滤数据 */
	private void filterData(String filterStr) {
		// An empty filter keeps the whole source list. Otherwise a city is kept when its "name"
		// contains the filter or its pinyin starts with it, and the result is sorted by pinyin.
		List<JSONObject> filterDateList = new ArrayList<JSONObject>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (JSONObject data : SourceDateList) {
				String name = null;
				try {
					name = data.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(data);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
	}

	
	AbSoapListener listener = new AbSoapListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				loadingDialog.dismiss();
				JSONObject jsobjResults = new JSONObject(content);
				// Code "0" means the list was returned, and "100" sends the user to the login
				// screen with a fade transition. Any other code only dismisses the dialog.
				if ("0".equals(jsobjResults.optString("code", ""))) {
					cityList = jsobjResults.optJSONObject("details").optJSONArray("CITY");
					SourceDateList = filledData(cityList, code);
					Collections.sort(SourceDateList, pinyinComparator);
					selectCityAdapter.setDatas(SourceDateList);
					lv_trademark_list.setAdapter(selectCityAdapter);
					for (int i = 0; i < cityList.length(); i++) {
						JSONObject object = cityList.optJSONObject(i);
						String cityHot = object.optString("BU_COMM", "");
						if("yes".equals(cityHot)){
							// cityHotGridv is created once in initData and appended to here.
							cityHotGridv.put(object);
						}
					}
					hotCityGvAdapter.setDatas(cityHotGridv);
					gv_hot_city.setAdapter(hotCityGvAdapter);
					// This covers the case where location finished before the list arrived. It
					// swaps in the matching SID and enables tapping the located city.
					if (jsobjCityInfo != null && locatedCityCode != null) {
						for (int i = 0; i < cityList.length(); i++) {
							if (locatedCityCode.equals(cityList.optJSONObject(i).optString("CODE", ""))) {
								jsobjCityInfo.put("SID", cityList.optJSONObject(i).optString("SID", ""));
								city_location.setOnClickListener(SelectCityActivity.this);
							}
						}
					}
				}else if("100".equals(jsobjResults.optString("code", ""))){
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			// Shown when the request starts and dismissed in onSuccess or onFailure.
			loadingDialog.show();
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			loadingDialog.dismiss();;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion,
			long id) {
		Intent intent = new Intent();
		// The list and the grid share this handler, and the clicked view's own adapter supplies
		// the JSONObject that is returned.
		JSONObject jsobj = (JSONObject) parent.getAdapter().getItem(poistion);
		setResult(1, intent);
		intent.putExtra("cityItemInfo", jsobj.toString());
		finish();
	}

}
