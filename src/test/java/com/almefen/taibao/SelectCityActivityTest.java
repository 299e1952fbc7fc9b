package com.almefen.taibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Choose my city: the located city, the hot cities and the pinyin list each answer the chosen city. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/** Opens the picker as Home does, with Home's homePageNotify reply (or none), and idles it. */
	private static SelectCityActivity open(String cityList) {
		Intent intent = new Intent().putExtra("mCityList", cityList);
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return select;
	}

	private static String chosenSid(SelectCityActivity select) throws Exception {
		ShadowActivity shadow = shadowOf(select);
		assertEquals(1, shadow.getResultCode());
		return new JSONObject(shadow.getResultIntent().getStringExtra("cityItemInfo")).getString("SID");
	}

	private static String names(ListAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(((JSONObject) adapter.getItem(i)).optString("CONTENT")).append(' ');
		}
		return b.toString().trim();
	}

	private static void pick(SelectCityActivity select, int viewId, int position) {
		AdapterView<?> list = (AdapterView<?>) select.findViewById(viewId);
		list.performItemClick(null, position, position);
	}

	@Test
	public void locatedHotAndPinyinListChooseACity() throws Exception {
		String reply = TestServer.call("homePageNotify", new JSONObject().put("CUST_ID", "").put("TOKEN", "")).toString();

		SelectCityActivity select = open(reply);
		TextView located = (TextView) select.findViewById(R.id.city_name_location);
		assertEquals("上海市", located.getText().toString());
		located.performClick();
		assertEquals("210", chosenSid(select));

		select = open(reply);
		assertEquals("上海市 北京市", names(((AdapterView<ListAdapter>) select.findViewById(R.id.gv_hot_city)).getAdapter()));
		pick(select, R.id.gv_hot_city, 1);
		assertEquals("110", chosenSid(select));

		select = open(reply);
		assertEquals("北京市 杭州市 上海市", names(((AdapterView<ListAdapter>) select.findViewById(R.id.lv_trademark_list)).getAdapter()));
		pick(select, R.id.lv_trademark_list, 1);
		assertEquals("330", chosenSid(select));
	}

	@Test
	public void withoutHomesListTheCitiesAreFetched() {
		final SelectCityActivity select = open(null);
		final AdapterView<?> list = (AdapterView<?>) select.findViewById(R.id.lv_trademark_list);
		TestServer.await("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}
}
