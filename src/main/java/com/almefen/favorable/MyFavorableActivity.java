/*
 * Coupon list screen built on IndicatorFragmentActivity. It supplies the layout through
 * getMainViewResId and four tabs through supplyTabs, one each for all, to-be-used, used and
 * expired coupons. It also wires the title's left image to close the activity.
 */
package com.almefen.favorable;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.almefen.R;
import com.almefen.myOrders.widget.IndicatorFragmentActivity;
import com.almefen.myOrders.widget.TabInfo;

import java.util.List;

/**
 * 
 *@类描述 ：优惠清单
 */
public class MyFavorableActivity extends IndicatorFragmentActivity {

	/**
	 * Tab ids, numbered in the same order as the tabs added in supplyTabs.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks up title_left after super.onCreate has run; the back image simply finishes the
	 * activity.
	 */
	private void initWidget() {
		ImageView ll_back = (ImageView) findViewById(R.id.title_left);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.my_favorable_activity;
	}

	@Override
	protected int getTabIndicatorLayoutStyle() {
		return 0;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Each TabInfo pairs a tab id and title with the fragment class for that page; the two
		// zero arguments are passed unchanged.
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.orders_all), 0,
				0, FragmentFavorableAll.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.orders_to_be_used_new), 0,
				0, FragmentFavorableToBeUsed.class));
		tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.favorable_has_been_use), 0,
				0, FragmentFavorableHasBeenUse.class));
		tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.favorable_overdue), 0, 0,
				FragmentFavorableOverdue.class));
		return 0;
	}

}
