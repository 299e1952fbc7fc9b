/*
 * Opens the programme's introduction from StartTaiActivity's title button, taps each of five topic
 * rows, and checks the WebViewTaibaoInfo page that each tap opens. topics, titles and pages are
 * paired by index, so the two string arrays need at least five entries in the same order as the
 * rows.
 */
package com.almefen.taibao;

import static com.almefen.taibao.MyUpkeepSchemeActivityTest.next;
import static com.almefen.taibao.MyUpkeepSchemeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.almefen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The programme's information pages, from the free upkeep's first screen. */
@RunWith(RobolectricTestRunner.class)
public class TaiBaoYangActivityTest {

	@Before
	public void setUp() {
		MyUpkeepSchemeActivityTest.logInWithMyCar();
	}

	@Test
	public void informationPages() {
		StartTaiActivity start = Robolectric.buildActivity(StartTaiActivity.class).setup().get();
		start.findViewById(R.id.title_right).performClick();
		TaiBaoYangActivity intro = next(start, TaiBaoYangActivity.class);
		int[] topics = { R.id.whats_taibao_ll, R.id.taibao_strength_ll, R.id.use_process_ll, R.id.how_to_be_taibao_ll,
				R.id.how_to_be_taibao1_ll };
		String[] titles = intro.getResources().getStringArray(R.array.tai_info_titles);
		String[] pages = intro.getResources().getStringArray(R.array.tai_info_pages);
		// next takes each started intent in turn, so each pass checks only the page its own tap
		// opened.
		for (int i = 0; i < topics.length; i++) {
			intro.findViewById(topics[i]).performClick();
			WebViewTaibaoInfo page = next(intro, WebViewTaibaoInfo.class);
			assertEquals(titles[i], text(page.getWindow().getDecorView(), R.id.tv_title));
			// The page's HTML is compared with the data given to loadDataWithBaseURL, not with a
			// URL.
			assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
		}
	}
}
