/*
 * Shows a paged list of entries loaded from a SOAP service in a pull-to-refresh list backed by
 * FragmentUpkeepAdapter, and lets the user delete an entry through a popup and a confirmation
 * dialog. The call order is fixed: onCreateView sets mContext and mAbSoapUtil, onActivityCreated
 * binds the views and creates the adapter, and each onResume asks AcquisitionLocation for a
 * position and then loads page 1. The location result, success or failure, is the point where the
 * coordinates are set and page 1 is requested. pageNumber is shared state across all requests:
 * full reloads reset it to 1, and it rises after any non-empty page. A successful delete triggers
 * a fresh page-1 reload.
 */
package com.almefen.partners;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.almefen.util.DisplayUtil;
import com.almefen.mycollect.FragmentUpkeepAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCoBrands extends Fragment {

	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	private PullToRefreshListView pulltorefreshlistview;
	private FragmentUpkeepAdapter adapter;

	private Context mContext;
	private android.app.Dialog loading;
	private AbSoapUtil mAbSoapUtil;

	private View contactsLayout;

	/**
	 * Next page to request: reset to 1 before every full reload and incremented only after a
	 * response with at least one item, so a LOAD_MORE always asks for the page after the last
	 * non-empty one.
	 */
	private int pageNumber = 1;

	/**
	 * Stay 0.0 until a location succeeds; after a failure, the previous values (or zeros) are sent
	 * in the request.
	 */
	private double longitude;
	private double latitude;

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();

		// Created once and reused if the view is built again for the same fragment instance.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		// Kept in a field because initWidget looks up all child views through it after
		// onActivityCreated.
		contactsLayout = inflater.inflate(R.layout.fragment_car_wash, null);

		return contactsLayout;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initWidget();
	}

	private void initWidget() {

		// Shown before the first request is made; the callbacks of getCustomerFavList dismiss it.
		loading = DialogUtil.showLoadingDialog(mContext);
		loading.show();
		
		no_data_hint_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) contactsLayout
				.findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) contactsLayout.findViewById(R.id.tv_hint_text);
		btn_reload = (Button) contactsLayout.findViewById(R.id.btn_reload);

		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);

				// Uses FIRST_GET rather than REGET so an empty result or a timeout can show its
				// hint again.
				pageNumber = 1;
				getCustomerFavList(GetDataType.FIRST_GET,
						"provAllList", requestBody(pageNumber));
			}
		});

		pulltorefreshlistview = (PullToRefreshListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);

		// BOTH enables pull-down (reload) and pull-up (next page); an empty LOAD_MORE later
		// narrows this to PULL_FROM_START.
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshlistview
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());

		adapter = new FragmentUpkeepAdapter(mContext);

		pulltorefreshlistview.setAdapter(adapter);
	}

	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down replaces the list starting again from page 1.
			pageNumber = 1;
			getCustomerFavList(GetDataType.REGET,
					"provAllList", requestBody(pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// No increment here: pageNumber already points at the next page because onSuccess
			// advanced it.
			getCustomerFavList(GetDataType.LOAD_MORE,
					"provAllList", requestBody(pageNumber));
		}
	}

	/**
	 * 刷新一次数据
	 */
	public void onResume() {
		super.onResume();

		// Restores pull-up in case an earlier empty page had disabled it.
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		getLocation();
	}

	private void getLocation() {
		// Both callbacks load page 1; only success updates the coordinates on the fragment and the
		// adapter before the request is built.
		new AcquisitionLocation(mContext, true, new LocationCallBack() {

			@Override
			public void locationSuccess(LocationClient mLocClient,
					double longitude, double latitude, String cityCode, String cityName, String addrStr) {
				FragmentCoBrands.this.setLongitude(longitude);
				FragmentCoBrands.this.setLatitude(latitude);
				adapter.setLongitude(longitude);
				adapter.setLatitude(latitude);

				pageNumber = 1;
				getCustomerFavList(GetDataType.FIRST_GET,
						"provAllList", requestBody(pageNumber));
			}

			@Override
			public void locationFailure(LocationClient mLocClient) {
				pageNumber = 1;
				getCustomerFavList(GetDataType.FIRST_GET,
						"provAllList", requestBody(pageNumber));
			}
		});
	}

	/**
	 * Builds the list request with every value sent as a string; for example, page 2 at 0.0/0.0
	 * gives "PAGE":"2", "LNG":"0.0", "LAT":"0.0". If a JSONException occurs, an empty string is
	 * returned.
	 */
	private String requestBody(int page) {
		JSONObject jsonObject;
		String jsonString = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("LNG", longitude + "");
			jsonObject.put("LAT", latitude + "");
			jsonObject.put("PAGE", page + "");
			jsonObject.put("GPS_DATA", "baidu");
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	// 获取全部数据
	public void getCustomerFavList(final GetDataType getDataType,
			String nameSpace, String data) {
		Log.e("getDataType+++", nameSpace + "-----" + data);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", nameSpace);
		params.put("arg1", data);
		// The service exposes one operation, "call": arg0 names the server action and arg1 carries
		// the JSON body.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
						// For FIRST_GET and REGET, a connection exception shows the timeout layout
						// with its reload button, and other failures only show a toast. For
						// LOAD_MORE, the hints stay hidden so the list already loaded remains
						// visible.
						if (getDataType != GetDataType.LOAD_MORE) {
							if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
								no_data_hint_layout.setVisibility(View.GONE);
								network_timeout_layout
										.setVisibility(View.VISIBLE);
							} else {
								no_data_hint_layout.setVisibility(View.GONE);
								network_timeout_layout.setVisibility(View.GONE);
								// 0 is Toast.LENGTH_SHORT.
								Toast.makeText(mContext, content, 0).show();
							}
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content, 0).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							// A missing "code" defaults to 1, so it is handled as an error.
							int code = jsonObject.optInt("code", 1);
							if (code == 0) {
								JSONArray detailsJsonArray = jsonObject
										.optJSONArray("details");

								// If code is 0 but "details" is missing, nothing changes and
								// pageNumber is not advanced.
								if (detailsJsonArray != null) {
									// 获取json解析出来的数据，赋值给list
									ArrayList<JSONObject> list = new ArrayList<JSONObject>();
									for (int i = 0; i < detailsJsonArray
											.length(); i++) {
										list.add(detailsJsonArray
												.optJSONObject(i));
									}

									// 得到内容后，判断是刷新数据，还是加载数据
									if (getDataType == GetDataType.FIRST_GET) {

										if (list.size() != 0) {
											network_timeout_layout.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.GONE);
											
											adapter.setItemTop(list);
										} else {
											network_timeout_layout.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.VISIBLE);
											iv_hint_image.setImageResource(R.drawable.collect_hint);
											tv_hint_text.setText(mContext.getResources().getString(R.string.no_collect));
										}

									} else if (getDataType == GetDataType.REGET) {

										if (list.size() != 0) {
											network_timeout_layout.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.GONE);
											
											adapter.setItemTop(list);
										} else {
											network_timeout_layout.setVisibility(View.GONE);
											no_data_hint_layout.setVisibility(View.VISIBLE);
											iv_hint_image.setImageResource(R.drawable.collect_hint);
											tv_hint_text.setText(mContext.getResources().getString(R.string.no_collect));
										}

									} else if (getDataType == GetDataType.LOAD_MORE) {
										// Appends even an empty list; the empty case is handled
										// below.
										adapter.addItemLast(list);
									}

									// Example: a first get returns 10 items, so pageNumber becomes
									// 2; a pull-up returns 5, so it becomes 3; the next pull-up
									// returns 0, so it stays 3, pull-up is turned off, and a toast
									// is shown. onResume later sets the mode back to BOTH.
									if (list.size() != 0) {
										pageNumber++;
									} else {
										if (getDataType == GetDataType.LOAD_MORE) {
											pulltorefreshlistview
													.onRefreshComplete();
											pulltorefreshlistview
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
											AbToastUtil.showToast(mContext,
													"已没有更多数据");
										}
									}
								}
							} else {
								// On a non-zero code, the toast shows the response's CUST_ID
								// field, or the fallback text when that field is absent.
								Toast.makeText(
										mContext,
										jsonObject
												.optString("CUST_ID", "获取数据失败"),
										0).show();
							}
							// A JSONException skips these lines and leaves the dismissal to
							// onFinish.
							loading.dismiss();
							pulltorefreshlistview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 显示listview item的删除Dialog
	 */
	private PopupWindow myChoicePopupWindow;

	/**
	 * Opens a 60x50 dp popup with a delete icon placed 50 dp above the anchor; because of
	 * CENTER_HORIZONTAL gravity, the anchor's screen x works as an offset from the horizontal
	 * centre. Only the confirm button of the following dialog sends the removal request for sid.
	 */
	public void showPopupWindows(View anchor, final String sid) {
		// 获得控件所在的位置
		int[] points = new int[2];
		anchor.getLocationOnScreen(points);

		// 加载popupwindow的布局文件
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_delete_listview_item, null);

		myChoicePopupWindow = new PopupWindow(contentView,
				DisplayUtil.dip2px(mContext, 60),
				DisplayUtil.dip2px(mContext, 50));

		myChoicePopupWindow.setFocusable(true);
		myChoicePopupWindow.setTouchable(true);
		myChoicePopupWindow.setOutsideTouchable(true);
		// A non-null background is set because PopupWindow needs one for outside touches to
		// dismiss it on older platform versions.
		myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		myChoicePopupWindow.showAtLocation(anchor, Gravity.TOP
				| Gravity.CENTER_HORIZONTAL, points[0], points[1]
				- DisplayUtil.dip2px(mContext, 50));
		myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				myChoicePopupWindow.dismiss();
			}
		});

		View deleteImageView = contentView
				.findViewById(R.id.iv_detile_list_item);
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first, so only the confirmation dialog remains on screen.
				myChoicePopupWindow.dismiss();
				CustomDialog.showHintDialog(mContext, true, "提示",
						"确定要删除吗？", "取消", "确定",
						new CustomDialogButtonClickListener() {

							@Override
							public void rightButtonOnClickListener(
									Dialog hintDialog) {
								hintDialog.dismiss();
								requestCustomerRemoveFav(
										"customerRemoveFav",
										requestBody(sid));
							}

							@Override
							public void leftButtonOnClickListener(
									Dialog hintDialog) {
								hintDialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * Overload chosen by argument type: builds the removal body from the stored customer id and
	 * token, a fixed TYPE and the item id.
	 */
	private String requestBody(String sid) {
		JSONObject jsonObject;
		String jsonString = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("TYPE", "xiche");
			jsonObject.put("ID", sid);
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	// 标签移除收藏
	public void requestCustomerRemoveFav(String nameSpace, String data) {
		Log.e("getDataType+++", nameSpace);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", nameSpace);
		params.put("arg1", data);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
					}

					@Override
					public void onStart() {
						// Shows the shared loading dialog, which the list request also dismisses.
						loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							int code = jsonObject.optInt("code", 1);
							if (code == 0) {
								Toast.makeText(
										mContext,
										jsonObject.optString("message", ""), 0)
										.show();

								// After a successful removal, reloads from page 1 with REGET so
								// the deleted entry disappears and paging starts again.
								pageNumber = 1;
								getCustomerFavList(GetDataType.REGET,
										"provAllList", requestBody(pageNumber));

							} else {
								Toast.makeText(
										mContext,
										jsonObject.optString("message", ""), 0)
										.show();
							}
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
