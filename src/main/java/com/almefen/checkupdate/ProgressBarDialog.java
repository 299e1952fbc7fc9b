/*
 * A dialog that shows download progress with a title, icon and bar, plus an optional
 * "downloaded/total" figure in KB. Touching outside the dialog does not close it. Call setDMax
 * first, then setDProgress for each update.
 */
package com.almefen.checkupdate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almefen.R;

/**
 * 下载进度框: 标题, 进度条, 以及可选的 "已下载/总大小" 数字.
 */
public class ProgressBarDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView tvTitle, tvNumber;
	private ImageView ivIcon;
	private long max = 100;
	private boolean displayNumber;

	public ProgressBarDialog(Context context) {
		// The layout is set in the constructor, so the setters below can be called before show().
		super(context, R.style.DialogTheme);
		setContentView(R.layout.dialog_progress_bar);
		progressBar = (ProgressBar) findViewById(R.id.pb_download);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		setCanceledOnTouchOutside(false);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setIcon(int resId) {
		ivIcon.setImageResource(resId);
	}

	public void setDisplayProgressNumber(boolean display) {
		displayNumber = display;
		tvNumber.setVisibility(display ? View.VISIBLE : View.GONE);
	}

	public void setDMax(long max) {
		// A total of zero or less is stored as 1, which prevents a division by zero in
		// setDProgress.
		this.max = max > 0 ? max : 1;
		setDProgress(0);
	}

	public void setDProgress(long progress) {
		// Scales progress against max out of 100. For example, 512000 of 1024000 bytes gives 50.
		progressBar.setProgress((int) (progress * 100 / max));
		if (displayNumber) {
			// Whole kilobytes by integer division. For example, 1536000 of 3072000 bytes shows
			// "1500K/3000K".
			tvNumber.setText(progress / 1024 + "K/" + max / 1024 + "K");
		}
	}
}
