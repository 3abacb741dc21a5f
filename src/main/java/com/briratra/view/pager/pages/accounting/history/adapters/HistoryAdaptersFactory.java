/*
 * Chooses and installs the history RecyclerView adapter from the selected period: a years list for
 * a custom period spanning calendar years, a months list for a year period, otherwise a record
 * list in short or normal detail mode. initAdapter builds an adapter on every call, but
 * AdapterState decides whether it replaces the one shown. Clicks on year or month rows narrow the
 * page's period through HistoryPage, which leads to a new initAdapter call. Clicks on records open
 * an action dialog gated on the full version. Item change and deletion calls are forwarded only
 * while a RecordsAdapter is installed.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.history.DisplayInfo;
import com.briratra.model.history.PeriodType;
import com.briratra.model.settings.PayedSettings;
import com.briratra.view.edit.EditorLauncher;
import com.briratra.view.pager.pages.accounting.EditRestrictionsDialog;
import com.briratra.view.pager.pages.accounting.history.HistoryPage;
import com.briratra.view.pager.pages.accounting.history.HistoryRecords;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.MonthStatistics;
import com.briratra.view.pager.pages.accounting.history.adapters.statistics.YearStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryAdaptersFactory implements HistoryRecords.IRecordsChangeListener {

    private final IDataFile dataFile;
    private final Context context;
    private final RecyclerView historyList;
    private final PayedSettings settingsService;
    private final HistoryPage historyPage;

    private RecyclerView.Adapter<?> historyListAdapter;

    /**
     * Group rows and single-record rows share one dialog. Groups are passed as AccountingRecord
     * with needToEdit false, so they get no Edit option.
     */
    private RecordsShortAdapter.OnGroupClickListener createOnGroupClickListener(final WeakReference<Activity> activityWref) {
        return new RecordsShortAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClicked(RecordsGroup group) {
                showActionChooseDialog(activityWref, group, false);
            }

            @Override
            public void onItemClicked(AccountingRecord item) {
                showActionChooseDialog(activityWref, item, true);
            }
        };
    }

    /**
     * Builds the months adapter for the year of periodBegin. A month click narrows the range
     * inside a custom period; for other period types it switches to a Month period. It also
     * unregisters the list from the page's context menu.
     */
    private RecyclerView.Adapter<?> initMonthList(HistoryRecords historyRecords,
                                                  List<String> accounts, Calendar periodBegin,
                                                  final PeriodType periodType) {
        List<AccountingRecord> records = historyRecords.getDisplayItemsWithUpdate();
        RecyclerView.Adapter<?> adapter = new MonthsAdapter(context, accounts,
                records, periodBegin.get(Calendar.YEAR),
                new MonthsAdapter.OnItemClickListener<MonthStatistics>() {
                    @Override
                    public void onItemClicked(MonthStatistics item) {
                        if(periodType == PeriodType.Custom)
                            selectMonthForCustomPeriod(item.getMonthNumber());
                        else
                            selectMonth(item.getMonthNumber());
                    }
                });
        historyPage.unregisterForContextMenu(historyList);
        return adapter;
    }

    /**
     * Short detail mode gets the grouped short adapter, and every other mode gets the normal
     * adapter.
     */
    private RecyclerView.Adapter<?> initRecordsList(final WeakReference<Activity> activityWref,
                                                    HistoryRecords historyRecords,
                                                    final PeriodType periodType) {
        DisplayInfo.DetailsMode detailsMode = historyRecords.getDisplayInfo().getDetailsMode();
        if(detailsMode == DisplayInfo.DetailsMode.Short)
            return new RecordsShortAdapter(context, periodType, historyRecords, dataFile, createOnGroupClickListener(activityWref));
        else
            return new RecordsNormalAdapter(context, periodType, historyRecords, dataFile, createOnGroupClickListener(activityWref));
    }

    /**
     * Runs once from the constructor; later adapters are swapped onto the same layout manager and
     * animator.
     */
    private void initRecyclerView() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        historyList.setLayoutManager(mLayoutManager);
        historyList.setItemAnimator(itemAnimator);
    }

    private RecyclerView.Adapter<?> initYearsList(HistoryRecords historyRecords, List<String> accounts) {
        List<AccountingRecord> records = historyRecords.getDisplayItemsWithUpdate();
        return new YearsAdapter(context, accounts, records,
                new YearsAdapter.OnItemClickListener<YearStatistics>() {
                    @Override
                    public void onItemClicked(YearStatistics item) {
                        // Moving the begin year and switching to a Year period makes the page show
                        // the months list for that year.
                        historyPage.setPeriodBeginField(Calendar.YEAR, item.getYear());
                        historyPage.setSelectedPeriod(PeriodType.Year);
                    }
                });
    }

    /**
     * For example, a custom period from 15 Nov 2022 to 10 Feb 2023 gives true, while a custom
     * period inside 2023 gives false and shows records.
     */
    private boolean needToShowYearsList(PeriodType periodType, Calendar periodBegin, Calendar periodEnd) {
        return (periodType == PeriodType.Custom) && (periodBegin.get(Calendar.YEAR) != periodEnd.get(Calendar.YEAR));
    }

    /**
     * The first Delete tap only turns the row text into a red confirmation message. A Delete tap
     * with deleteConfirmed already set removes the record and closes the dialog. Edit and Copy
     * open the editor at once and close the dialog.
     */
    private void processItemSelection(Activity activity, AlertDialog actionChooseDialog,
                                      boolean deleteConfirmed, View view, AccountingRecord item, RecordAction action) {
        switch (action) {
            case Delete:
                if(deleteConfirmed) {
                    historyPage.deleteRecord(item);
                    actionChooseDialog.dismiss();
                }
                ((TextView)view.findViewById(android.R.id.text1)).setText(R.string.confirm_message);
                ((TextView)view.findViewById(android.R.id.text1))
                        .setTextColor(android.graphics.Color.RED);
                break;
            case Edit:
                EditorLauncher.editRecord(activity, item);
                actionChooseDialog.dismiss();
                break;
            case Copy:
                EditorLauncher.copyRecord(activity, item);
                actionChooseDialog.dismiss();
                break;
        }
    }

    private void selectMonth(int monthNumber){
        // Setting the day to 1 first keeps the begin date on the first of the chosen month.
        historyPage.setPeriodBeginField(Calendar.DAY_OF_MONTH, 1);
        historyPage.setPeriodBeginField(Calendar.MONTH, monthNumber);
        historyPage.setSelectedPeriod(PeriodType.Month);
    }

    /**
     * Both page Calendars are changed in place, and the returned values are ignored.
     */
    private void selectMonthForCustomPeriod(int monthNumber) {
        setMonthBeginForCustom(monthNumber, historyPage.getHistoryPeriodBegin());
        setMonthEndForCustom(monthNumber, historyPage.getHistoryPeriodEnd());
        historyPage.setSelectedPeriod(PeriodType.Custom);
    }

    /**
     * If the begin date is already in the clicked month, it stays as is (15 March stays 15 March).
     * Otherwise it moves to the first of the clicked month.
     */
    private Calendar setMonthBeginForCustom(int monthNumber, Calendar selectedDate) {
        if(selectedDate.get(Calendar.MONTH) == monthNumber)
            return selectedDate;
        selectedDate.set(Calendar.MONTH, monthNumber);
        selectedDate.set(Calendar.DAY_OF_MONTH, 1);
        return selectedDate;
    }

    private Calendar setMonthEndForCustom(int monthNumber, Calendar selectedDate) {
        if(selectedDate.get(Calendar.MONTH) == monthNumber)
            return selectedDate;
        // The day is set to 1 before the month changes so that moving 31 January to February
        // cannot roll into March. The day is then set to that month's actual last day, so February
        // 2024 ends on the 29th.
        selectedDate.set(Calendar.DAY_OF_MONTH, 1);
        selectedDate.set(Calendar.MONTH, monthNumber);
        selectedDate.set(Calendar.DAY_OF_MONTH, selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        return selectedDate;
    }

    private void showActionChooseDialog(WeakReference<Activity> activityWref, AccountingRecord item, boolean needToEdit){
        // Insertion order defines the list order, so tap index i maps through values() to Delete
        // (0), Copy (1) and Edit (2, only when present).
        LinkedHashMap<String, RecordAction> map = new LinkedHashMap<>();
        map.put(StringHelper.getString(R.string.menu_delete), RecordAction.Delete);
        map.put(StringHelper.getString(R.string.menu_copy), RecordAction.Copy);
        if(needToEdit) map.put(StringHelper.getString(R.string.menu_edit), RecordAction.Edit);
        String[] items = new String[map.size()];
        AlertDialog actionChooseDialog = new AlertDialog.Builder(context)
                .setItems(map.keySet().toArray(items), null)
                .create();

        // The first tap on "delete" only asks for confirmation, the next one deletes
        final boolean deleteConfirmed[] = new boolean[] { false };
        // This replaces the builder's null click handler. Free-version users see the restrictions
        // dialog on every tap. Any tap that passes that check arms the delete confirmation, even
        // if the activity has already been collected and nothing else happens.
        actionChooseDialog.getListView().setOnItemClickListener(
                (adapterView, view, i, l) -> {
                    if(!settingsService.isFullVersion()) {
                        showRestrictionsDialog();
                        return;
                    }
                    Activity activity = activityWref.get();
                    if(activity != null) {
                        List<RecordAction> actions = new ArrayList<>(map.values());
                        processItemSelection(activity, actionChooseDialog, deleteConfirmed[0],
                                view, item, actions.get(i));
                    }
                    deleteConfirmed[0] = true;
                });

        actionChooseDialog.show();
    }

    private void showRestrictionsDialog() {
        EditRestrictionsDialog dialog = new EditRestrictionsDialog();
        dialog.show(historyPage.getFragmentManager(), "free_version_restrictions");
    }


    /**
     * Also creates the AdapterState with its null-filled start and configures the RecyclerView
     * before any adapter is set.
     */
    public HistoryAdaptersFactory(final IDataFile dataFile, final Context context,
                                  final RecyclerView historyList, HistoryPage fragment) {
        this.dataFile = dataFile;
        this.context = context;
        this.historyList = historyList;
        this.historyPage = fragment;
        settingsService = new PayedSettings(context);
        state = new AdapterState();
        initRecyclerView();
    }

    private AdapterState state;

    /**
     * Does nothing unless a records adapter is installed. The remembered records are updated first
     * without a refresh, then the adapter removes the row from its display list and notifies the
     * view.
     */
    public void deleteItem(AccountingRecord item) {
        if(item == null) return;

        if(historyListAdapter != null && historyListAdapter instanceof RecordsAdapter) {
            state.delete(item);
            ((RecordsAdapter) historyListAdapter).deleteItem(item);
        }
    }

    private RecyclerView.Adapter<?> createAdapter(WeakReference<Activity> activityWref, PeriodType periodType,
                                                  List<String> accounts, Calendar periodBegin,
                                                  Calendar periodEnd, HistoryRecords historyRecords) {
        RecyclerView.Adapter<?> historyListAdapter;
        // The years check comes first, so a custom period spanning years never reaches the records
        // branch.
        if (needToShowYearsList(periodType, periodBegin, periodEnd))
            historyListAdapter = initYearsList(historyRecords, accounts);
        else if (periodType == PeriodType.Year)
            historyListAdapter = initMonthList(historyRecords, accounts, periodBegin, periodType);
        else
            historyListAdapter = initRecordsList(activityWref, historyRecords, periodType);
        return historyListAdapter;
    }

    public void initAdapter(WeakReference<Activity> activityWref, PeriodType periodType,
                            List<String> accounts, Calendar periodBegin, Calendar periodEnd,
                            HistoryRecords historyRecords) {

        // The adapter is built before the comparison, so its constructor side effects happen even
        // when it is thrown away.
        RecyclerView.Adapter<?> adapter = createAdapter(activityWref, periodType, accounts,
                periodBegin, periodEnd, historyRecords);

        // On the first call the state holds a null period, so any non-null period type counts as
        // changed and the adapter is installed.
        boolean isInit = state.equal(periodType, accounts, periodBegin, periodEnd, historyRecords);
        state.update(periodType, accounts, periodBegin, periodEnd, historyRecords);

        // The state is already updated at this point, so the next comparison runs against these
        // arguments even when the list was left as it was.
        if(isInit) return;
        historyListAdapter = adapter;
        historyList.setAdapter(historyListAdapter);
    }

    @Override
    public void onChanged(int position) {
        // -1 means the record is not in the displayed list; only record lists are notified,
        // because period lists show totals, not single rows.
        if(position == -1)
            return;
        if(historyListAdapter != null && historyListAdapter instanceof RecordsAdapter)
            historyListAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleted(int position) {
        if(position == -1)
            return;

        if(historyListAdapter != null && historyListAdapter instanceof RecordsAdapter) {
            historyListAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * The same rules as deleteItem apply: null items and period adapters are ignored.
     */
    public void updateItem(AccountingRecord item) {
        if(item == null) return;

        if(historyListAdapter != null && historyListAdapter instanceof RecordsAdapter) {
            state.update(item);
            ((RecordsAdapter) historyListAdapter).updateItem(item);
        }
    }

    private enum RecordAction {
        Delete,
        Edit,
        Copy
    }
}
