package com.briratra.view.pager.pages.accounting.history.adapters.statistics;

import java.util.Calendar;
import java.util.List;

public class MonthStatistics extends PeriodStatistics {

    private final int year;

    public int getMonthNumber() {
        return monthNumber;
    }

    private int monthNumber;

    public MonthStatistics(List<String> accounts, int year, int month) {
        super(accounts);
        monthNumber = month;
        this.year = year;
    }
    @Override
    public Calendar getStatisticsDate() {
        // Starts from the current moment and overrides day, month and year, so the day is the first
        // of the month and the time of day is today's; the month is a zero-based Calendar constant.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, monthNumber);
        c.set(Calendar.YEAR, year);
        return c;
    }
}
