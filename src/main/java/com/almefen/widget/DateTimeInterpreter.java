package com.almefen.widget;

import java.util.Calendar;

/**
 * Interprets Calendar dates to strings.
 * 
 */
public interface DateTimeInterpreter {
	/**
	 * Interprets the date.
	 * 
	 * @param date
	 *            The date in Calendar.
	 * @return The interpreted date.
	 */
	String interpretDate(Calendar date);

}
