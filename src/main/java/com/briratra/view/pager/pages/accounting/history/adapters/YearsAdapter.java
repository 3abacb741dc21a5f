/*
 * Builds one statistics row per calendar year for the given accounts. The constructor passes the
 * records to initStatistics, and getStatisticsForDate creates a YearStatistics the first time a
 * year appears, keyed by the year number, so all records from that year add to the same entry.
 * isRecordCorresponds accepts every record, and each row is inflated from history_year_statistics
 * and bound by YearViewHolder.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.view.pager.pages.accounting.history.adapters.holders.YearViewHolder;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.YearStatistics;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class YearsAdapter extends PeriodsAdapter<YearStatistics, YearViewHolder> {

    public YearsAdapter(Context context, List<String> accounts, List<AccountingRecord> records, OnItemClickListener<YearStatistics> listener) {
        super(context, accounts, listener);
        // Runs after the base constructor, because getStatisticsForDate reads the inherited
        // accounts field.
        initStatistics(records);
    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to resolve layout params.
        View view = inflater.inflate(R.layout.history_year_statistics, parent, false);
        return new YearViewHolder(view);
    }

    @Override
    protected YearStatistics getStatisticsForDate(Map<Integer, YearStatistics> mapStatistics, Calendar recordDate) {
        // Only the year field is used, so two records from different months of the same year get
        // the same key, and the second one finds the entry the first created.
        int year = recordDate.get(Calendar.YEAR);
        YearStatistics statistics = mapStatistics.get(year);
        if (statistics == null) {
            statistics = new YearStatistics(accounts, year);
            mapStatistics.put(year, statistics);
        }
        return statistics;
    }

    @Override
    protected boolean isRecordCorresponds(AccountingRecord record) {
        // No filtering: every record contributes to its year.
        return true;
    }
}
