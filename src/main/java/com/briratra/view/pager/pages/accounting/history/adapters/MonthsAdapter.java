/*
 * Builds one statistics row per month of a single year from the records of that year, sorted
 * January to December by PeriodsAdapter and opened with the month statistics layout.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.view.pager.pages.accounting.history.adapters.holders.MonthViewHolder;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.MonthStatistics;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MonthsAdapter extends PeriodsAdapter<MonthStatistics, MonthViewHolder> {

    @Override
    protected MonthStatistics getStatisticsForDate(Map<Integer, MonthStatistics> historyItems, Calendar date) {
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);
        MonthStatistics statistics = historyItems.get(month);
        if(statistics == null) {
            statistics = new MonthStatistics(accounts, year, month);
            historyItems.put(month, statistics);
        }
        return statistics;
    }

    @Override
    protected boolean isRecordCorresponds(AccountingRecord record) {
        // Records from other years are skipped; year must be set before initStatistics runs,
        // because this filter reads it.
        return record.getDate().get(Calendar.YEAR) == year;
    }

    private int year;

    public MonthsAdapter(Context context, List<String> accounts,
                         List<AccountingRecord> records,
                         int year, OnItemClickListener<MonthStatistics> listener) {
        super(context, accounts, listener);
        // Assigned before initStatistics, since the base constructor builds no statistics and the
        // filter needs the year.
        this.year = year;
        initStatistics(records);
    }

    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_month_statistics, parent, false);
        return new MonthViewHolder(itemView);
    }
}
