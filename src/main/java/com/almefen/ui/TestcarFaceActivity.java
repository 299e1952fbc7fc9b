/*
 * Loads one vehicle inspection sheet for the task id passed in the intent and fills the screen
 * from the reply. onCreate binds the views, then requestNet2 sends "customerCarCheckWarned", and
 * listener2 handles the answer. The reply is read twice: Gson gives the signature image, and
 * JSONObject gives the check photos and the ITEM_WARNED list that holds mileage and fuel. Rows
 * with no data are hidden along with their divider lines. Tapping a photo opens
 * ShowImageDetailsActivity with every photo path. A code of 100 sends the user to LoginActivity.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.myOrders.ImageAdapter;
import com.almefen.myOrders.OrderMsg;
import com.almefen.myOrders.widget.MyGridView;
import com.almefen.net.QsNetUtil;
import com.almefen.net.responseBean.ResponseTestcarFace;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestcarFaceActivity extends ParentActivity implements View.OnClickListener {

	private MyGridView g;
	private TextView tv_chepaihao;
	private TextView tv_guwen;	//维修顾问
	private TextView tv_chezhu;	//车主
	private ProgressBar progress_mile;
	private TextView mile_tv;
	private TextView oil_tv;
	private TextView tv_time;
	private ImageView sign_img;	//验车单上车主签名
	/**
	 * Task id from the "taskId" extra; it is the only input to the request body.
	 */
	private String mTaskId;
	/**
	 * Adviser name from the "guwen" extra, shown as is; it is not taken from the server reply.
	 */
	private String guWen;
	private Dialog dialogLoading;
	private View gv_line;	//图片下面的线
	private View mile_line;	//公里数下面的线
	private View oil_line;	//油量下面的线
	private LinearLayout ll_gl;
	private LinearLayout ll_oil;
	private LinearLayout ll_time;
	private View time_line;
	private LinearLayout ll_guwen;
	private LinearLayout ll_chepai;
	private LinearLayout ll_qianzi;
	private View line_guwen;	//维修顾问后面的线
	private View line_chepai;	//验车单上车牌号后面的线
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testcar_face);
		initView();
		requestNet2();
	}

	/** 初始化控件 */
	private void initView() {
		dialogLoading = DialogUtil.showLoadingDialog(TestcarFaceActivity.this);
		findViewById(R.id.title_left).setOnClickListener(this);
		progress_mile = (ProgressBar) findViewById(R.id.progress_bar_mile);
		mile_tv = (TextView) findViewById(R.id.mile_tv);
		oil_tv = (TextView) findViewById(R.id.oil_tv);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_guwen = (TextView) findViewById(R.id.tv_guwen);
		tv_chezhu = (TextView) findViewById(R.id.tv_chezhu);
		tv_chepaihao = (TextView) findViewById(R.id.tv_chepaihao);
		sign_img = (ImageView) findViewById(R.id.sign_img);
		
		g = (MyGridView) findViewById(R.id.gallery1);
		gv_line = findViewById(R.id.gv_line);
		mile_line = findViewById(R.id.mile_line);
		oil_line = findViewById(R.id.oil_line);
		ll_gl = (LinearLayout) findViewById(R.id.ll_gl);
		ll_oil = (LinearLayout) findViewById(R.id.ll_oil);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		time_line =  findViewById(R.id.time_line);
		ll_guwen = (LinearLayout) findViewById(R.id.ll_guwen);
		ll_chepai = (LinearLayout) findViewById(R.id.ll_chepai);
		ll_qianzi = (LinearLayout) findViewById(R.id.ll_qianzi);
		line_guwen = findViewById(R.id.line_guwen);
		line_chepai = findViewById(R.id.line_chepai);
		
		if (getIntent() != null) {
			mTaskId = getIntent().getStringExtra("taskId");
			guWen = getIntent().getStringExtra("guwen");
		}else {
			mTaskId = "";
		}
	}
	
	/** 验车单信息详情 */
	private void requestNet2() {
		// The body is built from mTaskId, and listener2 receives the result asynchronously.
		QsNetUtil.requestDate(this, "customerCarCheckWarned", QsNetUtil.orderEmpListInfoBody(this, mTaskId), listener2);
	}
	
	AbSoapListener listener2 = new AbSoapListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
			dialogLoading.dismiss();
			Log.d("++customerCarCheckWarned验车单++++", content);
			Gson gson = new Gson();
			// This Gson object is used only for SIGN_IMAGE below; the other fields come from the
			// JSONObject parse.
			ResponseTestcarFace faceInfo = gson.fromJson(content, ResponseTestcarFace.class);
			ResponseTestcarFace.ITEM_WARNED details = faceInfo.getDetails();
			
			JSONObject detailJsobj;
			try {
				detailJsobj = new JSONObject(content);
				if (detailJsobj.getInt("code") == 0) {
					// Declared final so the photo click listener below can read the same array.
					final JSONArray images = detailJsobj.getJSONObject("details").getJSONArray("CHECK_IMAGES");
					
					JSONArray jsonArray = detailJsobj.getJSONObject("details").getJSONArray("ITEM_WARNED");
					String mile = "";
					String oilMass = "";
					// Items with no ITEM_NAME are skipped, and a later item with the same name
					// overwrites an earlier one. optString gives "0" when ITEM_STATE is absent, so
					// a mileage item without a state shows "0km", while no mileage item at all
					// leaves mile empty and hides the row.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsobj = jsonArray.optJSONObject(i);
						if (!jsobj.has("ITEM_NAME") || StringUtils.isEmpty(jsobj.optString("ITEM_NAME", ""))) {
							continue;
						}
						if ("公里数".equals(jsobj.optString("ITEM_NAME"))) {
							mile = jsobj.optString("ITEM_STATE","0");
						}
						if ("油量".equals(jsobj.optString("ITEM_NAME"))) {
							oilMass = jsobj.optString("ITEM_STATE","0");
						}
					}
					//公里数
					if (TextUtils.isEmpty(mile)) {
						mile_tv.setText("0km");
						ll_gl.setVisibility(View.GONE);
						mile_line.setVisibility(View.GONE);
					}else {
						mile_tv.setText(mile + "km");
						ll_gl.setVisibility(View.VISIBLE);
						mile_line.setVisibility(View.VISIBLE);
					}
					//油量
					oil_tv.setText(oilMass);
					if (TextUtils.isEmpty(oilMass)) {
						progress_mile.setProgress(0);
						ll_oil.setVisibility(View.GONE);
						oil_line.setVisibility(View.GONE);
					}else {
						// Fuel is expected as a percentage, for example "65%" gives progress 65;
						// a decimal is truncated and other text gives progress 0.
						int oilProgress = 0;
						try {
							oilProgress = (int) Double.parseDouble(oilMass.replace("%", ""));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						progress_mile.setProgress(oilProgress);
						ll_oil.setVisibility(View.VISIBLE);
						oil_line.setVisibility(View.VISIBLE);
					}
					//维修顾问和车牌号等
					ll_guwen.setVisibility(View.VISIBLE);
					ll_chepai.setVisibility(View.VISIBLE);
					ll_qianzi.setVisibility(View.VISIBLE);
					line_guwen.setVisibility(View.VISIBLE);
					line_chepai.setVisibility(View.VISIBLE);
					
					tv_guwen.setText(guWen);
					
					// The plate comes from the static OrderMsg.car_id, not from this reply.
					tv_chepaihao.setText(OrderMsg.car_id);
					if (TextUtils.isEmpty(details.getSIGN_IMAGE())) {
						sign_img.setVisibility(View.GONE);
					}else {
						ImageLoader.getInstance().displayImage(details.getSIGN_IMAGE(), sign_img);
						sign_img.setVisibility(View.VISIBLE);
					}
					
					// No photos hides both the grid and its line; otherwise the adapter gets the
					// raw JSON array.
					if (images == null || images.length() == 0) {	//图片
						g.setVisibility(View.GONE);
						gv_line.setVisibility(View.GONE);
					}else {
						g.setVisibility(View.VISIBLE);
						gv_line.setVisibility(View.VISIBLE);
						g.setAdapter(new ImageAdapter(TestcarFaceActivity.this,images));
						g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								// The list is rebuilt on each tap; entries without PATH add an
								// empty string, so the list index still matches the tapped grid
								// position.
								ArrayList<String> imageUrlHD = new ArrayList<String>();
								for (int i = 0; i < images.length(); i++) {
									imageUrlHD.add(images.optJSONObject(i).optString("PATH", ""));
								}
								if (imageUrlHD == null || imageUrlHD.size() == 0) {
									return;
								}
								Intent intent = new Intent(TestcarFaceActivity.this,
										ShowImageDetailsActivity.class);
								intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
								intent.putExtra("position", arg2);
								startActivity(intent); 
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}
						});
					}
				}else if (100 == detailJsobj.getInt("code")) {
					Intent intent=new Intent();
					dialogLoading.dismiss();
					intent.setClass(TestcarFaceActivity.this, LoginActivity.class);
					AbToastUtil.showToast(TestcarFaceActivity.this, "令牌失效，请重新登录");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		@Override
		public void onStart() {
			dialogLoading.show();
		}
		@Override
		public void onFinish() {
			// Dismissed here as well as in onSuccess and onFailure, so the dialog closes on every
			// path.
			dialogLoading.dismiss();
		}
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}
	};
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
