/*
 * Coupon detail screen filled from a JSON string passed as the "helpThemeList" intent extra. It
 * sets the name as the title, the date range, the cities, the rules memo and the applicable
 * merchants. Merchant text of 110 characters or more is cut and can be expanded or collapsed
 * through the see-more row. The back key and the title's right button both close the screen with a
 * fade.
 */
package com.almefen.flash.sale;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.ui.ParentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@类描述 ：限时秒杀详情
 */
public class FlashDetaill extends ParentActivity implements View.OnClickListener {
	private ImageView arrow_iv;
	private TextView title_middle;
	private TextView use_rule_tv;
	private TextView sale_date_line;

	private LinearLayout sale_date_line_ll;
	private LinearLayout prov_ll;
	private TextView momo_tv;
	private LinearLayout rule_ll;
	private TextView see_more;
	private LinearLayout see_more_ll;
	/**
	 * True while the cut merchant text is shown; onClick flips it on each toggle.
	 */
	private boolean seeMore = true;
	private TextView momo_tv2; // 城市
	private String strProvAppl;
	private String strCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_detail);
		initView();
	}

	/**
	 * The transition is set right after finish so the fade applies to this exit.
	 */
	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Handles the back key on release and returns true so the base class does not also handle
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}

	private void initView() {
		findViewById(R.id.title_right).setOnClickListener(this);
		sale_date_line_ll = (LinearLayout) findViewById(R.id.sale_date_line_ll);
		prov_ll = (LinearLayout) findViewById(R.id.prov_ll);
		rule_ll = (LinearLayout) findViewById(R.id.rule_ll);
		see_more = (TextView) findViewById(R.id.see_more);
		see_more_ll = (LinearLayout) findViewById(R.id.see_more_ll);
		see_more_ll.setOnClickListener(this);

		use_rule_tv = (TextView) findViewById(R.id.use_rule_tv);
		arrow_iv = (ImageView) findViewById(R.id.arrow_iv);
		title_middle = (TextView) findViewById(R.id.title_middle);
		sale_date_line = (TextView) findViewById(R.id.sale_date_line);
		momo_tv = (TextView) findViewById(R.id.momo_tv);
		momo_tv2 = (TextView) findViewById(R.id.momo_tv2);

		findViewById(R.id.see_more_ll).setOnClickListener(this);

		String helpThemeList = getIntent().getStringExtra("helpThemeList");
		try {
			// Without the extra, no text or visibility is set here and the views keep their layout
			// defaults.
			if (helpThemeList != null) {
				JSONObject jsobj = new JSONObject(getIntent().getStringExtra(
						"helpThemeList"));
				// COUPON_NAME and MEMO use getString and throw when missing. The catch below then
				// skips every later field, while the date fields are optional.
				String coupon_name = jsobj.getString("COUPON_NAME");
				String memo = jsobj.getString("MEMO");
				String valid_start = jsobj.optString("VALID_START_DIS", "");
				String valid_end = jsobj.optString("VALID_END_DIS", "");
				title_middle.setText(coupon_name);
				// The date row depends only on the start date, so an empty end still shows
				// "start至".
				if (!StringUtils.isEmpty(valid_start)) {
					sale_date_line_ll.setVisibility(View.VISIBLE);
					sale_date_line.setText(valid_start + "至" + valid_end);
				} else {
					sale_date_line_ll.setVisibility(View.GONE);
				}

				strProvAppl = jsobj.optString("PROVS", "");
				strCity = jsobj.optString("CITYS", "");
				momo_tv2.setText(strCity);
				// 商户文字过长时截断并显示“查看更多”
				if (strProvAppl.length() < 110) {
					if (StringUtils.isEmpty(strProvAppl)) {
						prov_ll.setVisibility(View.GONE);
					} else {
						prov_ll.setVisibility(View.VISIBLE);
						momo_tv.setText(strProvAppl);
						see_more_ll.setVisibility(View.GONE);
					}
				} else {
					prov_ll.setVisibility(View.VISIBLE);
					momo_tv.setText(strProvAppl.subSequence(0, 110) + "...");
					see_more_ll.setVisibility(View.VISIBLE);
				}
				// An empty memo hides the whole rules section.
				if (StringUtils.isEmpty(memo)) {
					rule_ll.setVisibility(View.GONE);
				} else {
					rule_ll.setVisibility(View.VISIBLE);
					use_rule_tv.setText(memo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		case R.id.see_more_ll:
			// The toggle row is made visible only in the long-text branch, where strProvAppl has
			// at least 110 characters, so subSequence(0, 110) stays in range.
			if (seeMore) {
				seeMore = false;
				arrow_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_gray));
				momo_tv.setText(strProvAppl);
				see_more.setText("收起");
			} else {
				momo_tv.setText(strProvAppl.subSequence(0, 110) + "...");
				seeMore = true;
				see_more.setText("查看更多");
				arrow_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_gray));
			}
			break;
		}
	}

}
