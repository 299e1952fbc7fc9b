/*
 * Shows a contact screen whose call button first asks for confirmation in a dialog showing the
 * formatted number. Confirming starts a direct call to the same number without separators, and the
 * back arrow finishes the screen.
 */
package com.almefen.about.us;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;

public class LinkUsActivity extends Activity{
	
	/**
	 * SHOW_TEL is only displayed in the dialog; TEL holds the same digits without the hyphen and
	 * forms the tel: URI that is dialled.
	 */
	private final String SHOW_TEL = "4000-123456";
	private final String TEL = "4000123456";
	
	private Context mContext;
	
	private ImageView title_left;
	
	private Button call;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.link_us_activity);
		
		mContext = this;

		initWidget();
	}
	
	private void initWidget(){
		title_left = (ImageView) findViewById(R.id.title_left);
		call = (Button) findViewById(R.id.call);
		
		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		call.setOnClickListener(listener);
	}
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.title_left:	
				LinkUsActivity.this.finish();
				break;
			
			case R.id.call:
				CustomDialog.showHintDialog(mContext, true, "拨打电话",
						SHOW_TEL, getResources()
						.getString(R.string.cancel), getResources()
						.getString(R.string.call),
						new CustomDialogButtonClickListener() {

							@Override
							public void rightButtonOnClickListener(
									Dialog dialog) {
								dialog.dismiss();

								// ACTION_CALL places the call straight away instead of opening the
								// dialer, which on Android needs the CALL_PHONE permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ TEL));
								startActivity(intent);

							}

							@Override
							public void leftButtonOnClickListener(
									Dialog dialog) {
								dialog.dismiss();

							}
						});
				break;
			}
		}
	}
}
