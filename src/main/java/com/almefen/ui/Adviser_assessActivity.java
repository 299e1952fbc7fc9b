/*
 * Shows the adviser review layout and, on creation, sends one "orderEmpReview" request whose body
 * QsNetUtil builds, logging the success response and ignoring failures.
 */
package com.almefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.almefen.R;
import com.almefen.net.QsNetUtil;

/**
 * 顾问评价界面
 */
public class Adviser_assessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adviser_assess);
		
		requestNet2();
	}

	private void requestNet2() {
		String body = QsNetUtil.orderEmpReview(this, "", false, "hehehe");

		QsNetUtil.requestDate(this, "orderEmpReview", body, listener2);

	}

	AbSoapListener listener2 = new AbSoapListener() {

		public void onSuccess(int statusCode, final String content) {
			// The log tag is OrderPickupDetailsActivity's simple name, not this class's name.
			Log.e(OrderPickupDetailsActivity.class.getSimpleName(), content
					+ "");

		}

		public void onFailure(int statusCode, String content, Throwable error) {
		}
	};

}
