/*
 * Turns a dates period into a label suited to its period type, using the device's default locale.
 * A day or a custom period shows only the start date in medium style. A week shows the start and
 * end dates in short style. A month uses "MMM yyyy", and a year uses "yyyy", both from the start
 * date.
 */
package com.briratra.view.pager.pages.accounting.history;

import com.briratra.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.model.history.PeriodType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePeriodPresenter {
    private String getDay(DatesPeriod historyPeriod) {
        return getDay(historyPeriod.getStart());
    }

    private String getMonth(DatesPeriod historyPeriod) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        return dateFormat.format(historyPeriod.getStart().getTime());
    }

    private String getWeek(DatesPeriod historyPeriod) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Start and end are joined by "-" with no spaces, so a week label reads as two short dates
        // around a dash.
        return dateFormat.format(historyPeriod.getStart().getTime()) + "-" + dateFormat.format(historyPeriod.getEnd().getTime());
    }

    private String getYear(DatesPeriod historyPeriod) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return dateFormat.format(historyPeriod.getStart().getTime());
    }

    /**
     * Also used directly with a single Calendar, outside any DatesPeriod.
     */
    String getDay(Calendar historyPeriodBegin) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(historyPeriodBegin.getTime());
    }

    /**
     * Custom and any other unlisted type fall to the default branch, which shows only the start
     * date, like Day.
     */
    String getPresentation(DatesPeriod historyPeriod, PeriodType periodType) {
        switch (periodType) {
            case Day: return getDay(historyPeriod);
            case Week: return getWeek(historyPeriod);
            case Month: return getMonth(historyPeriod);
            case Year: return getYear(historyPeriod);
            default: return getDay(historyPeriod);
        }
    }
}
