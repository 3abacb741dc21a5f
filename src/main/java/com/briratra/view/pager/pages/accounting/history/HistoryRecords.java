/*
 * Holds the history records in layers. historyItems is everything loaded; currentItems is that set
 * filtered by period, accounts and categories; displayRecords is currentItems after the field
 * filter and optional grouping; displayItems is the list built for the adapter. Callers refresh in
 * order: updateItems or updateCurrentItems, then doFiltering, optionally groupRecordsByFields,
 * then getDisplayItemsWithUpdate. Edits go through update or delete, which change every layer and
 * report the affected index in displayItems to the listener.
 */
package com.briratra.view.pager.pages.accounting.history;

import android.content.Context;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.history.AccountingRecords;
import com.briratra.model.history.DisplayInfo;
import com.briratra.model.history.HistoryService;
import com.briratra.model.settings.State;
import com.briratra.view.pager.pages.accounting.history.adapters.RecordsGroup;
import com.briratra.view.pager.pages.accounting.history.filter.FilterByFields;
import com.briratra.view.pager.pages.accounting.salereceipt.SaleReceiptAdditionalFields;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecords {
    private AccountingRecords historyItems = new AccountingRecords();
    private AccountingRecords currentItems = new AccountingRecords();
    /**
     * May be the very same object as currentItems (after updateCurrentItems or with an empty
     * filter), which is why update and delete compare references before touching it.
     */
    private AccountingRecords displayRecords = new AccountingRecords();
    /**
     * Null until getDisplayItemsWithUpdate is first called.
     */
    private List<AccountingRecord> displayItems;
    /**
     * Weak, so this holder does not keep the listener alive; get() may return null and is checked
     * before each notification.
     */
    private WeakReference<IRecordsChangeListener> listener;
    private DisplayInfo displayInfo;
    private final State state;
    private Calendar historyPeriodBegin;
    private Calendar historyPeriodEnd;
    private final FilterByFields filterByFields;

    HistoryRecords(State state, IRecordsChangeListener listener, FilterByFields filterByFields) {
        this.listener = new WeakReference<>(listener);
        this.state = state;
        this.filterByFields = filterByFields;
        // Sort and details modes start from the values persisted in State.
        displayInfo = new DisplayInfo(state.getSortMode(), state.getDetailsMode());
    }

    /**
     * Adds one RecordsGroup per key, then sorts the whole list by ascending date, so groups sit
     * among ungrouped records at their own dates. The long difference is reduced to -1, 0 or 1
     * because compare must return an int.
     */
    private static void addGroupsToResult(List<AccountingRecord> result, Map<String, List<AccountingRecord>> groups) {
        for (Map.Entry<String, List<AccountingRecord>> entry : groups.entrySet())
            result.add(new RecordsGroup(entry.getKey(), entry.getValue()));
        Collections.sort(result, new Comparator<AccountingRecord>() {
            @Override
            public int compare(AccountingRecord lhs, AccountingRecord rhs) {
                long compare = lhs.getDate().getTimeInMillis() - rhs.getDate().getTimeInMillis();
                if (compare < 0) return -1;
                if (compare > 0) return 1;
                return 0;
            }
        });
    }

    /**
     * An empty field value returns false, and the record stays ungrouped. Two expenses whose value
     * is "A" end up in a single list under key "A".
     */
    private static boolean addToGroup(ExpenseSheet sheet, AdditionalField field, Map<String, List<AccountingRecord>> groups, FlowRecord expense) {
        String key = sheet.getAdditionalValueForItem(field, expense.getRecordIndex()).getValue();
        if (key.length() == 0)
            return false;
        List<AccountingRecord> groupItems = groups.get(key);
        if (groupItems == null) {
            groupItems = new ArrayList<>();
            groups.put(key, groupItems);
        }
        groupItems.add(expense);
        return true;
    }

    /**
     * Returns the input list as is when no group field is configured. Otherwise, only FlowRecords
     * with a non-empty field value are merged into groups; all other records pass through
     * unchanged. The size/2 value is only an initial capacity.
     */
    private static List<AccountingRecord> groupRecords(Context context, IDataFile dataFile, List<AccountingRecord> records) {
        AdditionalField additionalField = SaleReceiptAdditionalFields.retrieveGroupField(context, dataFile);
        if (additionalField == null) {
            return records;
        }
        Map<String, List<AccountingRecord>> groups = new HashMap<>();
        List<AccountingRecord> resultRecords = new ArrayList<>(records.size() / 2);
        ExpenseSheet sheetExpense = dataFile.getSheetExpense();
        for (AccountingRecord record : records) {
            if (record instanceof FlowRecord) {
                if (addToGroup(sheetExpense, additionalField, groups, (FlowRecord) record)) {
                    continue;
                }
            }
            resultRecords.add(record);
        }
        addGroupsToResult(resultRecords, groups);
        return resultRecords;
    }

    DisplayInfo.DetailsMode changeDetailsMode() {
        DisplayInfo.DetailsMode detailsMode = displayInfo.changeDetailsMode();
        // The new mode is persisted so it survives a reload.
        state.setHistoryDetailsMode(detailsMode);
        return detailsMode;
    }

    /**
     * Returns the numeric form of the new sort mode, not the enum.
     */
    int changeSortMode() {
        DisplayInfo.SortMode sortMode = displayInfo.changeMode();
        state.setSortMode(sortMode);
        return displayInfo.getModeNumber();
    }

    /**
     * The index is taken from displayItems first, so the listener gets the position that was
     * shown. displayRecords is skipped when it shares the currentItems object, so the record is
     * not deleted twice. Only historyItems uses the updating delete.
     */
    public void delete(AccountingRecord record) {
        int deletedIndex = AccountingRecords.delete(displayItems, record);
        currentItems.deleteNoUpdate(record);
        if (currentItems != displayRecords)
            displayRecords.deleteNoUpdate(record);
        historyItems.deleteWithUpdate(record);
        IRecordsChangeListener listener = this.listener.get();
        if (listener != null)
            listener.onDeleted(deletedIndex);
    }

    /**
     * With an empty filter, displayRecords becomes the currentItems object itself rather than a
     * filtered set.
     */
    public AccountingRecords doFiltering() {
        if (filterByFields.isFilterEmpty())
            displayRecords = currentItems;
        else displayRecords = filterByFields.doFiltering(currentItems);
        return displayRecords;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public List<AccountingRecord> getDisplayItems() {
        return displayItems;
    }

    /**
     * Rebuilds the adapter list from displayRecords using the current sort and details modes;
     * getDisplayItems only returns the last build.
     */
    public List<AccountingRecord> getDisplayItemsWithUpdate() {
        displayItems = HistoryService.groupRecords(displayRecords, displayInfo);
        return displayItems;
    }

    public AccountingRecords getDisplayRecords() {
        return displayRecords;
    }

    /**
     * Builds a new AccountingRecords in which only expenses are grouped, so displayRecords no
     * longer shares currentItems. Returns this for chaining.
     */
    public HistoryRecords groupRecordsByFields(Context context, IDataFile dataFile) {
        List<AccountingRecord> expense = displayRecords.getExpense();
        expense = groupRecords(context, dataFile, expense);
        displayRecords = new AccountingRecords(displayRecords.getTransfer(), displayRecords.getProfit(), expense);
        return this;
    }

    public boolean isFilterEmpty() {
        return filterByFields.isFilterEmpty();
    }

    public void setListener(IRecordsChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Same layering as delete: the index comes from displayItems, and displayRecords is updated
     * separately only when it is a different object.
     */
    public void update(AccountingRecord record) {
        int updateIndex = AccountingRecords.update(displayItems, record);
        if (currentItems != displayRecords)
            displayRecords.update(record);
        currentItems.update(record);
        historyItems.update(record);
        IRecordsChangeListener listener = this.listener.get();
        if (listener != null)
            listener.onChanged(updateIndex);
    }

    public void updateCommonFilter(String commonFilter) {
        filterByFields.updateCommonFilter(commonFilter);
    }

    /**
     * Drops any earlier field filtering or grouping; displayRecords equals currentItems until
     * doFiltering runs again.
     */
    void updateCurrentItems(HistoryService historyService, DatesPeriod historyPeriod, List<String> selectedAccounts, List<CategoryBase> selectedCategories) {
        currentItems = historyService.filterRecords(historyItems, historyPeriod, selectedAccounts, selectedCategories);
        displayRecords = currentItems;
    }

    public void updateFilterByFields(AdditionalField field, String filterValue) {
        filterByFields.updateFilterByFields(field, filterValue);
    }

    /**
     * Replaces the full set and immediately recomputes the period, account and category filter.
     */
    void updateItems(AccountingRecords allItems, HistoryService historyService, DatesPeriod historyPeriod, List<String> selectedAccounts, List<CategoryBase> selectedCategories) {
        historyItems = allItems;
        updateCurrentItems(historyService, historyPeriod, selectedAccounts, selectedCategories);
    }

    /**
     * Indices are positions in displayItems.
     */
    public interface IRecordsChangeListener {
        void onChanged(int updateIndex);
        void onDeleted(int deletedIndex);
    }
}
