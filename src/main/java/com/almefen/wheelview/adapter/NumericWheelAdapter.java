/*
 * Makes a centered black TextView for each index, showing minValue + index written with format (or
 * as a plain integer) and followed by label; values are computed, not stored. setLabel notifies
 * registered observers, such as a WheelView's, so the wheel redraws.
 */
package com.almefen.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers minValue..maxValue, each written with the format (e.g. "%02d") and
 * followed by the label (e.g. "年").
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";
	private final DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
		observable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A convertView is reused only when it is a TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// e.g. minValue 1, index 5, format "%02d" and an empty label give "06".
		int value = minValue + index;
		view.setText((format != null ? String.format(format, value) : Integer.toString(value)) + label);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(18);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registering an observer that is already registered throws IllegalStateException.
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
