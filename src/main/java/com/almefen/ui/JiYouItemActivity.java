/*
 * Shows one oil package result passed in as a JSON string in the "body" extra. It prints the total
 * oil quantity and the number of package kinds, then hands the whole object and each entry of its
 * "COMBO" array to JiYouItemAdapter. The back button in the title bar closes the screen.
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiYouItemActivity extends Activity {
	private Intent intent;
	private Context mContext; 
	
	private LinearLayout title_left;
	private JiYouItemAdapter adapter;
	private String body;
	private JSONObject bodyData;
	private ArrayList<JSONObject> datas;
	
	//---------- 组件 ---------
	private TextView tv_count;
	private TextView tv_type_count;
	private ListView lv_parts;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiyou_item);
		mContext = this;
		intent = getIntent();
		if (intent != null) {
			body = intent.getStringExtra("body");
		}
		
		// Widgets and the adapter must exist before initData, because initData writes to the text
		// views and the adapter.
		initWidget();
		bindListener();
		initData();
	}
	
	private void initWidget() {
		this.title_left = (LinearLayout)findViewById(R.id.title_left);		
		tv_count = (TextView)findViewById(R.id.tv_count);
		tv_type_count = (TextView)findViewById(R.id.tv_type_count);
		lv_parts = (ListView) findViewById(R.id.lv_parts);
		adapter = new JiYouItemAdapter(mContext);
		lv_parts.setAdapter(adapter);
	}

	private void bindListener() {
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		title_left.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * If body is not valid JSON, the JSONException is caught and printed before setItemTop runs,
	 * so the list stays empty.
	 */
	private void initData() {
		try {
			datas = new ArrayList<JSONObject>();
			JSONObject returnInfo = new JSONObject(body);
			// The adapter keeps the whole object because every row reads shared fields such as
			// brand, model and oil type from it.
			adapter.setJsonObject(returnInfo);
			if (returnInfo!=null)
				tv_count.setText("机油总量"+returnInfo.optString("UNIT_COUNT")+"升");
			JSONArray combo = returnInfo.optJSONArray("COMBO");
			// A missing or empty COMBO array leaves the type-count text unset, and an empty list
			// still reaches the adapter.
			if (combo!=null&&combo.length()!=0) {
				for (int i = 0; i < combo.length(); i++) {
					datas.add(combo.optJSONObject(i));
				}
				tv_type_count.setText("包装种类"+ combo.length()+"种");
			}
			adapter.setItemTop(datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	class MyOnClickListener implements View.OnClickListener {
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

}
