package com.almefen.mycollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.show.images.ShowImageDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A merchant's page, opened from my favourites: reviews by page, photos full screen, call, favourite. */
@RunWith(RobolectricTestRunner.class)
public class StoresDetailsActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	private StoresDetailsActivity open(String sid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoresDetailsActivity.class).putExtra("SID", sid);
		final StoresDetailsActivity page = Robolectric.buildActivity(StoresDetailsActivity.class, intent).setup().get();
		TestServer.await("the merchant's details", () -> text(page, R.id.merchant_name).length() > 0);
		return page;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void merchantPage() {
		final StoresDetailsActivity page = open("M1");
		assertEquals("爱车保养黄浦店", text(page, R.id.merchant_name));
		assertEquals("营业时间 08:30-18:00", text(page, R.id.srv_time));

		// reviews: 6 of them, 5 a page; the footer asks for the next page
		page.findViewById(R.id.rb_evaluate).performClick();
		shadowOf(page.getMainLooper()).idle();
		final ListView reviews = (ListView) page.findViewById(R.id.mListView);
		TestServer.await("the first page of reviews", () -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 6);
		assertEquals(1, reviews.getFooterViewsCount());
		reviews.getAdapter().getView(5, null, reviews).findViewById(R.id.tv_footer).performClick();
		TestServer.await("the second page of reviews", () -> reviews.getFooterViewsCount() == 0);
		assertEquals(6, reviews.getAdapter().getCount());

		// photos
		page.findViewById(R.id.merchant_logo).performClick();
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowImageDetailsActivity.class.getName(), photos.getComponent().getClassName());
		ShowImageDetailsActivity viewer = Robolectric.buildActivity(ShowImageDetailsActivity.class, photos).setup().get();
		assertEquals("1/2", text(viewer, R.id.tv_indicator));

		// call
		page.findViewById(R.id.call_merchant).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-63510001", call.getDataString());

		// the seed has M1 among the account's favourites: the star removes it, and adds it back
		assertNotNull(TestServer.record("fav", "ID", "M1"));
		page.findViewById(R.id.collection_iv).performClick();
		TestServer.await("the favourite removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TestServer.record("fav", "ID", "M1"));
		page.findViewById(R.id.collection_iv).performClick();
		TestServer.await("the favourite added", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("baoyang", TestServer.record("fav", "ID", "M1").optString("TYPE"));
	}
}
