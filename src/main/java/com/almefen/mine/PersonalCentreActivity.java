/*
 * Shows the stored customer name and customer id from DataConfig, re-read on every resume so a
 * name saved in ModifyPersonalInfo appears on return. Tapping the name row opens
 * ModifyPersonalInfo, and the back control finishes with a slide animation.
 */
package com.almefen.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DataConfig;

public class PersonalCentreActivity extends ParentActivity implements View.OnClickListener {
	private Context mContext;
	private DataConfig dConfig;
	private TextView user_name;
	private TextView phone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_centre);
		initView();
		
	}
	
	private void initView() {
		mContext = this;
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name_tv) ;
		phone_number = (TextView) findViewById(R.id.phone_number_tv) ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		dConfig = new DataConfig(mContext);
		// Both values must be non-null. If either is null, neither field is updated.
		if (dConfig.getCustId() != null && dConfig.getCustName() != null) {
			// The customer id is what fills the phone number field.
			phone_number.setText(dConfig.getCustId());
			user_name.setText(dConfig.getCustName());
		}
	}
	
	@Override
	public void onClick(View v) {
		// A new Intent is created on every click, but only the rl_name case uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			break;
		case R.id.rl_name :
			intent.setClass(mContext, ModifyPersonalInfo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);								
			break;
			
		default:
			break;
		}
		
	}
}
