package com.almefen.myOrders.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages the tabs' fragments; getItem gives the tab's own fragment instance (made once by TabInfo).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<TabInfo> tabs;

	public MyFragmentPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a position only when its fragment is not already in the
		// FragmentManager.
		return tabs.get(position).createFragment();
	}

	@Override
	public int getCount() {
		// A null tab list shows no pages.
		return tabs == null ? 0 : tabs.size();
	}
}
