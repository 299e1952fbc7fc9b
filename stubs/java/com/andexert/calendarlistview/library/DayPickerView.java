/*
 * Stand-in for the calendar day picker library (com.andexert.calendarlistview, in the modified
 * form the app was built with), which no registry serves: a working replacement. A list of the
 * days from today to the end of the controller's getMaxYear(), one a row; it selects the
 * controller's getSelectDate() day and reports it once through onDayOfMonthSelected, then reports
 * each day the user taps.
 */
package com.andexert.calendarlistview.library;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DayPickerView extends ListView {

	private final List<Calendar> days = new ArrayList<Calendar>();
	private DatePickerController controller;

	public DayPickerView(Context context) {
		this(context, null);
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				report(days.get(position));
			}
		});
	}

	public void setController(DatePickerController controller) {
		this.controller = controller;
		days.clear();
		List<String> labels = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		int maxYear = controller.getMaxYear();
		while (day.get(Calendar.YEAR) <= maxYear) {
			days.add((Calendar) day.clone());
			labels.add(format.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_single_choice, labels));
		Calendar selected = Calendar.getInstance();
		selected.setTimeInMillis(controller.getSelectDate());
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).get(Calendar.YEAR) == selected.get(Calendar.YEAR)
					&& days.get(i).get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
				setItemChecked(i, true);
				setSelection(i);
			}
		}
		report(selected);
	}

	private void report(Calendar day) {
		controller.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
	}
}
