/*
 * Stand-in for the calendar day picker library (com.andexert.calendarlistview, in the modified
 * form the app was built with), which no registry serves: a working replacement; what
 * DayPickerView asks of and tells its screen.
 */
package com.andexert.calendarlistview.library;

public interface DatePickerController {

	/** The last year the picker shows. */
	int getMaxYear();

	/** The day (epoch milliseconds) shown selected at first. */
	long getSelectDate();

	/** A day was selected; month counts from 0. */
	void onDayOfMonthSelected(int year, int month, int day);
}
