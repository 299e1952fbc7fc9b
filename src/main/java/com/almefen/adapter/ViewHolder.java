/*
 * Groups one TextView and one ImageView as public fields of a holder.
 */
package com.almefen.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	public TextView text;
	public ImageView img;
}
