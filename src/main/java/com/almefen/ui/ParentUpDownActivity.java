/*
 * A base screen with no title bar that shows R.layout.activity_parent.
 */
package com.almefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.almefen.R;

public class ParentUpDownActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_parent); 
	}

	private void goBack() {
		finish();
	    overridePendingTransition(R.anim.bottomview_anim_enter,R.anim.bottomview_anim_exit);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key finishes the screen with the bottom-view exit animation;
		// returning true stops the superclass from also handling the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
