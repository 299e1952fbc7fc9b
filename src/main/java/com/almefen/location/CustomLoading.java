/*
 * Wraps a centred loading Dialog with an animated image and a hint line. The constructor builds
 * everything but shows nothing. Show and Dismiss then start and stop the animation together with
 * the dialog.
 */
package com.almefen.location;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;

public class CustomLoading {
	private Dialog loadingDialog;
	private Context mContext;
	private AnimationDrawable animationDrawable;
	private TextView tv_hint_textview;

	public CustomLoading(Context context, boolean isCancelable, String hintString) {
		mContext = context;

		loadingDialog = new Dialog(mContext, R.style.noDialogTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialog_layout = (LinearLayout) inflater.inflate(
				R.layout.loading_diaiog, null);
		ImageView iv_animation_loading = (ImageView) dialog_layout
				.findViewById(R.id.iv_animation_loading);
		// The cast requires the layout's image drawable to be an AnimationDrawable, or the
		// constructor throws ClassCastException.
		animationDrawable = (AnimationDrawable) iv_animation_loading
				.getDrawable();
		tv_hint_textview = (TextView) dialog_layout
				.findViewById(R.id.tv_hint_textview);
		tv_hint_textview.setText(hintString);

		Window window = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;  
		loadingDialog.onWindowAttributesChanged(lp);
		// The later setCancelable call decides the outcome: passing false also stops a tap outside
		// the dialog from cancelling it.
		loadingDialog.setCanceledOnTouchOutside(true);  
		loadingDialog.setContentView(dialog_layout);
		
		loadingDialog.setCancelable(isCancelable);
	}
	
	public void setHintString(String hintString){
		tv_hint_textview.setText(hintString);
	}
	

	/**
	 * The animation starts only after the dialog is shown. Dismiss reverses this and stops the
	 * animation before closing the dialog.
	 */
	public void Show() {
		loadingDialog.show();
		animationDrawable.start();
	}

	public void Dismiss() {
		animationDrawable.stop();
		loadingDialog.dismiss();
	}

}
