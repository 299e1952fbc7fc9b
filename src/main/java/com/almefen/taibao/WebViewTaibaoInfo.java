/*
 * Shows one topic of the card introduction. The "flags" extra picks the same index in the title
 * array and in the page array. The page's HTML is loaded from the resource string into the WebView
 * with no base URL.
 */
package com.almefen.taibao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.ui.BaseActivity;

/**
 * 太保卡介绍的一个话题: extra "flags" 为 "1" 到 "5", 页面在 R.array.tai_info_pages.
 */
public class WebViewTaibaoInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// "1" to "5" become indexes 0 to 4. A missing or non-numeric extra throws
		// NumberFormatException, and a value past the arrays' length throws when indexing.
		int page = Integer.parseInt(getIntent().getStringExtra("flags")) - 1;
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getStringArray(R.array.tai_info_titles)[page]);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null,
				getResources().getStringArray(R.array.tai_info_pages)[page], "text/html", "utf-8", null);
	}
}
