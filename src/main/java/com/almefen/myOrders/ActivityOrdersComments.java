/*
 * Lets the user rate an order on three server-defined items, write a review, attach photos and
 * submit it over SOAP. onCreate requests the item names, weights and ids; each star change
 * recomputes a weighted total shown in rb_comment_count. The photo grid shows pathStringList,
 * whose last entry is always the PATH marker that acts as the add tile; camera, multi-pick and
 * delete screens return through onActivityResult, which rebuilds the list around that marker. The
 * publish button opens a confirm dialog, and only confirming sends the JSON from
 * requestCommentsBody through uploadingComments. A successful upload then hands the photos to
 * CommonImageUpload and finishes the activity.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.myOrders.widget.MyGridView;
import com.almefen.ui.MyApplication;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *************************************** 
 * application name：订单评论
 * @category 订单模块
 ***************************************
 */
public class ActivityOrdersComments extends Activity {
	private String taskId; // 任务ID
	private Intent intent;
	private Context mContext;
	private InputMethodManager manager; // 软键盘管理器
	/**
	 * Order id read from the "SID" extra and sent back as "sid" in the submitted review.
	 */
	private String sid;
	private RatingBar rb_construction_quality; // 施工
	private RatingBar rb_store_service; // 服务
	private RatingBar rb_store_environment; // 环境
	private TextView tv_construction_quality; // 施工
	private TextView tv_store_service; // 服务
	private TextView tv_store_environment; // 环境
	/**
	 * Weights come from each item's RATE field and multiply that item's stars in setRatingChange;
	 * they stay 0 until the item response arrives, so the total stays 0 before then.
	 */
	private float construction_quality_rate; // 施工加权
	private float store_service_rate; // 服务加权
	private float store_environment_rate; // 环境加权
	private ImageView title_left;
	private Button tv_publish_comments; // 发表评论
	private EditText et_comments_content; // 评论内容
	private RatingBar rb_comment_count;
	/**
	 * Marker entry compared by equals to tell the add tile from a photo; every list rebuild
	 * removes it and appends it again so it stays last.
	 */
	private final String PATH = "drawable://2130837512"; // 添加图片占位项
	/**
	 * The three request codes are matched against requestCode in onActivityResult to route each
	 * returned result.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 100; // 拍照
	private final int CHOOSE_IMAGE_REQUEST_CODE = 200; // 从相册选择
	private final int DELETE_IMAGE_REQUEST_CODE = 300;
	/**
	 * File URI the camera is asked to write to; it is also the fallback path when the camera
	 * result carries no usable URI.
	 */
	private Uri mImageCaptureUri;
	private OrdersCommentsDetailGridViewAdapter adapter;
	private AbSoapUtil mAbSoapUtil;
	private Dialog loading;
	private MyGridView gv_addImage;
	private ArrayList<String> pathStringList;
	
	/**
	 * Item ids from the server's SID field, used as the keys of the item, rate and value maps in
	 * the submitted body.
	 */
	private int construction_quality_sid;// 施工ID
	private int store_service_sid;// 服务ID
	private int store_environment_sid;// 环境ID
	
	
	private String construction_quality_item_name;
	private String store_service_item_name;
	private String store_environment_item_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orders_comments);
		mContext = this;
		// Restores the camera target so a result arriving after the activity was recreated can
		// still find the photo.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		intent = getIntent();
		if (intent != null) {
			sid = intent.getStringExtra("SID");
			taskId = intent.getStringExtra("taskId");
		}
		// 初使化soap
		if(mAbSoapUtil==null){
			mAbSoapUtil= AbSoapUtil.getInstance(mContext);
		}
		// The response handler writes to the item TextViews, which initWidget assigns on the next
		// line.
		getReviewItem("getReviewItem", requestBody());
		initWidget();
		bindListener();
		initData();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	/**
	 * 功能：点击空白区域隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the keyboard on every touch anywhere, then still passes the event on so taps work
		// as usual.
		if (getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 功能：事件监听
	 */
	private void bindListener() {
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		title_left.setOnClickListener(myOnClickListener);
		tv_publish_comments.setOnClickListener(myOnClickListener);
		
		MyOnRatingBarChangeListener barChangeListener = new MyOnRatingBarChangeListener();
		rb_construction_quality.setOnRatingBarChangeListener(barChangeListener);
		rb_store_service.setOnRatingBarChangeListener(barChangeListener);
		rb_store_environment.setOnRatingBarChangeListener(barChangeListener);
	}

	/**
	 * The list starts with only the marker, so the grid first shows a single add tile.
	 */
	private void initData() {
		adapter = new OrdersCommentsDetailGridViewAdapter(mContext);
		gv_addImage.setAdapter(adapter);
		pathStringList = new ArrayList<String>();
		pathStringList.add(PATH);
		adapter.setData(pathStringList);

	}

	/**
	 * 控件初始化、定义、布局
	 */
	private void initWidget() {
		// The loading dialog is created here but is shown only when the upload starts.
		loading = DialogUtil.showLoadingDialog(mContext);
		gv_addImage = (MyGridView) findViewById(R.id.gv_addImage);
		title_left = (ImageView) findViewById(R.id.title_left);
		et_comments_content = (EditText) findViewById(R.id.et_comments_content);
		tv_construction_quality = (TextView) findViewById(R.id.tv_construction_quality);
		tv_store_service = (TextView) findViewById(R.id.tv_store_service);
		tv_store_environment = (TextView) findViewById(R.id.tv_store_environment);
		tv_publish_comments = (Button) findViewById(R.id.tv_publish_comments);
		rb_construction_quality = (RatingBar) findViewById(R.id.rb_construction_quality);
		rb_store_service = (RatingBar) findViewById(R.id.rb_store_service);
		rb_store_environment = (RatingBar) findViewById(R.id.rb_store_environment);
		// 总评分
		rb_comment_count = (RatingBar) findViewById(R.id.rb_comment_count);
		
		gv_addImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Grid items are path strings, so the tapped item is compared with the marker to
				// choose between adding and deleting.
				String pathString = ((String) arg0.getAdapter().getItem(arg2));
				if (PATH.equals(pathString)) {
					DialogUtil.showUserPhotoDialog(mContext, new BackCall() {
						@Override
						public void deal(int whichButton, Object... obj) {
							switch (whichButton) {
							case R.id.dialog_user_photo:
								((Dialog) obj[0]).dismiss();
								String status = Environment
										.getExternalStorageState();
								// The camera is offered only when external storage is mounted,
								// since the photo is written as a file under saveImagesFilePath.
								if (status.equals(Environment.MEDIA_MOUNTED)) {
									takePhoto();
								} else {
									Toast.makeText(mContext, "请检查手机是否有SD卡",
											Toast.LENGTH_LONG).show();
								}
								break;
							case R.id.dialog_user_Album:
								((Dialog) obj[0]).dismiss();
								pickImage();
								break;
							default:
								break;
							}
						}
					}, null);
				} else {
					// Any photo tile opens the delete screen with the whole list, marker included;
					// its result replaces the list.
					Intent intent = new Intent(mContext, CommentDeleteImageActivity.class);
					intent.putStringArrayListExtra("imagePath", pathStringList);
					startActivityForResult(intent, DELETE_IMAGE_REQUEST_CODE);
				}
			}
		});
		et_comments_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking the gesture so the multi-line text can
				// scroll; returning false leaves normal editing to the EditText.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	/**
	 * Sends an empty JSON object "{}" as the request argument.
	 */
	private String requestBody() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject.toString();
	}
	/**
	 * 获取评价项目
	 **/
	private void getReviewItem(String arg0, String arg1) {
		Log.e("portName+++", arg0 + "-----" + arg1);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		// 发送请求
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE,
				"call", params, new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// A reply without "code" counts as failure through the default of 1.
							int returnCode = returnInfo.optInt("code", 1);// 0：成功1：失败
							if (0 == returnCode) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								// A missing or empty details array leaves names empty and weights
								// at 0, so the total stays 0.
								if (jsonArray != null
										&& jsonArray.length() != 0) {
									// 施工
									construction_quality_item_name = jsonArray
											.optJSONObject(0).optString(
													"ITEM_NAME", "");
									tv_construction_quality
											.setText(construction_quality_item_name);
									construction_quality_rate = Float
											.parseFloat(jsonArray
													.optJSONObject(0)
													.optString("RATE", "0"));
									construction_quality_sid = jsonArray
											.optJSONObject(0).optInt("SID", 0);
									// 服务
									store_service_item_name = jsonArray
											.optJSONObject(1).optString(
													"ITEM_NAME", "");
									tv_store_service
											.setText(store_service_item_name);
									store_service_rate = Float
											.parseFloat(jsonArray
													.optJSONObject(1)
													.optString("RATE", "0"));
									store_service_sid = jsonArray
											.optJSONObject(1).optInt("SID", 0);
									// 环境
									store_environment_item_name = jsonArray
											.optJSONObject(2).optString(
													"ITEM_NAME", "");
									tv_store_environment
											.setText(store_environment_item_name);
									store_environment_rate = Float
											.parseFloat(jsonArray
													.optJSONObject(2)
													.optString("RATE", "0"));
									store_environment_sid = jsonArray
											.optJSONObject(2).optInt("SID", 0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Start, finish and failure are ignored here, so a failed request just leaves
					// the defaults in place.
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

				});
	}

	/** 拍照 */
	private void takePhoto() {
		// The timestamp names the file, e.g. IMG_20240101_120000.jpg; two shots in the same second
		// would share a name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		mImageCaptureUri = Uri.fromFile(new File(
				MyApplication.saveImagesFilePath, "IMG_" + timeStamp + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);
		// EXTRA_OUTPUT tells the camera app to write the full image to mImageCaptureUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}

	/** 从相册选择图片 */
	private void pickImage() {
		Intent intent2 = new Intent("almefen.ACTION_MULTIPLE_PICK");
		// Passes the count of real photos, excluding the marker; for [a, b, PATH] this is 2.
		intent2.putExtra("pathSize", pathStringList.size()-1);
		startActivityForResult(intent2, CHOOSE_IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results change the list, so a cancelled pick, shot or delete leaves it as
		// it was.
		if (requestCode == CHOOSE_IMAGE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// 图片路径
			String[] all_path = data.getStringArrayExtra("all_path");
			// Removes the add entry by value before appending, so new paths come after the
			// existing photos and the add entry goes back at the end.
			pathStringList.remove(PATH);
			for (String string : all_path) {
				String filePathString = "file://"+string;
				pathStringList.add(filePathString);
			}
			pathStringList.add(PATH);
			adapter.setData(pathStringList);
		} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// 拍照的照片路径
			String filePath = null;

			// When EXTRA_OUTPUT is set, the camera may return no Intent, so the URI chosen in
			// takePhoto is used. mImageCaptureUri is set by takePhoto and kept in the saved
			// instance state, so it survives a recreation while the camera runs.
			if (data == null) {
				filePath = mImageCaptureUri.toString();
			} else {
				Uri uri = data.getData();
				if (uri != null) {
					Cursor c = mContext.getContentResolver().query(uri,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					if (c != null && c.moveToFirst()) {
						filePath = c.getString(0);
					}
				}

				// Falls back to the chosen output URI when the query gave nothing.
				if (TextUtils.isEmpty(filePath)) {
					filePath = mImageCaptureUri.toString();
				}
			}
			// Same order as the album branch: drop the marker, add the new photo, put the marker
			// back last.
			pathStringList.remove(PATH);
			pathStringList.add(filePath);
			pathStringList.add(PATH);
			adapter.setData(pathStringList);
		}else if (requestCode == DELETE_IMAGE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// The list is then replaced by the one returned from the delete screen, the marker is
			// appended, and the adapter is handed the new list.
			pathStringList.clear();
			pathStringList = data.getStringArrayListExtra("currentPath");
			pathStringList.add(PATH);
			adapter.setData(pathStringList);
		}
	}

	/**
	 * 功能：Dialog对话框
	 */
	public void showCustomDialog() {
		// Confirming submits the review; cancelling re-enables the publish button that the click
		// handler disabled.
		CustomDialog.showHintDialog(mContext, false, "确认评价订单", "评价之后将无法再评",
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.confirm),
				new CustomDialogButtonClickListener() {

					@Override
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						// The body is built at confirm time, so it holds the stars and text as
						// they are at that moment.
						uploadingComments("addPduReview", requestCommentsBody());
					}

					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						tv_publish_comments.setEnabled(true);
					}
				});
	}

	/**
	 * 功能：事件监听类
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left:
					finish();
					break;
				case R.id.tv_publish_comments: // 发表评论点击弹出dilaog，进行提交评论,判断是否填写了评论。
					// Disabled at once so that repeated taps cannot open several confirm dialogs.
					// It is re-enabled when the text is empty, when the confirm dialog is
					// cancelled, and in the upload's onFinish and onFailure.
					tv_publish_comments.setEnabled(false);
					if (TextUtils.isEmpty(et_comments_content.getText())) {
						tv_publish_comments.setEnabled(true);
						Toast.makeText(mContext, getResources()
								.getString(R.string.comments_content),
								Toast.LENGTH_SHORT).show();
					} else {
						showCustomDialog();
					}
					break;
			}
		}
	}
	/**
	 * 功能：评论最后评分监听事件类
	 */
	class MyOnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			// All three item bars trigger the same recalculation; the total bar has no listener,
			// so setting it does not loop back here.
			switch (ratingBar.getId()) {
			case R.id.rb_construction_quality: // 施工
				setRatingChange();
				break;
			case R.id.rb_store_service: // 服务
				setRatingChange();
				break;
			case R.id.rb_store_environment: // 环境
				setRatingChange();
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * 
	 * 功能：动态计算总评分
	 */
	private void setRatingChange() {
			// Weighted sum of the three star counts; for stars 4, 5, 3 with weights 0.4, 0.3, 0.3
			// the total is 1.6 + 1.5 + 0.9 = 4.0 stars.
			float count = rb_construction_quality.getRating()
					* construction_quality_rate + rb_store_service.getRating()
					* store_service_rate
					+ rb_store_environment.getRating()
					* store_environment_rate;
			rb_comment_count.setRating(count);
	}
	/**
	 * Builds the review JSON: customer fields, total "point", order "sid", review text, and three
	 * maps keyed by item SID holding item names, weights and star values. On a JSONException it
	 * returns an empty string.
	 */
	private String requestCommentsBody() {
		String s = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("custid", new DataConfig(mContext).getCustId());
			jsonObject.put("custname", new DataConfig(mContext).getCustId());
			// Float concatenation gives text such as "4.0".
			jsonObject.put("point", rb_comment_count.getRating() + "");
			jsonObject.put("sid", sid);
			jsonObject.put("review", et_comments_content.getText().toString());
			JSONObject json = new JSONObject();
			json.put(construction_quality_sid + "",
					construction_quality_item_name);
			json.put(store_service_sid + "", store_service_item_name);
			json.put(store_environment_sid + "", store_environment_item_name);
			jsonObject.put("item", json);
			JSONObject json1 = new JSONObject();
			json1.put(construction_quality_sid + "",construction_quality_rate + "");
			json1.put(store_service_sid + "", store_service_rate + "");
			json1.put(store_environment_sid + "", store_environment_rate + "");
			jsonObject.put("rate", json1);
			JSONObject json2 = new JSONObject();
			json2.put(construction_quality_sid + "",rb_construction_quality.getRating() + "");
			json2.put(store_service_sid + "", rb_store_service.getRating() + "");
			json2.put(store_environment_sid + "", rb_store_environment.getRating() + "");
			jsonObject.put("value", json2);
			s = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 
	 * 功能：上传订单评论
	 */
	private void uploadingComments(String arg0, String arg1) {
		Log.e("portName+++", arg0 + "-----" + arg1);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		// 发送请求
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE,
				"call", params, new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.optInt("code", 1);// 0：成功
							if (0 == returnCode) {
								JSONObject jsonObject = returnInfo
										.optJSONObject("details");
								if (jsonObject != null
										&& jsonObject.length() != 0) {
									// A list of size 1 holds only the marker, so images are
									// uploaded only when at least one photo was added; REVIEW_ID
									// links them to the new review.
									if(pathStringList==null||pathStringList.size()!=1){
										new CommonImageUpload(ActivityOrdersComments.this, mContext, mAbSoapUtil, 
												pathStringList, jsonObject.optString("REVIEW_ID", ""));
									}
									// Flags in MyApplication record the successful review for
									// other screens to read.
									MyApplication.ordersAllCommentSuccess = true;
									MyApplication.evaluateCommentSuccess = true;
									finish();
								}
								// On code 0 the dialog is dismissed even when details is empty and
								// the activity stays open.
								loading.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						// Not cancelable, so the user cannot dismiss the dialog while the request
						// runs.
						loading.show();
						loading.setCancelable(false);
					}

					@Override
					public void onFinish() {
						// Re-enables publishing after every request, so a reply with a non-zero
						// code lets the user try again.
						loading.dismiss();
						tv_publish_comments.setEnabled(true);
						
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
						tv_publish_comments.setEnabled(true);
					}

				});
	}

}
