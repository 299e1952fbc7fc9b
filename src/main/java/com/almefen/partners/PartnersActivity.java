/*
 * Hosts two tabs in fl_container: tab 0 shows FragmentStore and tab 1 shows FragmentCoBrands.
 * Switching hides every existing fragment, then adds or shows the chosen one, all in one
 * transaction. When the activity is created, it checks whether the GPS provider is on. If GPS is
 * off, no tab appears until the settings dialog is answered: cancelling shows tab 0, and so does
 * returning from the system location settings.
 */
package com.almefen.partners;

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

public class PartnersActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout title_left;
	private TextView tv_upkeep;
	private TextView tv_car_wash;

	private FragmentManager fragmentManager;
	private FragmentStore fragmentStore;
	private FragmentCoBrands fragmentCoBranding;

	private Context mContext;
	/**
	 * Marks the request to the location settings screen so onActivityResult can recognise the
	 * return.
	 */
	private final int REQUESTCODE = 100;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partners);

		mContext = PartnersActivity.this;

		fragmentManager = getSupportFragmentManager();
		// The tags must match the ones given in setTabSelection, so that fragments restored by the
		// FragmentManager are reused instead of added a second time.
		fragmentStore = (FragmentStore) fragmentManager.findFragmentByTag("fragmentUpkeep");
		fragmentCoBranding = (FragmentCoBrands) fragmentManager.findFragmentByTag("fragmentCarWash");

		initWidget();

		if (!isOPen()) {
			showCustomDialog();
		} else {
			changeTabSelection(0);
			setTabSelection(0);
		}
	}

	/**
	 * GPS定位是否开启
	 */
	public boolean isOPen() {
		// Checks only the GPS provider; network-based location is not considered.
		boolean result = false;
		// 判断GPS定位是否开启
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (gps) {
			result = true;
		}
		return result;
	}

	/**
	 * 显示跳转到GPS设置的Dialog
	 */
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
					public void rightButtonOnClickListener(Dialog hintDialog) {
						hintDialog.dismiss();
						// 转到手机设置界面，用户设置GPS
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, REQUESTCODE); // 设置完成后返回到原来的界面
					}

					@Override
					public void leftButtonOnClickListener(Dialog hintDialog) {
						hintDialog.dismiss();
						changeTabSelection(0);
						setTabSelection(0);
					}
				});
	}

	/**
	 * 当从GPS设置界面返回时刷新列表
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored: returning without turning GPS on still shows tab 0.
		if (requestCode == REQUESTCODE) {
			changeTabSelection(0);
			setTabSelection(0);
		}
	}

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
			finish();
			break;
		case R.id.tv_upkeep:
			changeTabSelection(0);
			setTabSelection(0);

			break;
		case R.id.tv_car_wash:
			changeTabSelection(1);
			setTabSelection(1);
			break;
		}
	}

	/**
	 * Updates only the tab labels' selected state; any index other than 0 or 1 changes nothing.
	 */
	private void changeTabSelection(int chosen) {
		switch (chosen) {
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

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// The first selection of a tab adds its fragment with a tag, and later selections only
		// show it. Any index other than 0 or 1 commits a transaction that just hides both
		// fragments.
		switch (index) {
		case 0:

			if (fragmentStore == null) {
				fragmentStore = new FragmentStore();
				transaction.add(R.id.fl_container, fragmentStore,
						"fragmentUpkeep");
			} else {
				transaction.show(fragmentStore);
			}

			break;
		case 1:

			if (fragmentCoBranding == null) {
				fragmentCoBranding = new FragmentCoBrands();
				transaction.add(R.id.fl_container, fragmentCoBranding,
						"fragmentCarWash");
			} else {
				transaction.show(fragmentCoBranding);
			}

			break;
		}
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Null checks are needed because each fragment is created only when its tab is first
		// chosen.
		if (fragmentStore != null) {
			transaction.hide(fragmentStore);
		}

		if (fragmentCoBranding != null) {
			transaction.hide(fragmentCoBranding);
		}
	}
}
