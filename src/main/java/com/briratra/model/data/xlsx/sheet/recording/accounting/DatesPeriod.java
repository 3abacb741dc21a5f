/*
 * Builds the start and end Calendars of a period, either from a date and a PeriodType or from two
 * explicit days. The inputs are cloned, so the caller's Calendars are never changed. The start is
 * set to 00:00:00.000 on the first day and the end to 23:59:59.999 on the last day.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.history.PeriodType;

import java.util.Calendar;

public class DatesPeriod {

    private final Calendar start;

    private final Calendar end;

    public DatesPeriod(Calendar date, PeriodType periodType) {
        start = getStart(date, periodType);
        end = getEnd(date, periodType);
    }

    public DatesPeriod(Calendar from, Calendar to) {
        start = getDayStart((Calendar) from.clone());
        end = getDayEnd((Calendar) to.clone());
    }

    /**
     * Works in place on its argument. The hour is set to 22 and then one hour is added, so the
     * time reads 23:59:59.999 on the same day.
     */
    private Calendar getDayEnd(Calendar date) {
        date.set(Calendar.MILLISECOND, 999);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.HOUR_OF_DAY, 22);
        date.add(Calendar.HOUR_OF_DAY, 1);
        return date;
    }

    private Calendar getDayStart(Calendar date) {
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MINUTE, 0);
        // Reaches midnight by subtracting the current hour; for example, 14:00 minus 14 hours
        // gives 00:00 of the same day.
        date.add(Calendar.HOUR_OF_DAY, -date.get(Calendar.HOUR_OF_DAY));
        return date;
    }

    private Calendar getEnd(Calendar date, PeriodType periodType) {
        Calendar copy = (Calendar) date.clone();
        switch (periodType) {
            case Day:
                return getDayEnd(copy);
            case Week:
                return getWeekEnd(copy);
            case Month:
                return getMonthEnd(copy);
            case Year:
                return getYearEnd(copy);
            // Any other PeriodType is treated as a single day, matching getStart.
            default:
                return getDayEnd(copy);
        }
    }

    /**
     * Moves to the next month, takes its 1st and steps back a day. For example, 31 Jan becomes 28
     * Feb (or 29 Feb), then 1 Feb, then 31 Jan.
     */
    private Calendar getMonthEnd(Calendar date) {
        date.add(Calendar.MONTH, 1);
        Calendar result = getMonthStart(date);
        result.add(Calendar.DAY_OF_MONTH, -1);
        return getDayEnd(result);
    }

    private Calendar getMonthStart(Calendar date) {
        date.set(Calendar.DAY_OF_MONTH, 1);
        return getDayStart(date);
    }

    private Calendar getStart(Calendar date, PeriodType periodType) {
        Calendar copy = (Calendar) date.clone();
        switch (periodType) {
            case Day:
                return getDayStart(copy);
            case Week:
                return getWeekStart(copy);
            case Month:
                return getMonthStart(copy);
            case Year:
                return getYearStart(copy);
            default:
                return getDayStart(copy);
        }
    }

    private Calendar getWeekEnd(Calendar date) {
        Calendar result = getDayEnd(date);
        int firstDayOfWeek = result.getFirstDayOfWeek();
        int dayOfWeek = result.get(Calendar.DAY_OF_WEEK);
        // d is zero or negative: the days back to the week's first day. 6 + d then reaches its
        // last day. For example, with Monday first, Wednesday gives d = -2 and moves 4 days
        // forward to Sunday; Sunday gives 1, then -6, and moves 0 days.
        int d = firstDayOfWeek - dayOfWeek;
        if (d > 0)
            d = d - 7;
        int daysAmount = 6 + d;
        result.add(Calendar.DAY_OF_WEEK, daysAmount);
        return result;
    }

    private Calendar getWeekStart(Calendar date) {
        Calendar result = getDayStart(date);
        int firstDayOfWeek = result.getFirstDayOfWeek();
        int dayOfWeek = result.get(Calendar.DAY_OF_WEEK);
        // For example, with Monday (2) first, Sunday (1) gives d = 1, which becomes -6, so the
        // start moves back six days to Monday.
        int d = firstDayOfWeek - dayOfWeek;
        if (d > 0)
            d = d - 7;
        result.add(Calendar.DAY_OF_WEEK, d);
        return result;
    }

    /**
     * The 1st of January of the next year, one day back, gives 31 December of this year.
     */
    private Calendar getYearEnd(Calendar date) {
        date.add(Calendar.YEAR, 1);
        Calendar result = getYearStart(date);
        result.add(Calendar.DAY_OF_YEAR, -1);

        return getDayEnd(result);
    }

    private Calendar getYearStart(Calendar date) {
        // Month 0 is January in Calendar.
        date.set(Calendar.MONTH, 0);
        return getMonthStart(date);
    }

    /**
     * Both getters return the stored Calendars themselves, so changing them changes this period.
     */
    public Calendar getEnd() {
        return end;
    }

    public Calendar getStart() {
        return start;
    }
}
