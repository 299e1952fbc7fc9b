package com.almefen.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.almefen.R;

/**
 * 退出登录的确认窗口: 确定时把窗口交给 BackCall.deal(R.id.sign_out_ok, PopupWindow).
 */
public class PopupWindowSignUpData {

	private Context mContext;

	public PopupWindowSignUpData(Context context) {
		mContext = context;
	}

	public void showPopupWindow(final BackCall backCall) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_sign_out, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		view.findViewById(R.id.sign_out_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backCall.deal(R.id.sign_out_ok, popupWindow);
			}
		});
		view.findViewById(R.id.sign_out_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
