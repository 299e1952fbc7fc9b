/*
 * Receives the group and child positions when a row's grab button is tapped.
 */
package com.almefen.flash.sale;

public interface OnImmediatelyRob {
	public void onImmediatelyRob(int groupPosition, int childPosition);
}
