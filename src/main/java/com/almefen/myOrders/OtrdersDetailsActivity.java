/*
 * Two-tab order detail screen, with an order-status tab and an order-details tab on
 * IndicatorFragmentActivity. onCreate wires the back button and opens the login screen when the
 * token or customer id is empty, without finishing this activity. onDestroy clears OrderMsg's
 * shared order fields before the superclass teardown.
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
import com.almefen.util.Constants;
import com.almefen.util.ScreenManager;

import java.util.List;

/**
 * 订单详情
 */
public class OtrdersDetailsActivity extends IndicatorFragmentActivity {
	
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
		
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
		// Resets the shared OrderMsg ids so a later screen does not see this order's values;
		// jianCeItem is not cleared by this call.
		OrderMsg.cleanOrderMsg();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initWidget() {
		ScreenManager.getScreenManager().pushActivity(OtrdersDetailsActivity.this);
		ImageView ll_back = (ImageView) findViewById(R.id.title_left);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OtrdersDetailsActivity.this.finish();
			}
		});
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.my_orders__details_activity;
	}

	@Override
	protected int getTabIndicatorLayoutStyle() {
		return 0;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Uses the five-argument TabInfo constructor, unlike the orders list, which also passes a
		// boolean flag.
		tabs.add(new TabInfo(FRAGMENT_ONE, "订单状态", 0, 0, FragmentOrdersTask.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, "订单详情", 0, 0, FragmentOrdersDetails.class));
		return 0;
	}

}
