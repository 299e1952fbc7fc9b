/*
 * Checks the start flow. On a first run the splash screen finishes and starts the three-page
 * guide, whose skip on the last page starts Home and finishes the guide. A second splash after
 * that starts Home directly, so the steps must stay in this order within the one test.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.almefen.R;
import com.almefen.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the guide pages on a first run, Home on a later one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	private static String next(Activity activity) {
		// Reads the class name of the oldest queued start. A screen that started nothing gives
		// null, and the test fails with an exception.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aFirstRunShowsTheGuideAndSkippingLandsOnHomeALaterRunGoesHome() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(splash.isFinishing());
		assertEquals(NavgationActivity.class.getName(), next(splash));

		NavgationActivity guide = Robolectric.setupActivity(NavgationActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_navigation);
		assertEquals(3, pages.getAdapter().getCount());
		// Moves to the last page without animation, so the third page's skip button is on the
		// current page.
		pages.setCurrentItem(2, false);
		guide.findViewById(R.id.tv_jump3).performClick();
		assertEquals(HomeActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());

		SplashActivity later = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(HomeActivity.class.getName(), next(later));
	}
}
