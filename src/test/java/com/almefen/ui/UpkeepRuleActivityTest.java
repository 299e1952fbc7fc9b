package com.almefen.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upkeep guide of an item of the upkeep grid, for the car's model, as the grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepRuleActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	private static UpkeepRuleActivity open(String maSid, String maName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpkeepRuleActivity.class)
				.putExtra(UpkeepRuleActivity.MASID, maSid).putExtra(UpkeepRuleActivity.MA_NAME, maName)
				.putExtra(UpkeepRuleActivity.CARID, "T4");
		return Robolectric.buildActivity(UpkeepRuleActivity.class, intent).setup().get();
	}

	private static String text(UpkeepRuleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theGuideOfAnItem() {
		UpkeepRuleActivity rule = open("3", "空气滤清器");
		assertEquals("空气滤清器", text(rule, R.id.title_middle));
		TestServer.await("the guide", () -> text(rule, R.id.why_this).length() > 0);
		assertEquals("为什么要空气滤清器?", text(rule, R.id.why_this));
		assertEquals("更换项目", text(rule, R.id.must_do));
		assertEquals("每10000公里", text(rule, R.id.zh));
		assertEquals("0.2", text(rule, R.id.mh_count));
		assertEquals("40", text(rule, R.id.mh_price));
		assertEquals("多尘地区应缩短更换周期。", text(rule, R.id.tip_msg));
		assertEquals(View.GONE, rule.findViewById(R.id.oil_filter_rule_ll).getVisibility());
		assertEquals(View.GONE, rule.findViewById(R.id.empty_upkeep_rule).getVisibility());
	}
}
