/*
 * Provides a RecyclerView list of period totals, one per integer key. Subclasses decide which
 * records count and which key and statistics object a date maps to. A subclass constructor calls
 * initStatistics with the records after its own fields are set, because item counts, items and ids
 * all read the map and sorted keys it builds. Binding passes each statistics object to its holder,
 * and a click reports the row's current item to the listener.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.view.pager.pages.accounting.history.HistoryStringViewer;
import com.briratra.view.pager.pages.accounting.history.adapters.holders.PeriodViewHolder;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.PeriodStatistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PeriodsAdapter<T extends PeriodStatistics, Holder extends PeriodViewHolder<T>> extends RecyclerView.Adapter<Holder> {

    protected final List<String> accounts;
    private List<Integer> sortedKeys;
    private Map<Integer, T> historyItems;
    private final OnItemClickListener<T> listener;
    private final HistoryStringViewer historyStringViewer;

    protected abstract T getStatisticsForDate(Map<Integer, T> historyItems, Calendar date);

    protected abstract boolean isRecordCorresponds(AccountingRecord record);

    void initStatistics(List<AccountingRecord> records) {
        historyItems = createStatistics(records);
    }

    /**
     * Only records accepted by isRecordCorresponds are added, to the entry their date maps to. For
     * example, records only in March and May give two rows.
     */
    private Map<Integer, T> createStatistics(List<AccountingRecord> records) {
        Map<Integer, T> historyItems = new HashMap<>();

        for(AccountingRecord r : records) {
            if(!isRecordCorresponds(r)) continue;

            getStatisticsForDate(historyItems, r.getDate()).addRecord(r);
        }

        sortStatistics(historyItems);
        return historyItems;
    }

    /**
     * Rebuilds sortedKeys as the map keys in ascending order, which fixes the row order.
     * Subtraction is used as the comparison, which suits small keys such as months or years.
     */
    private void sortStatistics(Map<Integer, T> statistics) {
        sortedKeys = new ArrayList<>();
        sortedKeys.addAll(statistics.keySet());
        Collections.sort(sortedKeys, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                return i1 - i2;
            }
        });
    }

    public int getItemCount() {
        return historyItems.size();
    }

    public T getItem(int position) {
        Integer key = sortedKeys.get(position);
        return historyItems.get(key);
    }

    /**
     * The row id is the period key itself, not the position.
     */
    public long getItemId(int position) {
        return sortedKeys.get(position);
    }

    public void onBindViewHolder(final Holder holder, int position) {
        T item = getItem(position);
        holder.initView(historyStringViewer, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current position at click time, since the row may have moved
                // since binding. NO_POSITION, for a row being removed, is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                listener.onItemClicked(getItem(holder.getAdapterPosition()));
            }
        });
    }

    PeriodsAdapter(Context context, List<String> accounts, OnItemClickListener<T> listener) {
        this.accounts = accounts;
        historyStringViewer = new HistoryStringViewer(context);
        this.listener = listener;
    }

    public interface OnItemClickListener<ItemT extends PeriodStatistics> {
        void onItemClicked(ItemT item);
    }
}
