/*
 * Builds and shows two-button dialogs from inflated layouts. The caller's
 * CustomDialogButtonClickListener gets each tap together with the dialog. The update variant also
 * styles the price inside its title. Each method returns the dialog it has already shown, so the
 * caller can keep it and dismiss it later.
 */
package com.almefen.location;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;

public class CustomDialog {

	/**
	 * 提示弹出框
	 * @param context 上下文
	 * @param isCancelable 是否可以取消
	 * @param title 标题
	 * @param content 内容
	 * @param leftButtonText 左边按钮文字
	 * @param rightButtonText 右边按钮文字
	 * @param customDialogButtonClickListener 按钮点击监听接口
	 * @return dlg对象
	 */
	public static Dialog showHintDialog(Context context,
			boolean isCancelable, String title, String content,
			String leftButtonText, String rightButtonText,
			final CustomDialogButtonClickListener customDialogButtonClickListener) {

		// The click handlers below capture this final reference. The dialog never closes itself on
		// a tap, so each listener callback has to dismiss it.
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.custom_dialog, null);

		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
		TextView dialog_cancle = (TextView) layout
				.findViewById(R.id.dialog_cancle);
		TextView choose_oks = (TextView) layout.findViewById(R.id.choose_oks);

		tv_title.setText(title);
		tv_content.setText(content);
		dialog_cancle.setText(leftButtonText);
		choose_oks.setText(rightButtonText);

		dialog_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left view gets leftButtonOnClickListener and the right view gets
				// rightButtonOnClickListener. A null listener throws only when a button is tapped,
				// not when the dialog is built.
				customDialogButtonClickListener.leftButtonOnClickListener(dlg);
			}
		});
		choose_oks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		dlg.getWindow();

		dlg.setContentView(layout);
		// Cancelability is set before show(), so back-key behaviour is in place as soon as the
		// dialog appears.
		dlg.setCancelable(isCancelable);
		dlg.show();

		return dlg;
	}
	/**
	 * 升级提示弹出框
	 * @param context 上下文
	 * @param isCancelable 是否可以取消
	 * @param title 金额
	 * @param content 内容
	 * @param leftButtonText 左边按钮文字
	 * @param rightButtonText 右边按钮文字
	 * @param customDialogButtonClickListener 按钮点击监听接口
	 * @return dlg对象
	 */
	public static Dialog showUpdateHintDialog(Context context,
			boolean isCancelable, String title, String content,
			String leftButtonText, String rightButtonText,
			final CustomDialogButtonClickListener customDialogButtonClickListener) {
		// The title argument is an amount placed just before the one-character "元" suffix. The
		// span offsets below rely on that suffix being the last character.
		String str="您现在可以升级为太保养全年免费保养用户最低仅需"+title+"元";
		SpannableString msp = new SpannableString(str);  
		// The span runs from length-title.length()-1 to length-1, which covers exactly the title.
		// For example, with title "99" the string ends in "99元"; if its length is L, the span is
		// [L-3, L-1). A null title throws NullPointerException here, at title.length().
		msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_text)),str.length()-title.length()-1,str.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        // The second span makes the same amount 20 dp (density-independent), so it stands out in
        // both colour and size.
        msp.setSpan(new AbsoluteSizeSpan(20, true),str.length()-title.length()-1,str.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.custom_dialog1, null);

		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
		TextView dialog_cancle = (TextView) layout
				.findViewById(R.id.dialog_cancle);
		TextView choose_oks = (TextView) layout.findViewById(R.id.choose_oks);

		// The styled SpannableString goes into the custom_dialog1 layout, and the plain content
		// goes into the second view.
		tv_title.setText(msp);
		tv_content.setText(content);
		dialog_cancle.setText(leftButtonText);
		choose_oks.setText(rightButtonText);

		dialog_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.leftButtonOnClickListener(dlg);
			}
		});
		choose_oks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		dlg.getWindow();

		dlg.setContentView(layout);
		dlg.setCancelable(isCancelable);
		dlg.show();

		return dlg;
	}
}
