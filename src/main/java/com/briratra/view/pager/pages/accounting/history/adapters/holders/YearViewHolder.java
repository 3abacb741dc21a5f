/*
 * Year statistics row holder; it only supplies a "yyyy" pattern in the default locale, so the row
 * label is the year number alone.
 */
package com.briratra.view.pager.pages.accounting.history.adapters.holders;

import android.view.View;

import com.briratra.view.pager.pages.accounting.history.adapters.statistics.YearStatistics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class YearViewHolder extends PeriodViewHolder<YearStatistics> {

    public YearViewHolder(View view) {
        super(view);
    }

    @Override
    protected DateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy", Locale.getDefault());
    }
}
