/*
 * Year-level statistics: the date is the current moment with only its year replaced, so month, day
 * and time stay as they are today.
 */
package com.briratra.view.pager.pages.accounting.history.adapters.statistics;

import java.util.Calendar;
import java.util.List;

public class YearStatistics extends PeriodStatistics {

    private final int year;

    public YearStatistics(List<String> accounts, int yearNumber) {
        super(accounts);
        this.year = yearNumber;
    }
    @Override
    public Calendar getStatisticsDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        return c;
    }

    public int getYear() {
        return year;
    }
}
