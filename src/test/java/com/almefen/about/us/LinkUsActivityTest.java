/*
 * Opens Contact us, taps call, confirms in the latest dialog, and checks that the screen started
 * an ACTION_CALL intent for the hotline's tel: URI. The intent is read from the activity's queue
 * of started activities, so nothing is dialed.
 */
package com.almefen.about.us;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.almefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Call the hotline from Contact us: the confirm dialog's call button dials it. */
@RunWith(RobolectricTestRunner.class)
public class LinkUsActivityTest {

	@Test
	public void callDialsTheHotline() {
		LinkUsActivity link = Robolectric.setupActivity(LinkUsActivity.class);
		link.findViewById(R.id.call).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.choose_oks).performClick();
		Intent call = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
	}
}
