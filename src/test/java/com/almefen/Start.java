package com.almefen;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.util.Constants;

/**
 * The start command's host (README, "Start"), not a test of the suite: it starts the server
 * replacement, starts the app's launcher activity as Android does, follows the activities each
 * screen starts to the one the user lands on, prints that screen's visible texts and writes a
 * picture of it to target/start.png. A later run (the guide pages seen before) unless -Dfirst=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// The server comes first so that the launcher's first request finds it.
		TestServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		// Boolean.getBoolean reads the system property; if it is absent it is false, so the guide
		// pages are skipped by default.
		if (!Boolean.getBoolean("first")) {
			// commit writes at once, before the launcher activity reads the flag.
			app.getSharedPreferences(Constants.ISFIRST, 0).edit().putBoolean("isFirstTime", false).commit();
		}
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// The loop ends on the first screen that starts no other, and that screen is the one
		// printed.
		while (next != null) {
			System.out.println("start: " + next.getComponent().getClassName());
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// 30 rounds of 100 ms give each screen about 3 s; the sleeps let background answers
			// reach the looper before the next idle.
			for (int i = 0; i < 30; i++) { // the server's answers come back on the main looper
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			next = shadowOf(screen).getNextStartedActivity();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getName());
		print(root);
		// The size comes from setup()'s layout pass; w360dp-h640dp at xhdpi (2x) is 720 × 1280 px.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// isShown also checks every ancestor; getGlobalVisibleRect is false when no part of the
		// view is on the screen.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) { // hidden, or off the screen
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field prints its hint, as that is what the screen shows.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + s);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
