/*
 * Shows the signed-in customer's favourite upkeep ("baoyang") stores in a pull-to-refresh list,
 * where a tap opens a store and a long press can delete it. Each resume asks AcquisitionLocation
 * for a position. getCustomerFavList then sends a SOAP "call" whose arg1 is the JSON from
 * requestBody(int), and FragmentUpkeepAdapter either takes the returned rows as its new list or
 * appends them. The fields pageNumber, longitude and latitude are shared by the location callback,
 * the pull listener and the body builders, so every request uses the page and coordinates set
 * last. The delete path confirms in a dialog, calls requestCustomerRemoveFav and then reloads page
 * 1.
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
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能简介：FragmentUpkeep背后的数据fragment
 */
public class FragmentUpkeep extends Fragment {
	/**
	 * Set in onCreateView. Every toast, dialog and DataConfig lookup in this fragment uses it.
	 */
	private Context mContext;
	private View contactsLayout;
	/**
	 * Created and shown in initWidget. The list request callbacks dismiss it, and the delete
	 * request's onStart shows it again.
	 */
	private Dialog loading;
	private Button btn_reload;
	private PullToRefreshListView pulltorefreshlistview;
	private FragmentUpkeepAdapter adapter;
	private PopupWindow myChoicePopupWindow;
	/**
	 * Next page to request. It is reset to 1 before each first load or reload, and raised by one
	 * only after a successful reply that holds at least one row, so a pull-up asks for the page
	 * after the last one received.
	 */
	private int pageNumber = 1;// 页数
	/** WebService*/
	private AbSoapUtil mAbSoapUtil;
	/** 没有数据或数据请求异常提示语*/
	private LinearLayout no_data_hint_layout;
	/**
	 * Made visible only when a first load or reload fails with the library's connection-exception
	 * content.
	 */
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;	
	private TextView tv_hint_text;
	/**
	 * Coordinates from the last successful location fix. Both stay 0.0 until a fix arrives, and
	 * requestBody(int) sends them as LNG and LAT strings.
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
        // The SOAP helper is fetched once and kept in the field, so a recreated view reuses it.
        if(this.mAbSoapUtil == null) {
            this.mAbSoapUtil = AbSoapUtil.getInstance(mContext);
        }
		// Kept in a field because initWidget looks up every child view through it after this
		// method returns.
		contactsLayout = inflater.inflate(R.layout.fragment_upkeep, null);// 得到fragment_upkeep
        
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// Runs here rather than in onCreateView's caller because it needs both mContext and
		// contactsLayout, which onCreateView has already set.
		initWidget();
	}

	/** 初始化控件*/
    private void initWidget() {
		// The dialog opens before any request is sent. The first list request, started from
		// onResume, closes it whether that request succeeds or fails.
		loading = DialogUtil.showLoadingDialog(mContext);
		loading.show();
		
		// 数据请求异常提示语
        no_data_hint_layout = (LinearLayout) contactsLayout.findViewById(R.id.no_data_hint_layout);
        network_timeout_layout = (LinearLayout) contactsLayout.findViewById(R.id.network_timeout_layout);
        iv_hint_image = (ImageView)contactsLayout.findViewById(R.id.iv_hint_image);
        tv_hint_text = (TextView)contactsLayout.findViewById(R.id.tv_hint_text);
        btn_reload = (Button)contactsLayout.findViewById(R.id.btn_reload);
        // Retry clears both hints and repeats a first load from page 1 with the coordinates
        // already stored. It does not ask for a new location fix.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_data_hint_layout.setVisibility(View.GONE);
                network_timeout_layout.setVisibility(View.GONE);
                pageNumber = 1;
                getCustomerFavList(GetDataType.FIRST_GET, "customerFavList", requestBody(pageNumber));
            }
        });
		
		pulltorefreshlistview = (PullToRefreshListView) contactsLayout.findViewById(R.id.pulltorefreshlistview);
		// BOTH enables pull-down reload and pull-up load-more. An empty load-more narrows it to
		// PULL_FROM_START, and a pull-down or a resume widens it again.
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshlistview.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
				
		adapter = new FragmentUpkeepAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);		
		// The item listeners go on the wrapped ListView. Each casts getItem to JSONObject because
		// FragmentUpkeepAdapter stores one JSONObject per row.
		ListView actualListView = pulltorefreshlistview.getRefreshableView();
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
			    JSONObject jsonObject =(JSONObject)av.getAdapter().getItem(position);
				// Returning true consumes the long press, so onItemClick does not also open the
				// details screen.
				showPopupWindows(view, jsonObject.optString("SID", ""));		
				return true;
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			    JSONObject jsonObject =(JSONObject)av.getAdapter().getItem(position);
			    Intent intent = new Intent(mContext, StoresDetailsActivity.class);
			    Bundle bundle = new Bundle();
			    // The store's SID, or an empty string when it is missing, reaches
			    // StoresDetailsActivity under the key "SID".
			    bundle.putString("SID", jsonObject.optString("SID", ""));
			    intent.putExtras(bundle);
				startActivity(intent);
			}
		});		
	}	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Restores pull-up in case an earlier empty load-more switched it off.
	    pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
	    // Each time the fragment resumes, a fresh location fix is requested. A successful fix
	    // loads page 1 with those coordinates; on failure page 1 is loaded with the last known
	    // coordinates, which also closes the loading dialog opened in initWidget.
	    new AcquisitionLocation(mContext, true, new LocationCallBack() {
            
            @Override
            public void locationSuccess(LocationClient mLocClient, double longitude, double latitude, String cityCode, String cityName,
                    String address) {
                // The fragment needs the coordinates for request bodies and the adapter needs them
                // for per-row distances, so both get them before page 1 is requested.
                setLongitude(longitude);
                setLatitude(latitude);
                adapter.setLongitude(longitude);
                adapter.setLatitude(latitude);
                pageNumber = 1;
                getCustomerFavList(GetDataType.FIRST_GET, "customerFavList", requestBody(pageNumber));                
            }
            
            @Override
            public void locationFailure(LocationClient mLocClient) {
                pageNumber = 1;
                getCustomerFavList(GetDataType.FIRST_GET, "customerFavList", requestBody(pageNumber));
            }
        });
	}

	/**
	 * Pull-down reloads page 1 as REGET. Pull-up requests the current pageNumber as LOAD_MORE
	 * without resetting it.
	 */
	class pullToRefreshListViewOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageNumber = 1;// 初始化跳转到第一页			
			// Re-enables pull-up, because a reload may bring back pages that an earlier empty
			// load-more had ruled out.
			pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
			getCustomerFavList(GetDataType.REGET, "customerFavList", requestBody(pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// pageNumber already points one past the last page received, so it is sent unchanged.
			getCustomerFavList(GetDataType.LOAD_MORE, "customerFavList", requestBody(pageNumber));
		}
	}
	
	/**
     * 获取门店列表body参数
     * @param pageNumber
     * @return
     */
    private String requestBody(int pageNumber) {
        // If building the JSON throws JSONException, the body stays empty and the request is still
        // sent with it.
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The customer id and token are read from a fresh DataConfig on every call, so a
            // changed login is picked up by the next request.
            jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
            jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
            jsonObject.put("TYPE", "baoyang");
            // Numbers are sent as strings through concatenation. For example, page 2 becomes "2",
            // and a longitude that has never been set becomes "0.0".
            jsonObject.put("LNG", longitude +"");
            jsonObject.put("LAT", latitude +"");
            jsonObject.put("PAGE", pageNumber +"");
            jsonObject.put("GPS_DATA", "baidu");
            body = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

	/**
     * 保养获取“我的收藏”门店列表数据请求
     */
public void getCustomerFavList(final GetDataType getDataType, String arg0, String arg1) {
        
        // Logs the remote method name at error level on every request.
        Log.e("getDataType+++", arg0);
        
        // 创建http请求参数实体对象
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", arg0);
        params.put("arg1", arg1);
        
        // The flag lives on the helper object, so it is set again before each call.
        mAbSoapUtil.setDotNet(false);
        // 发送请求
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
                params, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.e("returnData+++++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            // "code" defaults to 1 when it is absent, so a reply without a code is
                            // treated as a failure.
                            int returnCode = returnInfo.optInt("code",1);
                            if (returnCode == 0) {
                                // When "details" is missing or is not an array, the list and
                                // pageNumber stay as they are, but the dialog and the refresh
                                // indicator are still closed below.
                                JSONArray jsonArray = returnInfo.optJSONArray("details");
                                if(jsonArray != null){
                                    ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
                                    for(int i = 0;i < jsonArray.length();i++){
                                        arrayList.add(jsonArray.optJSONObject(i));
                                    }
                                    // FIRST_GET and REGET are handled the same way: a page replaces
                                    // the list, and an empty one also shows the "no favourites" hint.
                                    if(getDataType == GetDataType.FIRST_GET){
                                        if(arrayList.size() != 0){
                                            network_timeout_layout.setVisibility(View.GONE);
                                            no_data_hint_layout.setVisibility(View.GONE);
                                            // setItemTop makes this new ArrayList the adapter's
                                            // list, which drops every earlier row.
                                            adapter.setItemTop(arrayList);                                            
                                        }else{
                                            adapter.setItemTop(arrayList);
                                            network_timeout_layout.setVisibility(View.GONE);
                                            no_data_hint_layout.setVisibility(View.VISIBLE);
                                            iv_hint_image.setImageResource(R.drawable.collect_hint);
                                            tv_hint_text.setText(mContext.getResources().getString(R.string.no_collect));       
                                        }                                        
                                    }else if(getDataType == GetDataType.REGET){
                                        if(arrayList.size() != 0){
                                            network_timeout_layout.setVisibility(View.GONE);
                                            no_data_hint_layout.setVisibility(View.GONE);
                                            adapter.setItemTop(arrayList);                                            
                                        }else{
                                            adapter.setItemTop(arrayList);
                                            network_timeout_layout.setVisibility(View.GONE);
                                            no_data_hint_layout.setVisibility(View.VISIBLE);
                                            iv_hint_image.setImageResource(R.drawable.collect_hint);
                                            tv_hint_text.setText(mContext.getResources().getString(R.string.no_collect));       
                                        }                                        
                                    }else if(getDataType == GetDataType.LOAD_MORE){
                                        // Appends the rows. An empty page leaves the list
                                        // unchanged, and the code below then turns off pull-up.
                                        adapter.addItemLast(arrayList);
                                    }  
                                    // For example, a first load that returns 10 rows moves
                                    // pageNumber from 1 to 2. If the next load-more returns
                                    // nothing, pageNumber stays at 2 and pull-up is disabled.
                                    if(arrayList.size() != 0){
                                        pageNumber++;
                                    }else{
                                        if(getDataType == GetDataType.LOAD_MORE){
                                            pulltorefreshlistview.onRefreshComplete();
                                            // With only PULL_FROM_START allowed, no further
                                            // load-more can start until a pull-down or onResume
                                            // sets BOTH.
                                            pulltorefreshlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                            AbToastUtil.showToast(mContext, "已没有更多数据");
                                        }                                     
                                    }
                                }                                
                            } else {
                                // On a nonzero code, the toast text is read from the reply's
                                // CUST_ID key, and "获取数据失败" is shown when that key is absent.
                                Toast.makeText(mContext, returnInfo.optString("CUST_ID", "获取数据失败"), Toast.LENGTH_SHORT).show();
                            }
                            // Reached for every reply that parses as JSON, whether the code is
                            // zero or not, so the dialog and the refresh spinner close in both
                            // cases.
                            loading.dismiss();
                            pulltorefreshlistview.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        // A first load or reload whose content equals
                        // AbAppConfig.CONNECT_EXCEPTION shows the timeout panel. Every other
                        // failure, including any failed load-more, hides both hints, toasts the
                        // content and leaves the current rows visible.
                        loading.dismiss();
                        pulltorefreshlistview.onRefreshComplete();
                        if(getDataType != GetDataType.LOAD_MORE && AbAppConfig.CONNECT_EXCEPTION.equals(content)){
                            no_data_hint_layout.setVisibility(View.GONE);
                            network_timeout_layout.setVisibility(View.VISIBLE);
                        }else{
                            no_data_hint_layout.setVisibility(View.GONE);
                            network_timeout_layout.setVisibility(View.GONE);
                            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

	/**
	 * 长按显示的popupWindows
	 * @param parent
	 * @param sid
	 */
	public void showPopupWindows(View parent, final String sid) {
       // Screen position of the long-pressed row, used to place the popup just above it.
       int[] location = new int[2];
       parent.getLocationOnScreen(location);
		View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_delete_listview_item, null);

	    // The popup is a fixed 60dp by 50dp, converted to pixels for this screen.
	    myChoicePopupWindow = new PopupWindow(view, DisplayUtil.dip2px(mContext, 60), DisplayUtil.dip2px(mContext, 50));
	    
	    // 设置可获得焦点
	    myChoicePopupWindow.setFocusable(true);
	    myChoicePopupWindow.setTouchable(true);
	    // 设置popupwindow外部可点击
	    myChoicePopupWindow.setOutsideTouchable(true);
	    
	    // A background drawable is set because older platform versions only close a PopupWindow on
	    // an outside touch when it has one.
	    myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    
	    // 显示在长按条目的上方
	    myChoicePopupWindow.showAtLocation(parent,Gravity.TOP|Gravity.CENTER, location[0],location[1] - DisplayUtil.dip2px(mContext, 50));	    
	    myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	        @Override
	        public void onDismiss() {
	            myChoicePopupWindow.dismiss();
	        }
	    });
		
		// 删除保养门店
		view.findViewById(R.id.iv_detile_list_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   // The popup closes before the confirmation dialog opens. Only the right button,
			   // "确定", sends the delete, and it passes the row's SID through requestBody(String).
			   myChoicePopupWindow.dismiss();
			   CustomDialog.showHintDialog(mContext, true, "提示", "确定要删除吗？", "取消", "确定",  new CustomDialogButtonClickListener() {
                       public void rightButtonOnClickListener(Dialog dialog) {
                           dialog.dismiss();
                           requestCustomerRemoveFav("customerRemoveFav",requestBody(sid));
                       }
                       public void leftButtonOnClickListener(Dialog dialog) {
                           dialog.dismiss();
                       }
                   });
			}
		});		
	}
	
	/**
	 * 删除保养门店body参数
	 * @param sid
	 * @return
	 */
	private String requestBody(String sid) {
        // Unlike the list body, this one has no LNG, LAT or PAGE fields. It carries the store id
        // in "ID".
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
            jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
            jsonObject.put("TYPE", "baoyang");
            jsonObject.put("ID", sid);
            body = jsonObject.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return body;
	}
	
	/**
     * 删除“我的收藏”门店数据请求
     */
public void requestCustomerRemoveFav(String arg0, String arg1) {
        
        // Logs the remote method name at error level, the same as the list request.
        Log.e("getDataType+++", arg0);
        
        // 创建http请求参数实体对象
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", arg0);
        params.put("arg1", arg1);
        
        mAbSoapUtil.setDotNet(false);
        // 发送请求
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
                params, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.e("returnData+++++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            // A missing "code" defaults to 1 and takes the failure branch, which
                            // toasts the reply's message.
                            int returnCode = returnInfo.optInt("code",1);
                            if (returnCode == 0) {
                                Toast.makeText(mContext, returnInfo.optString("message", ""), Toast.LENGTH_SHORT).show();
                                // After a successful delete, page 1 is reloaded as REGET with the
                                // stored coordinates so the removed store leaves the list.
                                pageNumber = 1;
                                getCustomerFavList(GetDataType.REGET, "customerFavList", requestBody(pageNumber));
                            } else {
                                Toast.makeText(mContext, returnInfo.optString("message", ""), Toast.LENGTH_SHORT).show();
                            }
                            loading.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        // Unlike the list request, the delete request shows the loading dialog
                        // when it starts.
                        loading.show();
                    }

                    @Override
                    public void onFinish() {
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        // A failed delete only closes the dialog. There is no toast, and the list
                        // is not changed.
                        loading.dismiss();
                    }

                });
    }
}
