/*
 * Exercises login against TestServer, with the stored and in-memory session cleared before each
 * test. The first test follows a feedback submit that needs a session into LoginActivity. It
 * checks that a wrong password stores no token and keeps the screen open. It then logs in, checks
 * that the token, customer id and name are saved in both DataConfig and Constants, and resubmits
 * the same feedback. The second test stores a token and checks that the application's onCreate
 * logs the server's successful token-login reply.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in from a screen that needs it, and the token login when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.reset();
		// Constants holds the session in static fields that outlive a test, so they are emptied
		// here along with the server reset.
		Constants.USER_TOKEN = "";
		Constants.CUST_ID = "";
	}

	/**
	 * Enters the server's known phone and the given password, then taps login. The reply comes
	 * later, so callers wait on its effects.
	 */
	private static void logIn(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.et_phone)).setText(TestServer.PHONE);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void logInFromFeedbackThenTheFeedbackGoesThrough() {
		SuggestActivity suggest = Robolectric.setupActivity(SuggestActivity.class);
		((EditText) suggest.findViewById(R.id.et_content)).setText("预约很方便");
		suggest.findViewById(R.id.comit_suggests).performClick();
		// With no session, the submit leads to the login screen, possibly after a server round
		// trip, so the test waits for the started intent.
		TestServer.await("the login screen", () -> shadowOf(suggest).peekNextStartedActivity() != null);
		Intent toLogin = shadowOf(suggest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// Building the screen from that exact intent gives LoginActivity the extras the feedback
		// screen sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		logIn(login, "654321");
		TestServer.await("the server's message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login stores nothing, so the saved token reads null.
		assertEquals(null, new DataConfig(app).getUserToken());

		logIn(login, TestServer.PASSWORD);
		TestServer.await("the login to return", login::isFinishing);
		DataConfig dConfig = new DataConfig(app);
		// The server issues tokens itself, so the expected value is whatever it recorded for this
		// phone.
		String token = TestServer.record("token", "CUST_ID", TestServer.PHONE).optString("TOKEN");
		assertEquals(token, dConfig.getUserToken());
		assertEquals(token, Constants.USER_TOKEN);
		assertEquals(TestServer.PHONE, dConfig.getCustId());
		assertEquals(TestServer.PHONE, Constants.CUST_ID);
		assertEquals("张伟", dConfig.getCustName());

		// The same feedback screen, still open, submits again. Now the session lets it through: it
		// finishes, and the server holds the message under the phone.
		suggest.findViewById(R.id.comit_suggests).performClick();
		TestServer.await("the feedback", suggest::isFinishing);
		assertEquals("预约很方便", TestServer.record("feedback", "CUST_ID", TestServer.PHONE).optString("MESSAGE"));
	}

	@Test
	public void aStoredTokenLogsInWhenTheAppStarts() {
		TestServer.login(app);
		// Earlier log lines are cleared so that only the reply to this onCreate can match.
		ShadowLog.clear();

		((MyApplication) app).onCreate();
		// The reply can only be seen in the log: an error-level line under that tag that carries
		// code 0 and the phone.
		TestServer.await("the token login's answer", () -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("returnData+++++++++++++++")) {
				if (item.type == Log.ERROR && item.msg.contains("\"code\":0") && item.msg.contains(TestServer.PHONE)) {
					return true;
				}
			}
			return false;
		});
	}
}
