/*
 * Supplies the display names for each period type by reading string resources through the Context
 * passed to the constructor. Each getter reads its resource on every call.
 */
package com.briratra.view.pager.pages.accounting.history;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.history.PeriodStringsProvider;

/**
 * переводы названий периодов в классе PeriodType
 */
public class PeriodStrings extends PeriodStringsProvider {
    /**
     * Held for the whole lifetime of this object; every getter needs it.
     */
    private Context context;

    public PeriodStrings(Context ctx){
        context = ctx;
    }

    @Override
    public String getCustomString() {
        return context.getString(R.string.history_period_custom);
    }

    @Override
    public String getDayString() {
        return context.getString(R.string.history_period_day);
    }

    @Override
    public String getMonthString() {
        return context.getString(R.string.history_period_month);
    }

    @Override
    public String getWeekString() {
        return context.getString(R.string.history_period_week);
    }

    @Override
    public String getYearString() {
        return context.getString(R.string.history_period_year);
    }
}
