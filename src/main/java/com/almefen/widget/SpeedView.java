/*
 * Draws a needle bitmap over the image and animates its angle. engineUp and engineDown set the
 * direction and start a loop in which each onDraw moves the angle and, while it can still move,
 * posts an invalidate 1 ms later; the loop stops at 190 or 0.
 */
package com.almefen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.almefen.R;

@SuppressLint("Recycle")
public class SpeedView extends ImageView{
	private Bitmap needle;
	private Matrix matrix;
	private boolean goingUp;
	float angle;
	private Handler handler=new Handler();
	public SpeedView(Context context) {
		super(context);
	}
	public SpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.speed_src);
		Drawable d = a.getDrawable(0);
		// Without this drawable, onDraw loads the default needle resource.
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			needle = bd.getBitmap();
		}
	}
	public SpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.speed_src );
		Drawable d = a.getDrawable(0);
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			needle = bd.getBitmap();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (matrix == null) {
			matrix = new Matrix();
		}
		if (needle == null) {
			needle = BitmapFactory.decodeResource(getResources(),R.drawable.needle);
		}

		// Rotates about the bitmap's right-edge middle, then moves that point to half width, four
		// fifths height; a 200 by 300 view gives (100, 240).
		matrix.setRotate(angle, needle.getWidth(), needle.getHeight() / 2);
		matrix.postTranslate(
				getWidth() / 2 - needle.getWidth(),
				getHeight() / 5 * 4 - needle.getHeight() / 2);
		canvas.drawBitmap(needle, matrix, null);
		// The step shrinks as the angle rises: 0.2 up to 90, 0.15 up to 135, then 0.05. Falling is
		// 3 per frame, clamped at 0.
		if( goingUp&&angle < 190.0f){
			if(angle>135.0f){
				angle+=0.05;
			}else if( angle > 90.0f){
				angle+=0.15;
			}else{
				angle+=0.2;
			}
			reflash();
		}else if(!goingUp&&angle>0.0f){
			if(angle<3.0f){
				angle = 0.0f;
			}else{
				angle-=3.0f;
			}
			reflash();
		}
	}
	public void engineUp(){
		goingUp = true;
		reflash();
	}
	public void engineDown(){
		goingUp = false;
		reflash();
	}
	
	private void reflash() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 1);
	}
}
