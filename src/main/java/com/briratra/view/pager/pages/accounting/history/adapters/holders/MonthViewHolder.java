/*
 * Binds a month statistics row, labelled with the month name from MonthPresenter followed by the
 * year.
 */
package com.briratra.view.pager.pages.accounting.history.adapters.holders;

import android.view.View;

import com.briratra.model.utils.MonthPresenter;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.MonthStatistics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MonthViewHolder extends PeriodViewHolder<MonthStatistics> {

    public MonthViewHolder(View view) {
        super(view);
    }

    @Override
    protected DateFormat createDateFormat() {
        // The leading space in the pattern separates the year from the month name that
        // getDateString puts in front of it.
        return new SimpleDateFormat(" yyyy", Locale.getDefault());
    }

    @Override
    protected String getDateString(MonthStatistics monthStatistics) {
        // super formats the date with the " yyyy" pattern, so the result is the month name, a
        // space and the year.
        return MonthPresenter.getMonth(monthStatistics.getStatisticsDate()) + super.getDateString(monthStatistics);
    }
}
