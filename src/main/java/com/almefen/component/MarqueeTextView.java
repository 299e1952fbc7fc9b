/*
 * Shows a single-line TextView that scrolls its text in an endless marquee. init() sets the
 * marquee options, and isFocused() always returns true so the marquee keeps running without real
 * focus. Focus-change callbacks are blocked so they cannot cut the scroll short.
 */
package com.almefen.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context) {
		super(context);
		init();
		// Only the code-only constructor requests focus and makes the view clickable; views
		// inflated from XML skip these two steps.
		this.requestFocus(); // 请求焦点
		this.setClickable(true);
	}

	private void init() {
		this.setSingleLine(true);
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 跑马灯
		this.setFocusable(true); // 允许获取焦点
		this.setMarqueeRepeatLimit(-1);// 无限循环
		this.setFocusableInTouchMode(true);
		// The text colour is fixed to opaque red after the super constructor has run, so it
		// replaces any textColor given in XML attributes.
		this.setTextColor(0xffff0000);
		this.setSelected(true); // 设置该TextView始终处于选中状态，保持滚动
	}

	@Override
	public boolean isFocused() {
		// 必须配置true，否则不会滚动
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// 此处屏蔽，否则和上边isFocused配置，滚动会一次完成
	}

	/**
	 * TextView starts or stops its marquee from this callback, so skipping the call on focus loss
	 * keeps the text scrolling while another window has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// 只在获得窗口焦点时交给父类处理
		if (hasWindowFocus)
			super.onWindowFocusChanged(hasWindowFocus);
	}

}
