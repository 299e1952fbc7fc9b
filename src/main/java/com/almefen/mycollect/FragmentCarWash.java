/*
 * Shows the user's saved car-wash favorites in a pull-to-refresh list, fetched page by page from
 * the SOAP method "call" with a JSON body of customer id, token, type "xiche", coordinates and
 * page. Each time the fragment resumes, it asks for a location fix and then loads page 1, whether
 * or not the fix succeeds. Pulling down reloads page 1, and pulling up requests pageNumber, which
 * moves forward only after a non-empty page arrives. Long-pressing a row pops a delete button
 * above it; confirming sends customerRemoveFav with the row's SID and, on success, reloads page 1.
 * Tapping a row opens the merchant detail screen with that row's JSON.
 */
package com.almefen.mycollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.almefen.R;
import com.almefen.location.AcquisitionLocation;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.location.LocationCallBack;
import com.almefen.myOrders.GetDataType;
import com.almefen.ui.WashCarMerchantDetail;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏——洗车
 */
public class FragmentCarWash extends Fragment {
	/**
	 * Root view inflated in onCreateView; initWidget finds every child view through it, so it must
	 * exist before onActivityCreated runs.
	 */
	private View contactsLayout;
	/** 弹出window布局View对象 **/
	private PopupWindow myChoicePopupWindow;
	/** Http请求辅助类 **/
	private AbSoapUtil mAbSoapUtil = null;
	/**
	 * Mode BOTH allows pull-down reload and pull-up load-more; it drops to PULL_FROM_START when a
	 * load-more page comes back empty, and onResume sets it back to BOTH.
	 */
	private PullToRefreshListView pulltorefreshlistview;
	private LinearLayout no_data_hint_layout;
	/**
	 * FIRST_GET and REGET results go through setItemTop, LOAD_MORE results through addItemLast; it
	 * also receives the latest coordinates.
	 */
	private FragmentUpkeepAdapter adapter;
	private Context mContext;
	/**
	 * Sent as the LNG/LAT strings; these stay 0.0 until a location fix succeeds, and a later
	 * failed fix keeps the last values.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Created and shown in initWidget; the list callbacks dismiss it, and the removal request
	 * shows it again in onStart.
	 */
	private Dialog loading;
	private LinearLayout network_timeout_layout;
	private Button btn_reload;
	/**
	 * Next page to request, starting at 1; reset to 1 before every first load or pull-down, raised
	 * only after a page with rows. Example: page 1 returns 10 rows, so it becomes 2; pull-up asks
	 * for 2, and if that is empty it stays 2 and pull-up is switched off.
	 */
	private int pageNumber = 1;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity, used for every dialog, toast, inflation and DataConfig read in
		// this class.
		mContext = getActivity();
		// The null check keeps the helper from the first onCreateView when the view is recreated.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		contactsLayout = inflater
				.inflate(R.layout.fragment_car_wash, null);
		return contactsLayout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets are wired here, after onCreateView has set contactsLayout.
		initWidget();
	}

	private void initWidget() {
		// Shown at once; the first fetch starts from onResume after the location lookup, and that
		// fetch's callbacks dismiss it.
		loading = DialogUtil.showLoadingDialog(mContext);
		loading.show();
		no_data_hint_layout = (LinearLayout) contactsLayout.findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) contactsLayout.findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) contactsLayout.findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) contactsLayout.findViewById(R.id.tv_hint_text);
		btn_reload = (Button) contactsLayout.findViewById(R.id.btn_reload);
		// Retry hides both hint layouts and fetches page 1 as FIRST_GET, so another connect
		// failure shows the timeout layout again.
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				pageNumber = 1;
				getCustomerFavList(GetDataType.FIRST_GET, "customerFavList",
						requestBody(pageNumber));
			}
		});
		pulltorefreshlistview = (PullToRefreshListView) contactsLayout.findViewById(R.id.pulltorefreshlistview);
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshlistview.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		adapter = new FragmentUpkeepAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		// Item listeners go on the inner ListView that the pull-to-refresh widget wraps.
		ListView actualListView = pulltorefreshlistview.getRefreshableView();
			// Returning true consumes the long press, so the item click listener does not also
			// fire for it.
			actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Items are JSONObject rows; a missing SID becomes the empty string.
					JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
					showPopupWindows(view,jsonObject.optString("SID", ""));
					return true;
				}
			});
			
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
					// The detail screen gets the whole row serialized as a string plus the SID on
					// its own.
					Intent intent = new Intent(mContext, WashCarMerchantDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("jsonobject", jsonObject.toString());
					bundle.putString("SID", jsonObject.optString("SID", ""));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores pull-up in case the last load-more found no more data.
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		// Every resume starts a new location lookup, which in turn reloads page 1.
		getLocation();
	}

	private void getLocation() {
		new AcquisitionLocation(mContext, true, new LocationCallBack() {

			@Override
			public void locationSuccess(LocationClient mLocClient,
					double longitude, double latitude, String cityCode,
					String cityName, String address) {
				// The fragment copy feeds requestBody; the adapter gets the same values.
				setLongitude(longitude);
				setLatitude(latitude);
				adapter.setLongitude(longitude);
				adapter.setLatitude(latitude);
				pageNumber = 1;
				getCustomerFavList(GetDataType.FIRST_GET, "customerFavList",
						requestBody(pageNumber));
			}

			@Override
			public void locationFailure(LocationClient mLocClient) {
				// A failed fix still loads the list, using the previous or zero coordinates.
				pageNumber = 1;
				getCustomerFavList(GetDataType.FIRST_GET, "customerFavList",
						requestBody(pageNumber));
			}
		});
	}

	/**
	 * Numbers go out as strings by concatenation, e.g. page 2 becomes "2" and latitude 31.2
	 * becomes "31.2". On JSONException it returns "" and that empty body is still sent.
	 */
	private String requestBody(int page) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jObject.put("TYPE", "xiche");
			jObject.put("LNG", longitude + "");
			jObject.put("LAT", latitude + "");
			jObject.put("PAGE", page + "");
			jObject.put("GPS_DATA", "baidu");
			return jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * arg0 names the server operation and arg1 carries the JSON body; getDataType decides whether
	 * the reply replaces the rows or is appended.
	 */
	public void getCustomerFavList(final GetDataType getDataType, String arg0, String arg1) {
		Log.e("getDataType+++", arg0);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);

		// Set before each call, as the removal request does too.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					public void onFailure(int statusCode, String content, Throwable error) {
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
						// The timeout layout appears only for connection failures outside
						// load-more; other failures, and any load-more failure, keep the current
						// rows and toast the content.
						if (getDataType != GetDataType.LOAD_MORE
								&& AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout
									.setVisibility(View.GONE);
							network_timeout_layout
									.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout
									.setVisibility(View.GONE);
							network_timeout_layout
									.setVisibility(View.GONE);
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						}
					}
					
					public void onFinish() {
						// Stops the dialog and the pull indicator.
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
					}

					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							// A missing code defaults to 1, so only an explicit 0 counts as
							// success.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								// Without a details array nothing changes: rows stay and
								// pageNumber is not advanced.
								if (jsonArray != null) {
									ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										datas.add(jsonArray.optJSONObject(i));
									}
									// FIRST_GET and REGET are handled the same way: an empty page
									// clears the list and shows the no-favorites hint, otherwise
									// hints are hidden and rows are replaced.
									if (getDataType == GetDataType.FIRST_GET) {
										if (datas.size() == 0) {
											adapter.setItemTop(datas);
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.VISIBLE);
											iv_hint_image.setImageResource(R.drawable.collect_hint);
											tv_hint_text.setText(mContext.getResources().getString(R.string.no_collect));
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.GONE);
											adapter.setItemTop(datas);
										}
									} else if (getDataType == GetDataType.REGET) {
										if (datas.size() == 0) {
											adapter.setItemTop(datas);
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.VISIBLE);
											iv_hint_image.setImageResource(R.drawable.collect_hint);
											tv_hint_text.setText(mContext.getResources().getString(R.string.no_collect));
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.GONE);
											adapter.setItemTop(datas);
										}
									} else if (getDataType == GetDataType.LOAD_MORE) {
										// Appended without touching the hint layouts.
										adapter.addItemLast(datas);
									}
									// Any non-empty page of any type moves to the next page.
									if (datas.size() != 0) {
										pageNumber = pageNumber + 1;
									} else {
										// Only an empty load-more turns pull-up off and shows "no
										// more data"; an empty first page leaves both directions
										// on.
										if (getDataType == GetDataType.LOAD_MORE) {
											pulltorefreshlistview.onRefreshComplete();
											pulltorefreshlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
											AbToastUtil.showToast(mContext, "已没有更多数据");
										}
									}
								}
							} else {
								// A nonzero code toasts the reply's CUST_ID value, or the fallback
								// text if that key is absent.
								Toast.makeText(mContext,
										returnInfo.optString("CUST_ID", "获取数据失败"),
										Toast.LENGTH_SHORT).show();
							}
							// Reached after either code branch, but skipped when the reply is not
							// valid JSON.
							loading.dismiss();
							pulltorefreshlistview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onStart() {
					}

				});
	}

	/**
	 * 下拉刷新
	 * 
	 */
	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down restarts from page 1 as REGET.
			pageNumber = 1;
			getCustomerFavList(GetDataType.REGET, "customerFavList",
					requestBody(pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up asks for pageNumber, which already points at the next page not yet loaded.
			getCustomerFavList(GetDataType.LOAD_MORE, "customerFavList",
					requestBody(pageNumber));
		}

	}
	
	/**
	 * 在列表项上方弹出删除按钮
	 */
	public void showPopupWindows(View parentView, final String sid) {
		int[] location = new int[2];
		// Screen position of the pressed row, used to place the popup.
		parentView.getLocationOnScreen(location);
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_delete_listview_item, null);
		// Popup is 60dp wide and 50dp tall.
		myChoicePopupWindow = new PopupWindow(layout,
				DisplayUtil.dip2px(mContext, 60), DisplayUtil.dip2px(mContext, 50));
		myChoicePopupWindow.setFocusable(true);
		myChoicePopupWindow.setTouchable(true);
		myChoicePopupWindow.setOutsideTouchable(true);
		// With a background set, touches outside close the popup.
		myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// y is 50dp above the row's top, the popup's own height, so it sits just over the row; x
		// is the row's left screen edge.
		myChoicePopupWindow.showAtLocation(parentView,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0],
				location[1] - DisplayUtil.dip2px(mContext, 50));
		myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				myChoicePopupWindow.dismiss();
			}
		});
		View iv_detile_list_item = layout
				.findViewById(R.id.iv_detile_list_item);
		iv_detile_list_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myChoicePopupWindow.dismiss();
				// The right button confirms and sends the removal; the left one only closes the
				// dialog.
				CustomDialog.showHintDialog(mContext, true, "提示", "确定要删除吗？", "取消", "确定", new CustomDialogButtonClickListener() {
					
					@Override     
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						requestCustomerRemoveFav("customerRemoveFav", requestBody(sid));
					}
					
					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Removal body: same credentials and type with ID set to the SID, no page or coordinates; the
	 * String argument selects this overload over the page one.
	 */
	private String requestBody(String sid) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jObject.put("TYPE", "xiche");
			jObject.put("ID", sid);
			return jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * onStart shows the loading dialog, and the finish and failure callbacks dismiss it.
	 */
	public void requestCustomerRemoveFav(String arg0, String arg1) {
		Log.e("getDataType+++", arg0);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					public void onFailure(int statusCode, String content, Throwable error) {
						// Failure only closes the dialog; no message is shown.
						loading.dismiss();
					}
					
					public void onFinish() {
						loading.dismiss();
					}

					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							int returnCode = returnInfo.optInt("code", 1);
							// After a successful removal the list reloads page 1 as REGET, so the
							// row disappears, and an emptied list shows the hint.
							if (returnCode == 0) {
								Toast.makeText(mContext,
										returnInfo.optString("message", ""),
										Toast.LENGTH_SHORT).show();
								pageNumber = 1;
								getCustomerFavList(GetDataType.REGET, "customerFavList", requestBody(pageNumber));
							} else {
								Toast.makeText(mContext,
										returnInfo.optString("message", ""),
										Toast.LENGTH_SHORT).show();
							}
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onStart() {
						loading.show();
					}

				});
	}
}
