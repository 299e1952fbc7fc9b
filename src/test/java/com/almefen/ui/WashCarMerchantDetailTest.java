package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wash merchant's favourite star: logged out, or with a token the server no longer knows, it opens the login. */
@RunWith(RobolectricTestRunner.class)
public class WashCarMerchantDetailTest {

	@Before
	public void setUp() {
		TestServer.reset();
		Constants.CUST_ID = "";
		Constants.USER_TOKEN = "";
	}

	@Test
	public void favouriteNeedsALogin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WashCarMerchantDetail.class).putExtra("SID", "M5");
		final WashCarMerchantDetail page = Robolectric.buildActivity(WashCarMerchantDetail.class, intent).setup().get();
		TestServer.await("the merchant", () -> ((TextView) page.findViewById(R.id.merchant_name)).length() > 0);

		page.findViewById(R.id.collection_iv).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		DataConfig dConfig = new DataConfig(page);
		dConfig.saveCustId(TestServer.PHONE);
		dConfig.saveUserToken("stale");
		page.findViewById(R.id.collection_iv).performClick();
		TestServer.await("the server's refusal", () -> "令牌失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		TestServer.login(page);
		page.findViewById(R.id.collection_iv).performClick();
		TestServer.await("the favourite added", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("xiche", TestServer.record("fav", "ID", "M5").optString("TYPE"));
		page.findViewById(R.id.collection_iv).performClick();
		TestServer.await("the favourite removed", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TestServer.record("fav", "ID", "M5"));
	}
}
