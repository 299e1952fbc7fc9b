/*
 * Shows a two-tab screen whose upkeep and car-wash fragments share one container and are switched
 * by hiding and showing rather than replacing. onCreate first checks whether the GPS provider is
 * on. If it is off, a dialog either opens the system location settings or goes straight to the
 * first tab, and returning from settings also opens the first tab. Each tab change calls
 * changeTabSelection to set the two labels' selected state and then setTabSelection to run one
 * fragment transaction. The two fragment fields are shared by these methods and are looked up
 * again by tag after recreation.
 */
package com.almefen.mycollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;

public class MyCollectsActivity extends FragmentActivity implements View.OnClickListener {
	// 返回键
	private LinearLayout title_left;
	// 保养
	private TextView tv_upkeep;
	// 洗车
	private TextView tv_car_wash;

	/**
	 * Request code for the location-settings screen; onActivityResult checks only this code and
	 * not resultCode, so the first tab opens whether or not the user enabled GPS.
	 */
	private final int REQUESTCODE = 100;

	// 保养的Fragment
	private FragmentUpkeep fragmentUpkeep;
	// 洗车的Fragment
	private FragmentCarWash fragmentCarWash;

	private FragmentManager fragmentManager;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collects);
		mContext = this;
		fragmentManager = getSupportFragmentManager();

		initWidget();

		// After recreation the fragment manager has already restored the fragments, and looking
		// them up by the tags given in setTabSelection keeps the fields non-null, so they are
		// shown again instead of being added a second time on top of the old ones.
		if (savedInstanceState != null) {
			fragmentUpkeep = (FragmentUpkeep) fragmentManager.findFragmentByTag("fragmentUpkeep");
			fragmentCarWash = (FragmentCarWash) fragmentManager.findFragmentByTag("fragmentCarWash");
		}

		// With GPS off, no tab is shown until the dialog is answered or the settings screen
		// returns, so the container stays empty meanwhile.
		if (!isOPen()) {
			showCustomDialog();
		} else {
			// 第一次启动时选中第0个tab
			changeTabSelection(0);
			setTabSelection(0);
		}
	}

	// 判断GPS是否开启
	public boolean isOPen() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gpsLocationManager = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsLocationManager;
	}

	// 打开GPS提示框
	public void showCustomDialog() {
		CustomDialog.showHintDialog(
				mContext,
				false,
				getResources().getString(R.string.improvement_of_accuracy),
				getResources().getString(R.string.open_gps),
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.settings),
				new CustomDialogButtonClickListener() {
					@Override
					public void rightButtonOnClickListener(Dialog mDialog) {
						mDialog.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, REQUESTCODE);
					}

					@Override
					public void leftButtonOnClickListener(Dialog mDialog) {
						mDialog.dismiss();
						changeTabSelection(0);
						setTabSelection(0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE) {
			changeTabSelection(0);
			setTabSelection(0);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initWidget() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		tv_upkeep = (TextView) findViewById(R.id.tv_upkeep);
		tv_car_wash = (TextView) findViewById(R.id.tv_car_wash);

		title_left.setOnClickListener(this);
		tv_upkeep.setOnClickListener(this);
		tv_car_wash.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.tv_upkeep:
			changeTabSelection(0);
			setTabSelection(0);
			break;
		case R.id.tv_car_wash:
			changeTabSelection(1);
			setTabSelection(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Only updates the selected state of the two labels; an index other than 0 or 1 changes
	 * nothing.
	 */
	private void changeTabSelection(int index) {
		switch (index) {
		case 0:
			tv_car_wash.setSelected(false);
			tv_upkeep.setSelected(true);
			break;
		case 1:
			tv_upkeep.setSelected(false);
			tv_car_wash.setSelected(true);
			break;
		}
	}

	/***
	 * 设置选中标签
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// Hides every fragment created so far, then adds the chosen one on first use, with a tag
		// for lookup after recreation, or shows it again, all in one commit; e.g. upkeep, car
		// wash, upkeep gives: add upkeep; hide upkeep and add car wash; hide both and show upkeep.
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// 隐藏所有fragment
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			if (fragmentUpkeep == null) {
				fragmentUpkeep = new FragmentUpkeep();
				fragmentTransaction.add(R.id.fl_container, fragmentUpkeep,
						"fragmentUpkeep");
			} else {
				fragmentTransaction.show(fragmentUpkeep);
			}
			break;
		case 1:
			if (fragmentCarWash == null) {
				fragmentCarWash = new FragmentCarWash();
				fragmentTransaction.add(R.id.fl_container, fragmentCarWash,
						"fragmentCarWash");
			} else {
				fragmentTransaction.show(fragmentCarWash);
			}
			break;
		}
		fragmentTransaction.commit();
	}

	// 隐藏所有Fragment
	private void hideFragments(FragmentTransaction fragmentTransaction) {

		if (fragmentUpkeep != null) {
			fragmentTransaction.hide(fragmentUpkeep);
		}
		if (fragmentCarWash != null) {
			fragmentTransaction.hide(fragmentCarWash);
		}
	}

}
