/*
 * End-of-flow screen whose back key, title-left button and share button each start HomeActivity
 * rather than returning to the previous screen.
 */
package com.almefen.taibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.ui.HomeActivity;
import com.almefen.ui.ParentActivity;

public class CompleteActivity extends ParentActivity implements View.OnClickListener{

	private Context mContext;
	private TextView share_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		initView();
	}

	private void initView() {
		mContext = this;
		findViewById(R.id.title_left).setOnClickListener(this);
		share_btn = (TextView) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(mContext, HomeActivity.class));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			startActivity(new Intent(this, HomeActivity.class));
			break;
		// The share button currently navigates the same way as the title button.
		case R.id.share_btn:
			startActivity(new Intent(this, HomeActivity.class));
			break;

		default:
			break;
		}
	}
}
