/*
 * Serializable time-slot row for SelectTimeAdapter, holding display text plus clickable and
 * selected flags.
 */
package com.almefen.myOrders;

import java.io.Serializable;

public class TimeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String time;
	public boolean isClickable = true;
	public boolean isSeleted = false;
	
	public int position;
}
