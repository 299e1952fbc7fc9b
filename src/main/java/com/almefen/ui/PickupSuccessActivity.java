/*
 * Shows the pickup address, phone and business hours after a home-delivery apply succeeds, using a
 * details object that the caller put into the launching Intent under DETAIL_WILL_SHOW. onCreate
 * binds the views first and only then fills them, because initData writes to the fields that
 * initview sets.
 */
package com.almefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.net.responseBean.Response_appOrderWithHomeDeliveryApply;

/** 提交成功页面
 *<p>Title:PickupSuccessActivity 
 */
public class PickupSuccessActivity extends ParentActivity implements View.OnClickListener {

	private TextView loc;
	private TextView phone;
	private TextView time;
	private Response_appOrderWithHomeDeliveryApply.details details;
	/**
	 * The starting activity stores the details object under this key, and onCreate casts what it
	 * reads back to Response_appOrderWithHomeDeliveryApply.details.
	 */
	public static final String DETAIL_WILL_SHOW="DETAIL_WILL_SHOW";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup_success);
		initview();
		
		details = (Response_appOrderWithHomeDeliveryApply.details) getIntent().getSerializableExtra(DETAIL_WILL_SHOW);
		initData(details);
	}
	
	private void initData(Response_appOrderWithHomeDeliveryApply.details details) {
		loc.setText(""+details.getADDR());
		phone.setText("电话 "+details.getTEL());
		time.setText("营业时间 "+details.getSRV_TIME());
		
	}

	private void initview() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.home_page).setOnClickListener(this);
		//地址控制
		loc = (TextView) findViewById(R.id.loc);
		//时间控制
		time = (TextView) findViewById(R.id.time);
		//电话控制
		phone = (TextView) findViewById(R.id.phone);
		
		findViewById(R.id.timel).setOnClickListener(this);
		findViewById(R.id.phonel).setOnClickListener(this);
		findViewById(R.id.locl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 点击事件
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.home_page:
			// Opens the home screen on top of this page, which stays in the back stack because no
			// finish is called here.
			it.setClass(PickupSuccessActivity.this, HomeActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	
}
