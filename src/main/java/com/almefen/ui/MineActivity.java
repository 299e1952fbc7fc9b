/*
 * Serves as the personal menu, with one row for each of seven pages. Every row tap starts its page
 * with a slide-in transition, while the title's left button closes this page. The "showDot" extra
 * from the opener controls the red dot on the orders row.
 */
package com.almefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almefen.R;
import com.almefen.favorable.MyFavorableActivity;
import com.almefen.mine.AddrActivity;
import com.almefen.mine.MycarQusongActivity;
import com.almefen.mine.PersonalCentreActivity;
import com.almefen.mycollect.MyCollectsActivity;
import com.almefen.myOrders.MyOtrdersActivity;

/**
 * 我的: 我的订单, 优惠券, 收藏, 地址, 个人中心, 取送车订单, 保养记录的入口.
 * Home 传入 showDot (有新的订单消息时为 true), 我的订单一行上显示红点.
 */
public class MineActivity extends ParentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.mine_orders).setOnClickListener(this);
		findViewById(R.id.mine_coupons).setOnClickListener(this);
		findViewById(R.id.mine_collects).setOnClickListener(this);
		findViewById(R.id.mine_addrs).setOnClickListener(this);
		findViewById(R.id.mine_personal).setOnClickListener(this);
		findViewById(R.id.mine_qusong).setOnClickListener(this);
		findViewById(R.id.mine_records).setOnClickListener(this);
		// Absent extra means no dot.
		boolean showDot = getIntent().getBooleanExtra("showDot", false);
		// GONE also frees the dot's space in the row.
		findViewById(R.id.mine_orders_dot).setVisibility(showDot ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared; each case only sets its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			// Returns so no activity is started.
			return;
		case R.id.mine_orders:
			intent.setClass(this, MyOtrdersActivity.class);
			// 我的订单的标签页红点 {UNBOOK, UNUSE, UNREVIEW}; 这里没有各页的消息, 都不显示
			intent.putExtra("dot", "{}");
			break;
		case R.id.mine_coupons:
			intent.setClass(this, MyFavorableActivity.class);
			break;
		case R.id.mine_collects:
			intent.setClass(this, MyCollectsActivity.class);
			break;
		case R.id.mine_addrs:
			intent.setClass(this, AddrActivity.class);
			break;
		case R.id.mine_personal:
			intent.setClass(this, PersonalCentreActivity.class);
			break;
		case R.id.mine_qusong:
			intent.setClass(this, MycarQusongActivity.class);
			break;
		case R.id.mine_records:
			intent.setClass(this, RecordListActivity.class);
			break;
		default:
			// Unknown ids start nothing.
			return;
		}
		startActivity(intent);
		// Applied to every page started from this menu.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
