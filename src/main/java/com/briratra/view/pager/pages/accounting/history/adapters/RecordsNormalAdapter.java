/*
 * Shows each displayed record as its own row in normal detail mode. It adds only binding to the
 * shared record adapter: the record, its additional field values and the period's date format go
 * to the holder, and a tap reports the record to the listener.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.history.DisplayInfo;
import com.briratra.model.history.PeriodType;
import com.briratra.view.pager.pages.accounting.history.HistoryRecords;
import com.briratra.view.pager.pages.accounting.history.adapters.holders.RecordViewHolder;

public class RecordsNormalAdapter extends RecordsAdapter {

    RecordsNormalAdapter(final Context context, PeriodType periodType,
                                HistoryRecords records, IDataFile dataFile,
                                OnItemClickListener listener) {
        super(context, periodType, records, dataFile, listener);
    }

    public void onBindViewHolder(final RecordViewHolder holder, int position) {
        AccountingRecord item = getItem(position);
        // Additional field values are fetched again from the data file every time a row is bound.
        holder.initView(context, styledSettings, item, getAdditionalValues(item), dateFormat, DisplayInfo.DetailsMode.Normal);
        holder.itemView.setOnClickListener(view -> {
            // Reads the holder's current position when tapped and ignores taps on rows without a
            // position.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClicked(getItem(holder.getAdapterPosition()));
        });
    }
}
