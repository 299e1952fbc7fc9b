package com.almefen.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views for a wheel. Indexes passed in run from 0 to getItemsCount() minus one, and
 * convertView may carry a view to reuse instead of inflating a new one. getEmptyItem must never
 * return null. Observers registered here are notified when the data changes or is about to be
 * invalidated.
 */
public interface WheelViewAdapter {
	
	/**
	 * Item count; it bounds every index passed to getItem.
	 */
	public int getItemsCount();
	
	/**
	 * get itemview data
	 * 
	 * @param index
	 *            the position of index,value range [0 , getItemsCount()-1]
	 * @param convertView
	 *            the reusable view, that should be inflate.
	 * @param parent
	 *            parents view, it could be used to supply layout params of
	 *            returned view.
	 * 
	 * @return the custom view for specified position.
	 */

	public View getItem(int index, View convertView, ViewGroup parent);
	
	
	/**
	 *@param convertView
	 *            the reusable view that should be filled with appropriate
	 *            state.
	 * @param parent
	 *            the parent view, it could be used to supply layout params of
	 *            returned view.
	 * @return the not null view with empty item.
	 * 
	 */

	public View getEmptyItem(View convertView, ViewGroup parent);
	
	
	/**
	 * Registers an observer to be notified when the data in this adapter change
	 * or when the data set visible to this adapter is about to be invalidated.
	 * 
	 * @param observer
	 *            the observer to add.
	 */

	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregisters an observer from the list of observers. If no such observer
	 * has been registered before this method call, no changes will occur.
	 * 
	 * @param observer
	 *            the observer to unregister.
	 */
	

	public void unregisterDataSetObserver(DataSetObserver observer);
}
