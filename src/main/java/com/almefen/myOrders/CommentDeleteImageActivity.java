/*
 * Shows the photos passed in under "imagePath" as swipeable pages and lets the user delete the
 * page on screen after confirming in a dialog. The list loses its placeholder entry in onCreate.
 * It is then shared by the adapter, the page indicator and the delete handler, and the delete
 * handler shrinks it. Leaving by the title button, by the back key or by deleting the last photo
 * returns the remaining list to the caller as the activity result.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;

import java.util.ArrayList;

public class CommentDeleteImageActivity extends Activity {

	private CommentDeleteImageAdapter adapter;
	private ImageView title_left, img_delete;
	private int position;
	private ViewPager pager;
	private ArrayList<String> path;
	private TextView tv_indicator;
	private Context mContext;
	private Intent intent;
	// Placeholder "add image" entry that is not a real photo
	private final String PATH = "drawable://2130837512";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_delete_image_activity);
		mContext = this;
		intent = getIntent();
		if (intent != null) {
			path = intent.getStringArrayListExtra("imagePath");
		}
		// Removes by value, so only the first placeholder entry goes, and it goes before the list
		// reaches the adapter, so it never shows as a page.
		path.remove(PATH);
		initWidget();
	}

	private void initWidget() {
		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backData();
			}
		});

		img_delete = (ImageView) findViewById(R.id.img_delete);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new CommentDeleteImageAdapter(mContext);
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(adapter);
		adapter.addData(path);

		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
		// Shown one-based: on the first of three photos, position 0 and a count of 3 give the
		// arguments 1 and 3.
		CharSequence text = getString(R.string.viewpager_indicator,
				position + 1, pager.getAdapter().getCount());
		tv_indicator.setText(text);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, pager.getAdapter().getCount());
				tv_indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.showHintDialog(mContext, true, "提示", "要删除这张照片吗？",
						"取消", "确定", new CustomDialogButtonClickListener() {

							@Override
							public void rightButtonOnClickListener(Dialog dialog) {
								dialog.dismiss();
								// This int argument picks the index overload, so the photo on the
								// current page is deleted, unlike the removal by value in
								// onCreate.
								path.remove(position);
								// With no photos left, the empty list goes straight back to the
								// caller and the activity finishes.
								if (path.size() == 0) {
									backData();
								}
								adapter.notifyDataSetChanged();
								CharSequence text = getString(
										R.string.viewpager_indicator,
										position + 1, pager.getAdapter()
												.getCount());
								tv_indicator.setText(text);
							}

							@Override
							public void leftButtonOnClickListener(Dialog dialog) {
								dialog.dismiss();
							}

						});

			}
		});
	}

	@Override
	public void onBackPressed() {
		// backData sets the result before super.onBackPressed runs, so the caller receives the
		// current list as the result.
		backData();
		super.onBackPressed();
	}

	private void backData() {
		Intent data = new Intent();
		// The list goes back under "currentPath" without the placeholder that was removed in
		// onCreate.
		data.putExtra("currentPath", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
