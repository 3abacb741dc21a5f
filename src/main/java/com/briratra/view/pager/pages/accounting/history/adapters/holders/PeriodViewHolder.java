/*
 * Base holder for period statistics rows. The constructor asks the subclass for a DateFormat once
 * and caches it along with the two text views. initView writes the period's date label and a
 * spannable profit/expense/balance string built by HistoryStringViewer. Subclasses choose the date
 * pattern and may override getDateString to add to the label.
 */
package com.briratra.view.pager.pages.accounting.history.adapters.holders;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.view.pager.pages.accounting.history.HistoryStringViewer;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.PeriodStatistics;

import java.text.DateFormat;
import java.util.Date;

public abstract class PeriodViewHolder<T extends PeriodStatistics> extends RecyclerView.ViewHolder {

    private DateFormat dateFormatter;
    private TextView textDate;
    private TextView textBalance;

    public PeriodViewHolder(View view) {
        super(view);
        // createDateFormat is called while the superclass constructor is running, so an override
        // must not depend on subclass fields, which are not yet initialized at that point.
        dateFormatter = createDateFormat();
        textDate = view.findViewById(R.id.textDate);
        textBalance = view.findViewById(R.id.textBalance);
    }

    protected abstract DateFormat createDateFormat();

    protected String getDateString(T periodStatistics) {
        // The statistics date is a Calendar, which is converted to a Date for DateFormat.
        Date date = periodStatistics.getStatisticsDate().getTime();
        return dateFormatter.format(date);
    }

    public void initView(HistoryStringViewer stringViewer, T periodStatistics) {
        textDate.setText(getDateString(periodStatistics));
        SpannableStringBuilder displayString = stringViewer.getSpannableDisplayString(periodStatistics.getProfit(), periodStatistics.getExpense(), periodStatistics.getBalance());
        textBalance.setText(displayString);
    }
}
