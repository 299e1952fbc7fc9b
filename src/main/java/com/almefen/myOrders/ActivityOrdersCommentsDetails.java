/*
 * Shows the review left on one order task: a star rating, the review text and a grid of photos
 * that opens a full-screen viewer. onCreate reads the task id from the launching intent and the
 * customer id and token from DataConfig, builds the views, then sends one SOAP request. The screen
 * is first filled from an empty list. initData runs again once the reply has added entries to
 * details, and only the first entry is ever read. The shared loading dialog is shown when the call
 * starts and dismissed on success, failure or finish.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.myOrders.widget.MyGridView;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrdersCommentsDetails extends Activity {

	private ImageView title_left;
	private MyGridView gv_addImage;
	private Dialog loading;
	private Context mContext;
	private TextView tv_content;
	private RatingBar rb_construction_quality;

	private String cust_id;
	private String token;
	private String sid;
	private DataConfig dataConfig;

	private Intent intent;

	private ArrayList<JSONObject> details;// 评价详情集合

	private OrdersCommentsDetailGridViewAdapter adapter;

	/**
	 * Rebuilt on each initData call and handed to both the adapter and the image viewer, so the
	 * grid and the viewer use the same order of paths.
	 */
	private ArrayList<String> pathStringList;// 点击大图时的图片路径集合

	private AbSoapUtil mAbSoapUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orders_comments_details);
		mContext = this;
		if (intent == null) {
			intent = getIntent();
		}
		sid = intent.getStringExtra("SID");
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
		initWidget();
		bindListener();
		// At this point details is still empty, so the adapter is bound to an empty path list and
		// the grid exists before the reply arrives.
		initData();
		getTaskReviewList("getTaskReviewList", requestBody());
	}

	private void bindListener() {
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		title_left.setOnClickListener(myOnClickListener);
		
	}

	private void initData() {
		adapter = new OrdersCommentsDetailGridViewAdapter(mContext);
		gv_addImage.setAdapter(adapter);

		pathStringList = new ArrayList<String>();
		// Only the first review is read. A missing RV_POINT gives a zero rating, and an absent IMG
		// array leaves the grid empty.
		if (details != null && details.size() > 0) {
			JSONObject object = details.get(0);
			rb_construction_quality.setRating((float)object.optDouble("RV_POINT", 0));
			tv_content.setText(object.optString("RV_CONTENT"));
			JSONArray jsonArray = object.optJSONArray("IMG");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					pathStringList.add(jsonArray.optJSONObject(i).optString("PATH"));
				}
			}
		}
		adapter.setData(pathStringList);
	}

	private void initWidget() {
		details = new ArrayList<JSONObject>();
		loading = DialogUtil.showLoadingDialog(mContext);
		gv_addImage = (MyGridView) findViewById(R.id.gv_addImage);
		title_left = (ImageView) findViewById(R.id.title_left);
		tv_content = (TextView) findViewById(R.id.tv_content);
		rb_construction_quality = (RatingBar) findViewById(R.id.rb_construction_quality);

		gv_addImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The viewer gets the whole path list plus the tapped index, so it can open at
				// that photo and page through the rest.
				if (null != pathStringList && pathStringList.size() != 0) {
					Intent intent = new Intent(mContext, ShowImageDetailsActivity.class);
					intent.putStringArrayListExtra("imageUrlHD", pathStringList);
					intent.putExtra("position", arg2);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
	}

	/**
	 * If building the JSON throws, an empty string is returned, and the caller sends whatever
	 * comes back.
	 */
	private String requestBody() {
		String requestBody = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TOKEN", token);
			jsonObject.put("TASK_ID", sid);
			requestBody = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * arg0 names the server-side operation and arg1 carries the JSON body; both go to the single
	 * SOAP method "call" at Constants.URL.
	 */
	private void getTaskReviewList(String arg0, String arg1) {
		// 实例化参数对象
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);

		mAbSoapUtil.setDotNet(false);
		// 调用WebService
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnInfo = new JSONObject(content);
					// A reply with no code field defaults to 1 and falls into the generic error
					// branch. Code 0 means success, and 100 sends the user to log in again.
					int returnCode = returnInfo.optInt("code", 1);
					if (returnCode == 0) {
						JSONArray jsonArray = returnInfo.optJSONArray("details");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								details.add(jsonArray.optJSONObject(i));
							}
							initData();
						}
					} else if (returnCode == 100) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
						((Activity) mContext).overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					} else {
						// The toast shows the reply's CUST_ID text if present, otherwise a fixed
						// failure message; duration 0 is the short length.
						Toast.makeText(mContext, returnInfo.optString("CUST_ID", "获取数据失败"), 0).show();
					}
					// This is skipped when parsing throws. onFinish also dismisses the dialog, so
					// on success it is dismissed twice.
					loading.dismiss();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
			}

			@Override
			public void onStart() {
				loading.show();
			}

			@Override
			public void onFinish() {
				loading.dismiss();
			}
		});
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
