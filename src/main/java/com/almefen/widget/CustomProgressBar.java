/*
 * Draws a fixed-size rounded bar: a track in backgroundColor, and on top of it a four-color
 * gradient segment whose length is currentNumber out of maxProgressNumber. setProgress turns a
 * fraction into the target progressNumber. run() restarts currentNumber at zero, and each onDraw
 * then adds one and asks for another draw until the target is reached, so the bar grows. Track
 * geometry comes from density alone, and onMeasure always reports that size.
 */
package com.almefen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.almefen.R;

public class CustomProgressBar extends View{
	private Handler handler=new Handler();
	private int viewWidth,viewHeight;
	private float bStartX,bStartY,bStopX,bStopY,progressNumber,maxProgressNumber,pStopX,currentNumber;
	private int backgroundColor,currentColor;
	private double progress;
	private boolean runit;
	private static final int[] SECTION_COLORS = {0xFF3FD39F,0xFF5CD962,0xFFFF9D36,0xFFFF4341};

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
		// Both numbers are read as dimensions; 50 and 100 are the defaults when unset.
		progressNumber=obtainStyledAttributes.getDimension(1, 50);
		maxProgressNumber=obtainStyledAttributes.getDimension(0, 100);
		backgroundColor=obtainStyledAttributes.getColor(2,0xff888888);
		currentColor=obtainStyledAttributes.getColor(3,0xff00ff00);
		
	}
	public CustomProgressBar(Context context) {
		this(context,null);
	}
	public CustomProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	private void init(Context context) {
		viewWidth=dip2px(context, 240);
		viewHeight=dip2px(context, 10);
		// Track ends lie on the center line. Round caps add half the height at each end, so at 240
		// by 10 px the stroke covers x 0 to 235.
		bStartX=viewHeight/2;
		bStartY=viewHeight/2;
		bStopX=viewWidth-viewHeight;
		bStopY=viewHeight/2;
	}
	public void setProgressNumber(float progressNumber) {
		this.progressNumber = progressNumber;
		postInvalidate();
	}
	public float getProgressNumber() {
		return progressNumber;
	}
	public void setMaxProgressNumber(float maxProgressNumber) {
		this.maxProgressNumber = maxProgressNumber;
		postInvalidate();
	}
	public float getMaxProgressNumber() {
		return maxProgressNumber;
	}
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public int getCurrentColor() {
		return currentColor;
	}
	public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
	}
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest, e.g. 10 dp at density 2.75 gives 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
	public float getCurrentNumber() {
		return currentNumber;
	}
	public void setCurrentNumber(float currentNumber) {
		this.currentNumber = currentNumber;
		}
	public double getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
		// Target is max times fraction, e.g. 0.3 of 100 gives 30. Only this path sets the progress
		// field that onDraw checks.
		setProgressNumber(maxProgressNumber*progress);
	}
	public void run() {
		currentNumber=0f;
		runit=true;
		postInvalidate();
	}
	@SuppressLint("DrawAllocation")@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);    
		mPaint.setStrokeWidth(viewHeight); 
		// Interpolates along the track, e.g. currentNumber 30 of max 100 ends 30% of the way from
		// bStartX to bStopX.
		pStopX=bStartX+(bStopX-bStartX)*(currentNumber/maxProgressNumber);
		mPaint.setColor(backgroundColor);
		canvas.drawLine(bStartX, bStartY, bStopX, bStopY, mPaint);
		
		mPaint.setColor(currentColor);
		LinearGradient shader = new LinearGradient(3,3,
                this.getWidth(), this.getHeight(),
                SECTION_COLORS,null, Shader.TileMode.MIRROR);
        mPaint.setShader(shader);
		// The foreground is drawn only after setProgress got a positive fraction.
		if (progress>0) {
			canvas.drawLine(bStartX, bStartY, pStopX, bStopY, mPaint);
        }
		// The frame that reaches the target still posts once more, so the full length is shown;
		// target 30 takes 31 draws, 0 through 30.
		if (runit) {
			currentNumber+=1f;
			if (currentNumber >= progressNumber) {
				Log.e("run", "run"+currentNumber);
				runit = !runit;
			}
			postInvalidate();
			
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so parent constraints never change the size.
		setMeasuredDimension(viewWidth, viewHeight);
	}
}
