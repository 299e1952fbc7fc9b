/*
 * Shows the on-site photos for one task. On creation it reads a task id from the launching intent
 * and sends a JSON body built from it to the "imageList4Swipe" request through QsNetUtil.
 * listener2 puts the returned IMAGES array in a grid, or shows a no-data hint instead. Tapping a
 * cell opens ShowImageDetailsActivity with every image URL and the tapped position. The loading
 * dialog is created in initView and shown and dismissed by the listener callbacks, so initView
 * must run before requestNet2.
 */
package com.almefen.myOrders;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianChangImageActivity extends ParentActivity implements View.OnClickListener {

	private Context mContext;
	private String mTaskId;
	private GridView gridView;
	private Dialog dialogLoading;
	/**
	 * Set only by listener2 on a successful reply and read by the grid click handler, which
	 * rebuilds the URL list from it on each tap.
	 */
	private JSONArray images;
	private LinearLayout no_data_hint_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xian_chang_activity);

		mContext = this;
		initView();
		requestNet2();
	}

	private void initView() {
		no_data_hint_layout = (LinearLayout) this
				.findViewById(R.id.ll_hint);
		
		// The dialog is only created here; listener2.onStart shows it, so it must exist before
		// requestNet2 runs.
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		findViewById(R.id.title_left).setOnClickListener(this);
		gridView = (GridView) this
				.findViewById(R.id.gallery1);
		if(getIntent() != null){
			 // If the intent has no "taskId" extra, this is null and the ID key is left out of the
			 // request body.
			 mTaskId = getIntent().getStringExtra("taskId");
		}else{
			 mTaskId = "";
		}

		// 点击查看大图
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<String> imageUrlHD = new ArrayList<String>();
				// Each element's "IMAGE" string is collected in array order; optString gives ""
				// when the key is missing. The grid position therefore indexes the same list, so
				// the viewer opens on the tapped image.
				for (int i = 0; i < images.length(); i++) {
					imageUrlHD.add(images.optJSONObject(i).optString("IMAGE"));
				}
				// The viewer is only launched when at least one URL was collected.
				if (imageUrlHD != null && imageUrlHD.size() != 0) {
					Intent intent = new Intent(mContext,
							ShowImageDetailsActivity.class);
					intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
					intent.putExtra("position", position);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}

			}
		});
	}
	
	
	/**
	 * Handles the image list reply: onStart shows the loading dialog, and onFailure and onFinish
	 * dismiss it. On success the dialog is dismissed before parsing.
	 */
	AbSoapListener listener2 = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			
			try {
				dialogLoading.dismiss();
				Log.d("++customerCarCheckWarned验车单++++", content);
				JSONObject returnInfo = new JSONObject(content);
				// A missing or non-numeric code defaults to 1, which matches neither branch, so
				// the views keep their layout state.
				int returnCode = returnInfo.optInt("code", 1);
				if (returnCode == 0) {
					JSONObject details = returnInfo.optJSONObject("details");
					if (details != null) {
						images = details.optJSONArray("IMAGES");
						// For example, "IMAGES": [] or no IMAGES key at all hides the grid and
						// shows the hint, just like a reply with no details object.
						if (images != null && images.length() != 0 ) {
							no_data_hint_layout.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new ImageAdapter(mContext, images));
						}else{
							no_data_hint_layout.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
						}
					}else{
						no_data_hint_layout.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					}
				}  else if (100 == returnCode) {// 未登录
					Intent intent = new Intent();
					dialogLoading.dismiss();
					intent.setClass(mContext, LoginActivity.class);
					AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			dialogLoading.dismiss();
		}

		@Override
		public void onStart() {
			dialogLoading.show();
		}

		@Override
		public void onFinish() {
			// Dismiss is called from several callbacks; dismissing a dialog that is not showing
			// has no effect.
			dialogLoading.dismiss();
		}

	};
	
	private void requestNet2() {
		QsNetUtil.requestDate(this, "imageList4Swipe", orderListInfoBody(),
				listener2);
	}
	
	/**
	 * Builds a body such as {"TYPE":"delivery","ID":"123"}; if JSONException is thrown, the empty
	 * string is sent.
	 */
	public String orderListInfoBody() {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("TYPE", "delivery");
			jsonObject.put("ID", mTaskId);
			str = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	

	@Override
	public void onClick(View v) {
		// Only the title's left button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
