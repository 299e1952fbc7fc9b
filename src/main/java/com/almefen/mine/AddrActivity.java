/*
 * Shows the signed-in customer's saved addresses, loaded from the remote "customAddrList" call,
 * and lets the user pick, edit or delete one. Each successful load parses the "details" array
 * twice, into ResponseAddress beans in arrayList and into the raw JsonInfo array, in the same
 * order, so a row position picks matching entries from both. Long-press opens an edit/delete popup
 * and stores the row in markItemPosition, which onClick later reads. Selecting a row through the
 * adapter callback saves a compact JSON summary via DataConfig and closes the screen. Deleting the
 * saved address also clears that summary, and every load or delete that reports a token failure
 * sends the user to LoginActivity.
 */
package com.almefen.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.AddrAdapter;
import com.almefen.util.DisplayUtil;
import com.almefen.net.QsNetUtil;
import com.almefen.net.responseBean.ResponseAddress;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.widget.FillListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrActivity extends ParentActivity implements View.OnClickListener{
	private FillListView mListView;
	private View no_addr_rl, unused;
	private AddrAdapter adapter;
	private DataConfig dConfig;
	private ArrayList<ResponseAddress> arrayList;
	private PopupWindow myChoicePopupWindow;
	private Dialog loading;
	
	private int markItemPosition;  //标记编辑与删除的item位置
	
	/**
	 * Raw "details" array from the last list response; edit actions send
	 * optJSONObject(markItemPosition) as the "code" extra, so it must stay index-aligned with
	 * arrayList.
	 */
	private JSONArray JsonInfo;
	
	/**
	 * Filled from the CHOOSE_CONTACT boolean extra, false when the caller does not set it.
	 */
	private boolean choose = false;
	public static final String CHOOSE_CONTACT = "CHOOSR_CONTACT";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr);
		// Created once and never replaced: each load clears and refills this same list, and each
		// new AddrAdapter is built on it.
		arrayList = new ArrayList<ResponseAddress>(); 
		// Must run before the request below, because initview creates the loading dialog that is
		// shown next.
		initview();
		
		Intent intent = getIntent();
		choose = intent.getBooleanExtra(CHOOSE_CONTACT, false);
		Log.e("abc", ""+intent.getBooleanExtra(CHOOSE_CONTACT, false));
		// Without a customer id no list request is sent from onCreate; the login screen is opened
		// on top.
		if (StringUtils.isEmpty(Constants.CUST_ID)) {
			//未登录时跳转登录页面
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
		} else {
			String listAddrBody = QsNetUtil.listAddrBody(this);
			QsNetUtil.requestDate(this, "customAddrList", listAddrBody, addAbSoapListener);
			loading.show();
		}

		
	}
	
	private void initview(){
		dConfig=new DataConfig(this);
		loading = DialogUtil.showLoadingDialog(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.newaddr).setOnClickListener(this);
		
		no_addr_rl = findViewById(R.id.no_addr_rl);
		unused = findViewById(R.id.unused);
		mListView = (FillListView) findViewById(R.id.addrlist);
		mListView.setOnItemLongClickListener(addrItemLongClickListener);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs every time the screen comes to the front, for example after returning from
		// AddrInformationsActivity, so added or edited addresses show up.
		String listAddrBody = QsNetUtil.listAddrBody(this);
		QsNetUtil.requestDate(this, "customAddrList", listAddrBody, addAbSoapListener);
		loading.show();
	}
	
	
	private AdapterView.OnItemLongClickListener addrItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// 长按一条地址: 记下位置, 弹出编辑/删除
			markItemPosition = position;
			showPopupWindows(view);
			return true;
		}
	
	};
	
	private AdapterView.OnItemClickListener addrClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("w", (Serializable) arrayList.get(position));
			setResult(0, intent);
			finish();
		}
		
	};
	
	/**
	 * 弹出pop
	 * @param parentView
	 */
	public void showPopupWindows(View parentView){
		// Screen coordinates of the pressed row, used below to place the popup just above it.
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		
		// The popup is built once and reused; its edit and delete buttons route to this activity's
		// onClick, which relies on markItemPosition set by the long-press.
		if(null==myChoicePopupWindow){
			View view = LayoutInflater.from(this).inflate(R.layout.popwin_edit_lv_item, null);

			// Fixed size of 120 by 50 dp, converted to pixels for the current screen density.
			myChoicePopupWindow=new PopupWindow(view, DisplayUtil.dip2px(this, 120),DisplayUtil.dip2px(this, 50));
			
			view.findViewById(R.id.edit_tv).setOnClickListener(this);
			view.findViewById(R.id.delete_tv).setOnClickListener(this);
			
		}
		myChoicePopupWindow.setFocusable(true);
		myChoicePopupWindow.setTouchable(true);
		myChoicePopupWindow.setOutsideTouchable(true);
		// With outside touch enabled, a background drawable is what lets a tap outside the popup
		// close it.
		myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		WindowManager wm=getWindowManager();
        wm.getDefaultDisplay().getWidth();
        //设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量  
        myChoicePopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0],location[1]-DisplayUtil.dip2px(this, 50));
        myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				myChoicePopupWindow.dismiss();
				
			}
		});
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Handles the title back button, the new-address button and the two popup buttons.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.newaddr:
			startActivity(new Intent(this,AddrInformationsActivity.class));
			break;
		case R.id.edit_tv:   //编辑地址
			myChoicePopupWindow.dismiss();
			// Opens the same editor used for new addresses but in edit mode, passing the selected
			// row's fields.
			Intent intent=new Intent(this,AddrInformationsActivity.class);
			intent.putExtra("is_edit_addr", true);
			intent.putExtra("ADDR_NAME", arrayList.get(
					markItemPosition).getADDR_NAME());
			intent.putExtra("ADDR_CONTACT", arrayList.get(
					markItemPosition).getCONTACT_NAME());
			intent.putExtra("ADDR_SEX", arrayList.get(
					markItemPosition).getCONTACT_SEX());
			intent.putExtra("ADDR_PHONE", arrayList.get(
					markItemPosition).getCONTACT_TEL());
			// Province, city and county are joined with no separator into one region string.
			intent.putExtra("ADDR_ADDR", 
					arrayList.get(markItemPosition).getPROVINCE() 
					+ arrayList.get(markItemPosition).getCITY() 
					+ arrayList.get(markItemPosition).getCOUNTY());
			intent.putExtra("ADDR_ADDRDETAIL",  arrayList.get(
					markItemPosition).getADDR_DTL());
			intent.putExtra("code", JsonInfo.optJSONObject(markItemPosition).toString());
			startActivity(intent);
			
			
			break;
		case R.id.delete_tv:   //删除地址
			myChoicePopupWindow.dismiss();
			// ADDR_NAME serves as the address id: it is what SelectAddrBackcall stores under
			// "addrId".
			String addr_name = arrayList.get(markItemPosition).getADDR_NAME();
			if (dConfig.getAddr() != null) {
				try {
					JSONObject addrData = new JSONObject(dConfig.getAddr());
					String sAddrId = addrData.getString("addrId");
					// If the address being deleted is the one saved as selected, the saved
					// selection is cleared so it does not point at a removed entry.
					if(sAddrId.equals(addr_name)){
						dConfig.saveAddr(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
								
			// Sends the delete request; the list is only refreshed when deleteAbSoapListener
			// reports success.
			String deleteBody = QsNetUtil.deleteAddr(this, addr_name);
			QsNetUtil.requestDate(this, "customAddrUpdate", deleteBody, deleteAbSoapListener);
			loading.show();
			Log.e("cccccccccccc", ""+arrayList.get(markItemPosition).getCONTACT_NAME());
			break;
		}
		
	}
	
	/**
	 * Handles the delete response: success triggers a fresh list request, failure just hides the
	 * loading dialog.
	 */
	AbSoapListener deleteAbSoapListener = new AbSoapListener() {

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			loading.dismiss();
			String listAddrBody = QsNetUtil.listAddrBody(AddrActivity.this);
			QsNetUtil.requestDate(AddrActivity.this, "customAddrList", listAddrBody, addAbSoapListener);
			loading.show();
			
		}

		@Override
		public void onTokenFail() {
			// On an expired token the user is told to log in again and the login screen opens with
			// a fade transition.
			Intent intent = new Intent();
			intent.setClass(AddrActivity.this, LoginActivity.class);
			AbToastUtil.showToast(AddrActivity.this, "令牌失效，请重新登录");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
		}


	};
	
	/**
	 * Must be called after each new AddrAdapter is created, since the adapter is rebuilt on every
	 * load and a new instance has no listener.
	 */
	private void bindListener() {
		adapter.setListener(new AddrAdapter.compileClickListener() {
			
			@Override
			public void onCompileClickListener(int position) {
				markItemPosition=position;
				
				Intent intent=new Intent(AddrActivity.this,AddrInformationsActivity.class);
				intent.putExtra("is_edit_addr", true);
				intent.putExtra("ADDR_NAME", arrayList.get(
						markItemPosition).getADDR_NAME());
				intent.putExtra("ADDR_CONTACT", arrayList.get(
						markItemPosition).getCONTACT_NAME());
				intent.putExtra("ADDR_SEX", arrayList.get(
						markItemPosition).getCONTACT_SEX());
				intent.putExtra("ADDR_PHONE", arrayList.get(
						markItemPosition).getCONTACT_TEL());
				intent.putExtra("ADDR_ADDR", 
						arrayList.get(markItemPosition).getPROVINCE() 
						+ arrayList.get(markItemPosition).getCITY() 
						+ arrayList.get(markItemPosition).getCOUNTY());
				intent.putExtra("ADDR_ADDRDETAIL",  arrayList.get(
						markItemPosition).getADDR_DTL());
				intent.putExtra("code", JsonInfo.optJSONObject(markItemPosition).toString());
				startActivity(intent);
				
			}
		});
		
		
	}
	
	/**
	 * Handles every list response: replaces the shown rows, or shows the empty-state views when no
	 * address comes back.
	 */
	AbSoapListener addAbSoapListener = new AbSoapListener() {

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			loading.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			
			Log.e("returnData++++++++++++."+statusCode+"+++", content);
			// Cleared first so each response fully replaces the previous rows instead of adding to
			// them.
			arrayList.clear();
			
			try {
				JSONObject jasonObject = new JSONObject(content);
				jasonObject.getString("details");
				// Both JsonInfo and the Gson list come from the same "details" string, which keeps
				// their indexes aligned.
				JsonInfo = new JSONArray(jasonObject.getString("details"));

				Gson gson = new Gson();
				List<ResponseAddress> arrayList1 = gson.fromJson(jasonObject.getString("details"), new TypeToken<List<ResponseAddress>>(){}.getType());
							
				// A null or empty list shows no_addr_rl and unused and removes the adapter from
				// the list view.
				if(arrayList1!=null && arrayList1.size()>0){
					no_addr_rl.setVisibility(View.GONE);
					unused.setVisibility(View.GONE);
					
					for(ResponseAddress tt: arrayList1){
						System.out.println(tt.toString());
						arrayList.add(tt);
					}
					// SelectAddrBackcall gives the adapter a way to report a chosen row back to
					// this activity.
					adapter = new AddrAdapter(arrayList, AddrActivity.this, new SelectAddrBackcall());
					 
					mListView.setAdapter(adapter);
					//绑定监听
					bindListener();
				}else{
					no_addr_rl.setVisibility(View.VISIBLE);
					mListView.setAdapter(null);
					unused.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the loading dialog is hidden even when parsing throws.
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

		@Override
		public void onTokenFail() {
			Intent intent = new Intent();
			intent.setClass(AddrActivity.this, LoginActivity.class);
			AbToastUtil.showToast(AddrActivity.this, "令牌失效，请重新登录");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
		}

	};
	
	
	/**
	 * Receives row events from AddrAdapter; only the cb_select event is acted on, with obj[0]
	 * holding the chosen ResponseAddress.
	 */
	public class SelectAddrBackcall extends BackCall{
		
		@Override
		public void deal(int which, Object... obj) {
			super.deal(which, obj);
			switch (which) {
			case R.id.cb_select:
				JSONObject jsobjAddr = new JSONObject();
				ResponseAddress responseAddress = (ResponseAddress) obj[0];
				try {
					jsobjAddr.put("name", responseAddress.getCONTACT_NAME());
					jsobjAddr.put("tel", responseAddress.getCONTACT_TEL());
					// Stores ADDR_NAME under "addrId", the key the delete branch compares against.
					jsobjAddr.put("addrId", responseAddress.getADDR_NAME());
					// Full address text: province, city, county and detail joined without
					// separators.
					jsobjAddr.put("addr", responseAddress.getPROVINCE() + responseAddress.getCITY() + responseAddress.getCOUNTY() + responseAddress.getADDR_DTL());
					// The saved summary replaces any earlier one, and the screen closes right
					// after.
					dConfig.saveAddr(jsobjAddr.toString());
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
	}
}
