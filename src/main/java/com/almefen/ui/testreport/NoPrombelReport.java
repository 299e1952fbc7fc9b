/*
 * A five-tab report screen built on `IndicatorFragmentActivity`. It reads `taskId` and
 * `detailsJian` from the intent extras and exposes them through getters that its fragments call;
 * `InnerFragment` reads the detail JSON through `getDetailsJianInfo`. The `see_electro_form` view
 * opens `ElectronFormActivity` for the same task. The view is looked up right after
 * `super.onCreate`, with no `setContentView` here, and `getMainViewResId` supplies the layout.
 */
package com.almefen.ui.testreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almefen.R;
import com.almefen.myOrders.widget.IndicatorFragmentActivity;
import com.almefen.myOrders.widget.TabInfo;
import com.almefen.ui.ElectronFormActivity;

import java.util.List;

public class NoPrombelReport extends IndicatorFragmentActivity implements
		View.OnClickListener {
	/**
	 * 第一个fragment
	 */
	public static final int FRAGMENT_ONE = 0;
	/**
	 * 第二个fragment
	 */
	public static final int FRAGMENT_TWO = 1;
	/**
	 * 第三个fragment
	 */
	public static final int FRAGMENT_THREE = 2;
	/**
	 * 第四个fragment
	 */
	public static final int FRAGMENT_FOUR = 3;
	/**
	 * 第五个fragment
	 */
	public static final int FRAGMENT_FIVE = 4;
	/**
	 * Not read anywhere in this class.
	 */
	private Bundle bl;
	public String mTaskId;
	private String mDetailsJian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.see_electro_form).setOnClickListener(this);

		// With no extras, `mTaskId` becomes `""` but `mDetailsJian` stays null, which
		// `InnerFragment` parses as an empty string.
		if (getIntent().getExtras() != null) {
			mTaskId = getIntent().getExtras().getString("taskId");
			// `Bundle.getString` returns null for a missing key, so either field can still be null
			// when extras exist.
			mDetailsJian = getIntent().getExtras().getString("detailsJian");
		} else {
			mTaskId = "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.see_electro_form:
			Intent intent = new Intent(
					 NoPrombelReport.this,
					ElectronFormActivity.class);
			// The electronic form gets the same task id, which may be `""`.
			intent.putExtra("taskId", mTaskId);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.activity_fragmentjian_report;
	}

	@Override
	protected int getTabIndicatorLayoutStyle() {
		return 0;
	}

	public String getRequestParmers() {
		return mTaskId;
	}
	
	public String getDetailsJianInfo(){
		return mDetailsJian;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs are added in the order of the `FRAGMENT_*` ids, 0 through 4, each paired with its
		// title string and fragment class.
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.upkeep), 0, 0,
				UpkeepFragment.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.inner), 0, 0,
				InnerFragment.class));
		tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.sebezhet), 0, 0,
				SebezhetFragment.class));
		tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.site), 0, 0,
				SiteFragment.class));
		tabs.add(new TabInfo(FRAGMENT_FIVE, getString(R.string.safety), 0, 0,
				SafetyFragment.class));

		return 0;
	}

}
