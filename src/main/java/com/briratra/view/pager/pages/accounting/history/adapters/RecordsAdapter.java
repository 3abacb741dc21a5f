/*
 * Shared base for record-by-record history lists: rows come from the HistoryRecords display list
 * and are inflated from the history item layout. Subclasses bind each row. Deletions and updates
 * find the record's index in the display list through AccountingRecords and notify only that row.
 * The date format depends on whether the period is custom.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.history.AccountingRecords;
import com.briratra.model.history.PeriodType;
import com.briratra.model.settings.StyledSettings;
import com.briratra.view.pager.pages.accounting.history.HistoryRecords;
import com.briratra.view.pager.pages.accounting.history.adapters.holders.RecordViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class RecordsAdapter extends RecyclerView.Adapter<RecordViewHolder> {

    protected final Context context;
    protected final OnItemClickListener listener;
    protected final StyledSettings styledSettings;
    final DateFormat dateFormat;
    protected final IDataFile dataFile;
    private HistoryRecords records;

    RecordsAdapter(Context context, PeriodType periodType,
                   HistoryRecords records, IDataFile dataFile,
                   OnItemClickListener listener) {
        this.context = context;
        this.records = records;
        // Refreshes the display list once at creation; afterwards counts and items read
        // getDisplayItems without updating it.
        records.getDisplayItemsWithUpdate();
        this.dataFile = dataFile;
        this.listener = listener;

        // Custom periods can span years, so they use the locale's medium date with the year. Other
        // periods use day and short month only, for example "05 Mar".
        if (periodType == PeriodType.Custom)
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        else
            dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

        styledSettings = new StyledSettings(context);
    }

    public AccountingRecord getItem(int position) {
        return records.getDisplayItems().get(position);
    }

    void deleteItem(AccountingRecord item) {
        // AccountingRecords.delete returns the removed index, or -1 when the record is not
        // displayed, and then no notification is sent.
        int position = AccountingRecords.delete(records.getDisplayItems(), item);
        if(position != -1)
            notifyItemRemoved(position);
    }

    void updateItem(AccountingRecord item) {
        int position = AccountingRecords.update(records.getDisplayItems(), item);
        if(position != -1)
            notifyItemChanged(position);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);
        return new RecordViewHolder(itemView);
    }

    public int getItemCount() {
        return records.getDisplayItems().size();
    }

    /**
     * Ids are positions, so they change when rows before them are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    protected List<AdditionalFieldValue> getAdditionalValues(AccountingRecord item) {
        // Looks up extra field values by the record's flow type and record index on each call.
        return dataFile.getAdditionalValues(context, item.getFlowType(), item.getRecordIndex());
    }

    public interface OnItemClickListener {
        void onItemClicked(AccountingRecord item);
    }
}
