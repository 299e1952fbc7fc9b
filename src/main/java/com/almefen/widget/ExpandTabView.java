/*
 * Keeps one ToggleButton per panel and one lazily made PopupWindow, whose FrameLayout holds the
 * panel of the checked tab; each button finds its panel by the index kept as its tag. A tab click
 * unchecks the tab selected before and opens or closes the popup according to the clicked tab's
 * new state. Every dismissal (a second tap, an outside tap, Back or onPressBack) runs onDismiss,
 * which unchecks the selected tab and calls hide on panels that are ViewBaseAction.
 */
package com.almefen.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Row of filter tabs: tapping a tab drops its panel down under the row, tapping it again, tapping
 * outside or Back closes it.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	private ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ToggleButton selectedButton;
	private PopupWindow popupWindow;
	private FrameLayout popupContent;

	public ExpandTabView(Context context) {
		super(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One tab for each title, opening the panel at the same index.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// textArray needs at least as many entries as viewArray.
		removeAllViews();
		mToggleButton.clear();
		mViewArray = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			final ToggleButton tButton = new ToggleButton(getContext());
			mToggleButton.add(tButton);
			// This must follow the add above, since setTitle finds the button by index.
			setTitle(textArray.get(i), i);
			tButton.setTag(i);
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedButton != null && selectedButton != tButton) {
						selectedButton.setChecked(false);
					}
					selectedButton = tButton;
					// ToggleButton has already flipped its checked state when onClick runs, so
					// isChecked says whether to open or close.
					showPanel((Integer) tButton.getTag(), tButton.isChecked());
				}
			});
			// Zero width with weight 1 splits the row evenly among the tabs.
			addView(tButton, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	private void showPanel(int position, boolean show) {
		if (popupWindow == null) {
			popupContent = new FrameLayout(getContext());
			// Being focusable lets the popup receive Back.
			popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(this);
		}
		if (!show) {
			popupWindow.dismiss();
			return;
		}
		View panel = mViewArray.get(position);
		// A panel that has another parent is detached first, since a view can have only one
		// parent.
		if (panel.getParent() != popupContent) {
			popupContent.removeAllViews();
			if (panel.getParent() != null) {
				((ViewGroup) panel.getParent()).removeView(panel);
			}
			popupContent.addView(panel);
		}
		if (panel instanceof ViewBaseAction) {
			((ViewBaseAction) panel).show();
		}
		// Switching tabs while the popup is open swaps the content without showing the popup
		// again.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(this);
		}
	}

	@Override
	public void onDismiss() {
		if (selectedButton != null) {
			selectedButton.setChecked(false);
			View panel = mViewArray.get((Integer) selectedButton.getTag());
			if (panel instanceof ViewBaseAction) {
				((ViewBaseAction) panel).hide();
			}
		}
	}

	public void setTitle(String valueText, int position) {
		ToggleButton tButton = mToggleButton.get(position);
		tButton.setTextOn(valueText);
		tButton.setTextOff(valueText);
		tButton.setText(valueText);
	}

	public String getTitle(int position) {
		return mToggleButton.get(position).getText().toString();
	}

	/**
	 * Closes an open panel; false when none was open.
	 */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}
}
