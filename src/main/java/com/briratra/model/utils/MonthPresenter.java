/*
 * Turns a Calendar's month field into the localized month name held in string resources month_1 to
 * month_12, read through StringHelper.
 */
package com.briratra.model.utils;

import com.briratra.R;
import com.briratra.StringHelper;

import java.util.Calendar;

public class MonthPresenter {
    public static String getMonth(Calendar calendar) {
        // Calendar.MONTH is zero-based: a date in March gives 2, matches MARCH and returns
        // month_3, so resource numbers run one above the field value.
        int monthNumber = calendar.get(Calendar.MONTH);

        if (monthNumber == Calendar.JANUARY)
            return StringHelper.getString(R.string.month_1);
        if (monthNumber == Calendar.FEBRUARY)
            return StringHelper.getString(R.string.month_2);
        if (monthNumber == Calendar.MARCH)
            return StringHelper.getString(R.string.month_3);
        if (monthNumber == Calendar.APRIL)
            return StringHelper.getString(R.string.month_4);
        if (monthNumber == Calendar.MAY)
            return StringHelper.getString(R.string.month_5);
        if (monthNumber == Calendar.JUNE)
            return StringHelper.getString(R.string.month_6);
        if (monthNumber == Calendar.JULY)
            return StringHelper.getString(R.string.month_7);
        if (monthNumber == Calendar.AUGUST)
            return StringHelper.getString(R.string.month_8);
        if (monthNumber == Calendar.SEPTEMBER)
            return StringHelper.getString(R.string.month_9);
        if (monthNumber == Calendar.OCTOBER)
            return StringHelper.getString(R.string.month_10);
        if (monthNumber == Calendar.NOVEMBER)
            return StringHelper.getString(R.string.month_11);
        if (monthNumber == Calendar.DECEMBER)
            return StringHelper.getString(R.string.month_12);

        // Reached only if MONTH matches none of the twelve constants, such as UNDECEMBER (12), and
        // then the result is empty.
        return "";
    }
}
