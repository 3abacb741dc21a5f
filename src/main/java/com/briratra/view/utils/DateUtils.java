/*
 * Switches a DatePickerDialog from spinners to a calendar view where the platform version allows
 * it.
 */
package com.briratra.view.utils;

import android.app.DatePickerDialog;
import android.os.Build;

import java.util.Calendar;

public class DateUtils {

	/**
	 * Returns false if the platform throws UnsupportedOperationException for these settings, and
	 * true otherwise, including below Honeycomb, where nothing is changed.
	 */
	public static boolean setDatePickerDialogAsCalendar(DatePickerDialog dialog) {
		try {
			setDatePickerInternal(dialog);
			return true;
		} catch (UnsupportedOperationException e) {
			return false;
		}
	}

	private static void setDatePickerInternal(DatePickerDialog dialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog.getDatePicker().setCalendarViewShown(true);
			dialog.getDatePicker().setSpinnersShown(false);
			// Only on API 16 to 23 does the calendar view also get medium date text and Monday as
			// the first day of the week.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				dialog.getDatePicker().getCalendarView().setDateTextAppearance(android.R.style.TextAppearance_Medium);
				dialog.getDatePicker().getCalendarView().setFirstDayOfWeek(Calendar.MONDAY);
			}
		}
	}
}
