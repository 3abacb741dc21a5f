/*
 * Shows accounting history in a short form, where the records are first grouped by
 * records.groupRecordsByFields. Each row is bound either as a group summary or as a single record
 * whose description is cut to one line. Click handlers look the item up again by the holder's
 * current adapter position, so a recycled holder reports the item it now shows. Group clicks go to
 * onGroupClicked by casting the listener; the constructor only accepts an OnGroupClickListener,
 * which is what makes that cast hold.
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

public class RecordsShortAdapter extends RecordsAdapter {

    /**
     * Extends OnItemClickListener so that one object receives both group clicks and single-record
     * clicks.
     */
    public interface OnGroupClickListener extends OnItemClickListener {
        void onGroupClicked(RecordsGroup group);
    }

    RecordsShortAdapter(Context context, PeriodType periodType, HistoryRecords records, IDataFile dataFile,
                        OnGroupClickListener onGroupClickListener) {

        // Grouping is done once, here, and the base adapter gets the grouped list, which mixes
        // RecordsGroup items with plain records.
        super(context, periodType, records.groupRecordsByFields(context, dataFile), dataFile, onGroupClickListener);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        AccountingRecord rec = getItem(position);
        if (rec instanceof RecordsGroup) {
            holder.initView(styledSettings, (RecordsGroup) rec, dateFormat);
            holder.itemView.setOnClickListener(view -> {
                // NO_POSITION means the holder has no current item, for example after removal;
                // returning here avoids calling getItem with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // The item is read again at click time instead of reusing rec, and its type is
                // checked again because the item at this position may have changed since binding.
                AccountingRecord record = getItem(holder.getAdapterPosition());
                if (record instanceof RecordsGroup) {
                    ((OnGroupClickListener) listener).onGroupClicked((RecordsGroup) record);
                } else {
                    listener.onItemClicked(record);
                }
            });
        } else {
            // Short mode limits the description to one line and skips the additional-field rows.
            holder.initView(context, styledSettings, rec, getAdditionalValues(rec), dateFormat, DisplayInfo.DetailsMode.Short);
            holder.itemView.setOnClickListener(view -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClicked(getItem(holder.getAdapterPosition()));
            });
        }
    }
}
