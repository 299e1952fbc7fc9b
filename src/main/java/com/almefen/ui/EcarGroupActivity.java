/*
 * Hosts child activities inside a container of this page. changeActivity starts a child through
 * the local activity manager, takes its window's decor view and swaps it in as the container's
 * only content.
 */
package com.almefen.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 把子页面(Activity)的窗口嵌进本页面的容器里, 切换时替换容器的内容.
 */
@SuppressWarnings("deprecation")
public class EcarGroupActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView in subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void changeActivity(Class<? extends Activity> cls, LinearLayout container, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// With this flag the local activity manager destroys and restarts a child already kept
		// under the same id instead of resuming it, so new extras take effect.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The class name is the id, so each child class has at most one kept instance.
		View view = getLocalActivityManager().startActivity(cls.getName(), intent).getDecorView();
		container.removeAllViews();
		container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
