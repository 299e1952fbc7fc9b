/*
 * Shows a three-page introduction pager whose pages each carry a jump link. Any of the links calls
 * goMain, which records in shared preferences that the first run is over, opens HomeActivity and
 * closes this screen. Pressing Back closes the screen with a fade and does not write the
 * preference.
 */
package com.almefen.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：引导页
 */
public class NavgationActivity extends ParentActivity {
	/**
	 * Holds the pre-inflated page views in the same order as views. The adapter hands out these
	 * same instances.
	 */
	private List<View> data = new ArrayList<View>();
	private View view;
	private ViewPager viewPager;
	private int[] views = { R.layout.pager_nav_1, R.layout.pager_nav_2,
			R.layout.pager_nav_3 };
	private int positions;
	private LinearLayout bottom_dian_ll;
	private TextView jump1;
	private TextView jump2;
	private TextView jump3;
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		viewPager = (ViewPager) findViewById(R.id.vp_navigation);
		// The loop bound 3 matches the length of views. Each jump link is looked up inside its own
		// page, because each layout uses a different id.
		for (int i = 0; i < 3; i++) {
			view = getLayoutInflater().inflate(views[i], null);
			data.add(view);

			if (i == 0)
				jump1 = (TextView) data.get(i).findViewById(R.id.tv_jump1);
			if (i == 1)
				jump2 = (TextView) data.get(i).findViewById(R.id.tv_jump2);
			if (i == 2)
				jump3 = (TextView) data.get(i).findViewById(R.id.tv_jump3);
		}

		jump1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMain(v);
			}
		});
		jump2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMain(v);
			}
		});
		jump3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMain(v);
			}
		});
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mPagerAdapter);
		// Every callback is empty, so page changes trigger no action.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Serves the pre-built views instead of inflating new ones. instantiateItem returns the view
	 * itself, so isViewFromObject can compare by identity.
	 */
	public final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(data.get(position), 0);
			return data.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(data.get(position));

		}

	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the key so the default Back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void goMain(View v) {
		// 第一次进入本软件
		shared = getSharedPreferences(Constants.ISFIRST, 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("isFirstTime", false);
		// commit writes synchronously, so the flag is saved before HomeActivity starts.
		editor.commit();
		Intent intent = new Intent(NavgationActivity.this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from HomeActivity does not
		// return here.
		NavgationActivity.this.finish();
	}
}
