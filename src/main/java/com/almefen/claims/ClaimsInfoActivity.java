/*
 * Shows the claims info screen by setting its layout after ParentActivity's own creation steps.
 */
package com.almefen.claims;

import android.os.Bundle;

import com.almefen.R;
import com.almefen.ui.ParentActivity;

public class ClaimsInfoActivity extends ParentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claims_info);
	}

}
