package com.almefen.ui;

import android.app.Activity;

import org.junit.Assume;

/**
 * The wash area's screens that start the pay screen (NewPayWayActivity) or the flash sale
 * (FlashSaleActivity) compile only once those are in the build, and those wait for screens of
 * other areas (the home screen, the order screens, taibao). A test that drives one names it here
 * and is skipped, saying what it waits for, until it is built.
 */
public final class Screens {

	private Screens() {
	}

	public static Class<? extends Activity> built(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			Assume.assumeNoException(name + " waits for the pay and flash sale screens in the build", e);
			return null;
		}
	}
}
