/*
 * Order-list screen built from IndicatorFragmentActivity tabs. onCreate wires the back button and
 * opens the login screen when the token or customer id is empty; this activity is not finished, so
 * it stays underneath the login screen. supplyTabs parses the intent's "dot" extra and passes
 * three of its boolean flags to the tabs as their last TabInfo argument. The back button and the
 * system back key both reset MyApplication.ordersAllCommentSuccess before leaving.
 */
package com.almefen.myOrders;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.myOrders.widget.IndicatorFragmentActivity;
import com.almefen.myOrders.widget.TabInfo;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.util.Constants;
import com.almefen.util.ScreenManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOtrdersActivity extends IndicatorFragmentActivity {
	
	/**
	 * Tab ids, passed as the first TabInfo argument in supplyTabs.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;
	public static final int FRAGMENT_FIVE = 4;
	
	/**
	 * Parsed "dot" extra; it stays null until supplyTabs runs, which then replaces a null value
	 * with an empty object.
	 */
	JSONObject JsonObject;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		if (TextUtils.isEmpty(Constants.USER_TOKEN) || StringUtils.isEmpty(Constants.CUST_ID)) {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initWidget() {
		// Registers this activity with the shared ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(MyOtrdersActivity.this);
		ImageView ll_back = (ImageView) findViewById(R.id.title_left);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the shared comment flag on this exit path, as onBackPressed does on the
				// other.
				MyApplication.ordersAllCommentSuccess = false;
				MyOtrdersActivity.this.finish();
			}
		});
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.my_otrders_activity;
	}

	@Override
	protected int getTabIndicatorLayoutStyle() {
		return 0;
	}

	/**
	 * supplyTabs reads the intent's "dot" extra itself, before the tabs are built.
	 */
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		try {
			Intent intent = getIntent();
			if (intent != null && intent.getStringExtra("dot") != null) {
				// If "dot" is absent or not valid JSON, an empty object is used below so every
				// flag defaults to false.
				JsonObject = new JSONObject(intent.getStringExtra("dot"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (JsonObject == null) {
			JsonObject = new JSONObject();
		}
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.orders_all), 0, 0, FragmentOrdersAll.class,false));//所有
		// Flag keys map to tabs as "UNBOOK" to-be-used, "UNUSE" evaluate and "UNREVIEW" refund,
		// while the all-orders tab always gets false. For example, {"UNUSE":true} marks only the
		// evaluate tab.
		tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.orders_to_be_used), 0, 0, FragmentToBeUsed.class,JsonObject.optBoolean("UNBOOK",false)));//待使用
		tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.orders_evaluate), 0, 0, FragmentEvaluate.class,JsonObject.optBoolean("UNUSE",false)));//待评价
		tabs.add(new TabInfo(FRAGMENT_FIVE, getString(R.string.orders_refund), 0, 0, FragmentRefund.class,JsonObject.optBoolean("UNREVIEW",false)));//退款
		return 0;
	}
	
	/**
	 * Back键返回时
	 */
	@Override
	public void onBackPressed() {
		MyApplication.ordersAllCommentSuccess = false;
		super.onBackPressed();
	}
	
}
