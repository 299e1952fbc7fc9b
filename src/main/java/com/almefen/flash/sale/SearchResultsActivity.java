/*
 * Shows a paged list of merchant search results fetched over SOAP, and lets the user search again,
 * refresh, load more pages and open a merchant's detail screen. onCreate reads the "search" extra,
 * and initWidget puts it in the search box and requests the first page. Every request is built by
 * requestBody, which reads the box's current text, and is sent by getCustomerFavList, whose
 * callback fills the adapter and switches the no-data and timeout layouts. The search action, both
 * pull listeners and the response handler share pageNumber and isLastPage. A reset returns to page
 * 1, each non-empty reply moves to the next page, and an empty reply marks the last page and turns
 * off pull-up.
 */
package com.almefen.flash.sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almefen.R;
import com.almefen.myOrders.GetDataType;
import com.almefen.ui.WashCarMerchantDetail;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends Activity{
	
	private ImageView title_left;
	private ImageView title_right;
	private EditText atv_auto_search;
	
	private Context mContext;
	private Intent intent;
	private String searchContent;
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private Button btn_reload;
	
	private Dialog loading;
	
	private PullToRefreshListView pulltorefreshlistview;
	private SearchResultsAdapter adapter;
	
	/**
	 * Page to request next. It starts at 1, goes back to 1 on a new search, reload or pull-down,
	 * and is incremented only after a reply with at least one item.
	 */
	private int pageNumber = 1;
	
	/**
	 * Function name sent as SOAP argument arg0 on every request from this screen.
	 */
	private final String APPP_ROV_SEARCH_LIST = "appProvSearchList";
	
	private AbSoapUtil mAbSoapUtil;
	
	/**
	 * Set when a reply brings an empty details array. While it is true, onPullUpToRefresh sends
	 * nothing. A new search or pull-down clears it.
	 */
	private boolean isLastPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_results_activity);
		mContext = this;
		
		// 获取intent的值
		intent = getIntent();
        searchContent = intent.getStringExtra("search");
		
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		
		// initWidget must run first, because bindListener attaches listeners to views that
		// initWidget looks up.
		initWidget();
		bindListener();
	}
	
	private void initWidget() {
		
		// The dialog is created here but shown only by onStart of a FIRST_GET request.
		loading = DialogUtil.showLoadingDialog(mContext);
		
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		
		atv_auto_search = (EditText) findViewById(R.id.atv_auto_search);
	    atv_auto_search.setText(searchContent);
	    // Puts the cursor after the prefilled text.
	    atv_auto_search.setSelection(searchContent.length());
		
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Reload hides both hint layouts and restarts from page 1 as a FIRST_GET, so the
				// loading dialog appears again.
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				
				pageNumber=1;
				getCustomerFavList(GetDataType.FIRST_GET, APPP_ROV_SEARCH_LIST, requestBody(pageNumber));
			}
			
		});
		
		pulltorefreshlistview = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);
		// BOTH allows pull-down refresh and pull-up load-more. The response handler narrows it to
		// PULL_FROM_START once a page comes back empty.
		pulltorefreshlistview.setMode(Mode.BOTH);
		pulltorefreshlistview.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		adapter = new SearchResultsAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		
        ListView actualListView = pulltorefreshlistview.getRefreshableView();
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	    
        		// 获取绑定在item上的JSONObject数据
        		JSONObject jsonObject = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);
        		
        		// The detail screen gets the whole row as a JSON string plus its SID, or an empty
        		// SID if the row has none.
        		Intent intent = new Intent(mContext, WashCarMerchantDetail.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putString("jsonobject", jsonObject.toString());
	    		bundle.putString("SID", jsonObject.optString("SID", ""));
	    		intent.putExtras(bundle);
	    		startActivity(intent);
	    		
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        	}
        });
   
		// The first load runs during onCreate and searches for the prefilled text.
		getCustomerFavList(GetDataType.FIRST_GET, APPP_ROV_SEARCH_LIST, requestBody(pageNumber));
	}
	
	private void bindListener() {
		
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		
		title_left.setOnClickListener(myOnClickListener);
		title_right.setOnClickListener(myOnClickListener);
		
		atv_auto_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean isSearch=false;
				// Only the search IME action is consumed. Other actions return false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)  {  
					isSearch = true;
					if(TextUtils.isEmpty(atv_auto_search.getText().toString().trim())){
						Toast.makeText(mContext, "请输入要搜索的商户名称", Toast.LENGTH_LONG).show();
                    }else {
                    	// A new search resets paging, clears the last-page flag and turns pull-up
                    	// back on before it requests page 1.
                    	pageNumber=1;
                    	isLastPage = false;
                    	pulltorefreshlistview.setMode(Mode.BOTH);
                		getCustomerFavList(GetDataType.FIRST_GET, APPP_ROV_SEARCH_LIST, requestBody(pageNumber));
                    }
				}
				
				return isSearch;  
			}
		});
	}
	
	/**
	 * 功能描述: getCustomerFavList请求入参
	 * @param num：第几页
	 */
	private String requestBody(int num){
		
		// If building the JSON fails, this empty string is returned and still sent. Otherwise, for
		// trimmed text "wash" and num 2 the body holds SEARCH "wash", CITY "210" and PAGE "2",
		// with the page sent as a string.
		String str = "";
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("SEARCH", atv_auto_search.getText().toString().trim());
			jsonObject.put("CITY", "210");
			jsonObject.put("PAGE", num+"");
			str=jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * 功能描述: getCustomerFavList 请求网络
	 */
	public void getCustomerFavList(final GetDataType getDataType, String Function, String requestBody) {
		
		Log.e("getDataType+++", Function+"-----"+requestBody);
		
		AbSoapParams jsonParams = new AbSoapParams();
		jsonParams.put("arg0", Function);
		jsonParams.put("arg1", requestBody); 
		
		mAbSoapUtil.setDotNet(false);
		
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", jsonParams, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				
				Log.e("returnData+++++++++++++++",content);
				
				try {
					JSONObject returnInfo = new JSONObject(content);
					// A reply without a code defaults to 1, so it takes the failure branch.
					int returnCode = returnInfo.optInt("code", 1);
					//成功
					if (returnCode == 0) {
						
						JSONArray jsonArray = returnInfo.optJSONArray("details");
						
						// A successful reply without a details array changes neither the list nor
						// pageNumber. The dialog and refresh state are still cleared below.
						if (jsonArray != null ) {
							ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								arrayList.add(jsonArray.optJSONObject(i));
							}
							
							// FIRST_GET and REGET are handled the same way. Rows replace the list,
							// and an empty result shows the no-data hint without clearing the rows
							// the adapter already holds.
							if (getDataType == GetDataType.FIRST_GET) {
								//显示数据
								if(arrayList.size() != 0){
									
									network_timeout_layout.setVisibility(View.GONE);
									no_data_hint_layout.setVisibility(View.GONE);
									adapter.setItemTop(arrayList);
								}else {
									
									network_timeout_layout.setVisibility(View.GONE);
									no_data_hint_layout.setVisibility(View.VISIBLE);
								}
							}else if(getDataType == GetDataType.REGET){
								if(arrayList.size() != 0){
									
									network_timeout_layout.setVisibility(View.GONE);
									no_data_hint_layout.setVisibility(View.GONE);
									adapter.setItemTop(arrayList);
								}else {
									
									network_timeout_layout.setVisibility(View.GONE);
									no_data_hint_layout.setVisibility(View.VISIBLE);
								}
							}else if(getDataType == GetDataType.LOAD_MORE){
								
								// Load-more appends even an empty page and leaves the hint layouts
								// as they are.
								adapter.addItemLast(arrayList);
							}
							
							// Example: page 1 returns 10 rows, so pageNumber becomes 2. Page 2
							// returns none, so isLastPage is set, pull-up is turned off and the
							// no-more-data toast appears.
							if(arrayList.size() != 0){
								pageNumber++;
							}else {
								
								pulltorefreshlistview.onRefreshComplete();
								
								isLastPage = true;
								pulltorefreshlistview.setMode(Mode.PULL_FROM_START);
								
								AbToastUtil.showToast(mContext, "已没有更多数据");
							}
						}
					}else {
						// For a nonzero code the toast shows the reply's CUST_ID field, or a fixed
						// failure message if that field is absent.
						Toast.makeText(mContext, returnInfo.optString("CUST_ID", "获取数据失败"),Toast.LENGTH_SHORT).show();
					}
					
					// Skipped when parsing throws. onFinish below does the same cleanup.
					loading.dismiss();
					pulltorefreshlistview.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				
				loading.dismiss();
				pulltorefreshlistview.onRefreshComplete();
				
				// The timeout layout appears only for first loads and refreshes whose failure
				// content equals the library's connect-exception text. Load-more failures and any
				// other failure show a toast with the content instead.
				if (getDataType != GetDataType.LOAD_MORE && AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
					
					no_data_hint_layout.setVisibility(View.GONE);
					network_timeout_layout.setVisibility(View.VISIBLE);
				}else {
					
					no_data_hint_layout.setVisibility(View.GONE);
					network_timeout_layout.setVisibility(View.GONE);
					Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				
				// Only a FIRST_GET shows the dialog. Pull refreshes rely on the list's own
				// indicator.
				if (getDataType == GetDataType.FIRST_GET) {
					
					loading.show();
				} 
			}
		
			@Override
			public void onFinish() {
				
				loading.dismiss();
				pulltorefreshlistview.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Handles both title-bar images. The left one closes the screen with a slide-out animation.
	 */
	class MyOnClickListener implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.title_left://标题栏左边图片
				
				finish();
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);//结束动画
				break;
			case R.id.title_right://标题栏右边图片
				
				// The right image opens the location-based results screen with the trimmed text as
				// the "search" extra. Blank text shows a toast instead.
				if(TextUtils.isEmpty(atv_auto_search.getText().toString().trim())){
					Toast.makeText(mContext, "请输入要搜索的商户名称", Toast.LENGTH_LONG).show();
                } else {
                	Intent intent = new Intent();
    				intent.setClass(mContext, SearchResultsLocationActivity.class);
    				
    				intent.putExtra("search", atv_auto_search.getText().toString().trim());
    				
    				startActivity(intent); 
    				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 功能介绍：pulltorefreshlistview的刷新监听OnRefreshListener2 <br/>
	 */
	class pullToRefreshListViewOnRefreshListener implements OnRefreshListener2{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			
			// Pull-down resets paging and reloads page 1 as a REGET, so no loading dialog is
			// shown.
			pageNumber=1;
			isLastPage = false;
			pulltorefreshlistview.setMode(Mode.BOTH);
			
			getCustomerFavList(GetDataType.REGET, APPP_ROV_SEARCH_LIST, requestBody(pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			
			// After the last page, pulling up sends no request.
			if (!isLastPage) {
				
				pulltorefreshlistview.setMode(Mode.BOTH);
				
				getCustomerFavList(GetDataType.LOAD_MORE, APPP_ROV_SEARCH_LIST, requestBody(pageNumber));
			}
		}
	}
}
