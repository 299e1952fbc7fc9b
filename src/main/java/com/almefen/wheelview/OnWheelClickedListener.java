package com.almefen.wheelview;

/**
 * The listener interface for receiving onWheelClicked events.
 */
public interface OnWheelClickedListener {

	/**
	 * Called when item is clicked.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param itemIndex
	 *            the item index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
