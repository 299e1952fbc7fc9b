package com.almefen.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.google.zxing.WriterException;

/**
 * 点击时弹出预约码的二维码.
 */
public class BookCodeOnClick implements View.OnClickListener {

	private Context mContext;
	private String bookCode;

	public BookCodeOnClick(Context context, String bookCode) {
		mContext = context;
		this.bookCode = bookCode;
	}

	@Override
	public void onClick(View v) {
		DialogUtil.showQrcode(mContext, new BackCall() {
			@Override
			public void deal(int which, Object... obj) {
				if (which == R.id.qr_code_iv) {
					((TextView) obj[1]).setText(bookCode);
					try {
						((ImageView) obj[0]).setImageBitmap(
								Utils.createQRCode(bookCode, DisplayUtil.dip2px(mContext, 290)));
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
