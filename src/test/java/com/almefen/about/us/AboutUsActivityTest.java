/*
 * Robolectric tests of the About us screen against the server replacement: logging out through a
 * confirm popup, the feedback entry that routes to login until the app holds a login, and the
 * update check answered from the server's version table. Each test starts from the seed store with
 * no login.
 */
package com.almefen.about.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.ui.SuggestActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About us: log out, check for an update, and the feedback entry behind the login. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.reset();
		Constants.USER_TOKEN = "";
		Constants.CUST_ID = "";
	}

	@After
	public void tearDown() {
		// Logging out sets this static to true (see the last assertion of the log-out test), and a
		// static outlives the test, so it is put back here.
		MyApplication.exit = false;
	}

	@Test
	public void logOutClearsTheLoginAndOpensLogin() throws Exception {
		// The login comes first because the log-out button is hidden without one, as the feedback
		// test checks.
		TestServer.login(app);
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		about.findViewById(R.id.btn_exit).performClick();
		// The log-out confirm is a PopupWindow, not a dialog, so it is taken from the
		// application's shadow.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.sign_out_ok).performClick();

		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("exit", false));
		DataConfig dConfig = new DataConfig(app);
		// After logging out, DataConfig gives null for the token and customer id, while
		// Constants.USER_TOKEN becomes an empty string, not null.
		assertNull(dConfig.getUserToken());
		assertNull(dConfig.getCustId());
		assertEquals("", Constants.USER_TOKEN);
		assertTrue(MyApplication.exit);
	}

	@Test
	public void feedbackAsksForLoginUntilLoggedIn() throws Exception {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		assertEquals(View.GONE, about.findViewById(R.id.btn_exit).getVisibility());
		about.findViewById(R.id.suggest_ll).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// The same screen is clicked again after the login, so the feedback entry reads the login
		// at click time rather than when the screen was created.
		TestServer.login(app);
		about.findViewById(R.id.suggest_ll).performClick();
		assertEquals(SuggestActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckSaysNewestOrOffersTheNewer() throws Exception {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		about.findViewById(R.id.ll_check_update).performClick();
		// The server answers through the main looper, so the toast is awaited rather than read at
		// once.
		TestServer.await("the newest answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, about.findViewById(R.id.tv_nonewver).getVisibility());

		// Patches every version record whose VERSION is "1.0" to "1.1", so the next check finds a
		// newer version.
		TestServer.update("version", "VERSION", "1.0", new JSONObject().put("VERSION", "1.1"));
		about.findViewById(R.id.ll_check_update).performClick();
		// The dialog and its tv_content are both awaited, since the latest dialog may not yet have
		// that view when it first appears.
		TestServer.await("the update offer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		assertEquals("检测到新版本，是否立即更新？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.tv_nonewver).getVisibility());
	}
}
