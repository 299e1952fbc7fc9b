/*
 * Lists the items of one inspection category, taken from the static OrderMsg.jianCeItem that
 * JianCeActivity sets before starting this screen. The items are ordered by their "color" value,
 * descending, and then passed to JianCeDetailsAdapter.
 */
package com.almefen.myOrders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.almefen.R;
import com.almefen.ui.ParentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 车检详情
 * 
 * 
 */
public class JianCeDetailsActivity extends ParentActivity implements
		View.OnClickListener {

	private Context mContext;

	private ArrayList<JSONObject> dataList;

	private Intent intent;

	private ListView list;

	private JianCeDetailsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiance_details);
		mContext = this;

		initView();
	}

	private void initView() {
		dataList = new ArrayList<JSONObject>();
		findViewById(R.id.title_left).setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new JianCeDetailsAdapter(mContext);
		list.setAdapter(adapter);

		// Shares the list object rather than copying it, so sorting here also reorders the list
		// kept in JianCeActivity's typeItems.
		dataList = OrderMsg.jianCeItem;

		// optString gives "" for a missing color, so the ascending order is "", "red", "yellow",
		// and the reverse below shows yellow items first, then red, then items with no result.
		Collections.sort(dataList,new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject l, JSONObject r) {
				return l.optString("color").compareTo(r.optString("color"));
			}
		});

        //倒序排列
		Collections.reverse(dataList);
		adapter.setDatas(dataList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
