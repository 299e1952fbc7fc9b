/*
 * Shows an info menu whose rows each open WebViewTaibaoInfo, with a "flags" extra from "1" to "5"
 * choosing the page; the back row finishes the activity. Views are injected by RoboGuice, and
 * before every page launch the shared Constants.showDialog flag is set to false.
 */
package com.almefen.taibao;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.almefen.R;
import com.almefen.util.Constants;
import com.almefen.util.ScreenManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 介绍太保卡界面
 */
public class TaiBaoYangActivity extends RoboActivity implements View.OnClickListener{
	private Context mContext;
	@InjectView(R.id.title_left)
	LinearLayout title_left;
	@InjectView(R.id.whats_taibao_ll)
	LinearLayout whats_taibao_ll;//什么样的人适合拥有太保卡
	@InjectView(R.id.taibao_strength_ll)
	LinearLayout taibao_strength_ll;//太保卡的优势
	@InjectView(R.id.use_process_ll)
	LinearLayout use_process_ll;//太保卡的启用流程
	@InjectView(R.id.how_to_be_taibao_ll)
	LinearLayout how_to_be_taibao_ll;//如何成为太保
	@InjectView(R.id.how_to_be_taibao1_ll)
	LinearLayout how_to_be_taibao1_ll;//常见问题
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		// getActionBar needs API 11, which is why the method carries the NewApi and HONEYCOMB
		// annotations.
		getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tai_bao_yang);
		
		initView();
	}

	private void initView() {
		mContext = TaiBaoYangActivity.this;
		// Adds this activity to ScreenManager's activity stack.
		ScreenManager.getScreenManager().pushActivity(this);

		title_left.setOnClickListener(this);
		whats_taibao_ll.setOnClickListener(this);
		taibao_strength_ll.setOnClickListener(this);
		use_process_ll.setOnClickListener(this);
		how_to_be_taibao_ll.setOnClickListener(this);
		how_to_be_taibao1_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, but it is only started in the page-opening cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.whats_taibao_ll:
			//设置不能显示Dialog
			Constants.showDialog = false;
			intent.putExtra("flags", "1");
			intent.setClass(mContext, WebViewTaibaoInfo.class);
			startActivity(intent);
			break;
		case R.id.how_to_be_taibao1_ll:
			//设置不能显示Dialog
			Constants.showDialog = false;
			intent.setClass(mContext, WebViewTaibaoInfo.class);
			intent.putExtra("flags", "5");
			startActivity(intent);
			break;
		case R.id.taibao_strength_ll:
			//设置不能显示Dialog
			Constants.showDialog = false;
			intent.setClass(mContext, WebViewTaibaoInfo.class);
			intent.putExtra("flags", "2");
			startActivity(intent);
			break;
		case R.id.use_process_ll:
			//设置不能显示Dialog
			Constants.showDialog = false;
			intent.setClass(mContext, WebViewTaibaoInfo.class);
			intent.putExtra("flags", "3");
			startActivity(intent);
			break;
		case R.id.how_to_be_taibao_ll:
			//设置不能显示Dialog
			Constants.showDialog = false;
			intent.setClass(mContext, WebViewTaibaoInfo.class);
			intent.putExtra("flags", "4");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
