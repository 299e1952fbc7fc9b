package com.almefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Test support for driving the app's screens: follow a started screen, read texts, bind list rows. */
public final class ScreenFlow {

	private ScreenFlow() {
	}

	/** Starts, as the system would, the screen that the given one started last. */
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// is followed once; with none left it gives null and start fails.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the screen an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// Needs an explicit intent; one without a component throws NullPointerException here.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the screen through create, start, resume and visible, as the system
			// would.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	public static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// The pull-to-refresh list wraps its adapter once header or footer views are added;
		// unwrapping makes position 0 the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A row of the list as its adapter binds it, with its listeners. */
	public static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh row.
		return adapter(list).getView(position, null, list);
	}
}
