package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.almefen.R;
import com.almefen.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Send feedback, logged in: an empty or over-long text is refused on the screen, a text reaches the store. */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	private static void submit(SuggestActivity suggest, String text) {
		((EditText) suggest.findViewById(R.id.et_content)).setText(text);
		suggest.findViewById(R.id.comit_suggests).performClick();
	}

	@Test
	public void emptyAndOverLongAreRefusedATextIsStored() {
		SuggestActivity suggest = Robolectric.setupActivity(SuggestActivity.class);
		submit(suggest, "");
		assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());
		submit(suggest, new String(new char[501]).replace('\0', '好'));
		assertEquals("建议字数必须在500字以内", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(suggest).getNextStartedActivity());
		assertFalse(suggest.isFinishing());
		assertEquals(0, TestServer.records("feedback").length());

		submit(suggest, "希望增加夜间洗车");
		TestServer.await("the feedback to be sent", suggest::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间洗车", TestServer.record("feedback", "CUST_ID", TestServer.PHONE).optString("MESSAGE"));
	}
}
