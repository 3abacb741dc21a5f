/*
 * Shows the accounting records of one period with their totals, narrowed by accounts, categories,
 * text and additional fields. The shared state holds every choice, and update() is the one path
 * that reads it back: it rebuilds the selected accounts and categories, sets the spinner, buttons
 * and date texts, and hands the records to historyRecords. showRecords() then filters those
 * records by text and rebuilds the list adapter and the total. Each user action (spinner, date
 * dialog, step buttons, account and category dialogs, field filters) first writes to state and
 * then calls update().
 */
package com.briratra.view.pager.pages.accounting.history;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.model.history.HistoryService;
import com.briratra.model.history.PeriodConverter;
import com.briratra.model.history.PeriodType;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.pager.pages.accounting.SyncPage;
import com.briratra.view.pager.pages.accounting.history.adapters.HistoryAdaptersFactory;
import com.briratra.view.pager.pages.accounting.history.adapters.RecordsGroup;
import com.briratra.view.pager.pages.accounting.history.filter.FilterByAdditionalFields;
import com.briratra.view.pager.pages.accounting.history.filter.FilterByFields;
import com.briratra.view.pager.pages.accounting.history.filter.FiltersViewBuilder;
import com.briratra.view.pager.pages.accounting.history.filter.IFilterByFields;
import com.briratra.view.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The History tab: the records of a day, week, month, year or custom range with their totals,
 * filtered by accounts, categories, text and additional fields. The period, its dates and the
 * filters live in State, so other screens (the widget, the accounts dialog) can set them.
 * Edit, copy and delete are offered by HistoryAdaptersFactory behind its licence check.
 */
public class HistoryPage extends SyncPage {
    /**
     * Ids of the options menu items; onOptionsItemSelected matches on them and hands any other id
     * to the superclass.
     */
    private static final int MenuFilter = 41;
    private static final int MenuSort = 42;
    private static final int MenuDetails = 43;

    private final TimePeriodPresenter periodPresenter = new TimePeriodPresenter();
    private HistoryService historyService;
    private HistoryRecords historyRecords;
    private HistoryAdaptersFactory adaptersFactory;
    private HistoryPageState pageState;
    private HistoryDatesButtonsManager datesButtonsManager;
    private HistoryStringViewer stringViewer;
    private FilterByAdditionalFields additionalFieldsFilter;
    private PeriodStrings periodStrings;
    private Spinner periodSpinner;
    private Button accountsButton;
    private Button categoriesButton;
    private View filterLayout;
    private TextView totalView;

    /**
     * Copies of the period held in state; update() replaces all three from state, and
     * setSelectedPeriod writes them back first.
     */
    private PeriodType periodType;
    /**
     * The same Calendar object is changed in place by setPeriodBeginField and the date dialog, so
     * those changes only last if setSelectedPeriod saves them before the next update().
     */
    private Calendar periodBegin;
    private Calendar periodEnd;
    /**
     * Names, not indexes: update() rebuilds this list from the saved account indexes each time.
     */
    private List<String> selectedAccounts = new ArrayList<>();

    /**
     * If the data file can't be read, the error is logged and an empty list comes back, so every
     * saved account index is dropped and the accounts button is given a total of 0.
     */
    private List<String> getAccountNames() {
        try {
            return dataFile.getAccountNames();
        } catch (MofixException e) {
            FileLogger.log(e);
            return new ArrayList<>();
        }
    }

    /**
     * Only a Custom range uses periodEnd; a fixed period is built from its begin date and type, so
     * a stale periodEnd has no effect on it.
     */
    private DatesPeriod getDatesPeriod() {
        return periodType == PeriodType.Custom
                ? new DatesPeriod(periodBegin, periodEnd)
                : new DatesPeriod(periodBegin, periodType);
    }

    /**
     * The saved selection is resolved against the categories the service currently has; if that
     * fails, the error is logged and no categories are selected.
     */
    private List<CategoryBase> getSelectedCategories() {
        try {
            return state.getHistorySelectedCategory(historyService.getCategories());
        } catch (MofixException e) {
            FileLogger.log(e);
            return new ArrayList<>();
        }
    }

    /**
     * The panel's visibility comes from state, and showFilter writes the same flag back. Typing
     * re-filters only the records already loaded (showRecords), without reading the data file
     * again.
     */
    private void initFilters(View view) {
        filterLayout = view.findViewById(R.id.history_filter);
        showFilter(state.getHistoryFilterIsExpanded());
        ((EditText) view.findViewById(R.id.history_filter_text)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A leading "-" shows the records that don't contain the rest.
                historyRecords.updateCommonFilter(s.toString());
                showRecords();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Without a data file there are no sheets to take the fields from.
        if (dataFile.getSheetExpense() == null)
            return;
        // The builder's common-filter callback does nothing, because the text box above already
        // drives it. A field change runs a full update(), since that filter is applied to all
        // records before the period is cut out.
        new FiltersViewBuilder(getActivity(), dataFile, new IFilterByFields() {
            @Override
            public void updateCommonFilter(String strValue) {
            }

            @Override
            public void updateFilterByFields(AdditionalField field, String strValue) {
                additionalFieldsFilter.updateFilterByFields(field, strValue);
                update();
            }
        }).addFilters(view.findViewById(R.id.history_fields_filters));
    }

    /**
     * The spinner lists periodStrings and the converter maps a chosen string back to a PeriodType.
     * update() selects an entry with getPeriodIndex, so the entry order and the converter have to
     * match.
     */
    private void initPeriodSpinner(View view) {
        periodStrings = new PeriodStrings(getActivity());
        final PeriodConverter periodConverter = new PeriodConverter(periodStrings);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, periodStrings.getPeriods());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner = view.findViewById(R.id.history_period);
        periodSpinner.setAdapter(adapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                PeriodType selected = periodConverter.convert((String) parent.getItemAtPosition(position));
                // The spinner also reports the selection that update() makes.
                if (selected != periodType)
                    setSelectedPeriod(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Records of the period are filtered again by text; the list and the totals are rebuilt.
     */
    private void showRecords() {
        // Filtering comes first so the adapter and the total are both built from the same display
        // records.
        historyRecords.doFiltering();
        adaptersFactory.initAdapter(new WeakReference<>(getActivity()), periodType, selectedAccounts,
                periodBegin, periodEnd, historyRecords);
        stringViewer.setTotalView(totalView, historyRecords.getDisplayRecords(), selectedAccounts);
    }

    /**
     * The picked day goes into the begin or end date, then the period is saved and shown again.
     */
    private void showDateDialog(final boolean isBegin) {
        // The dialog opens on the current date. The callback reads the field again when it fires,
        // because update() may have replaced periodBegin or periodEnd with new objects from state
        // in the meantime; the picker's zero-based month matches Calendar.set.
        Calendar date = isBegin ? periodBegin : periodEnd;
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (view, year, month, day) -> {
                    (isBegin ? periodBegin : periodEnd).set(year, month, day);
                    setSelectedPeriod(periodType);
                },
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (settingsService.showDateDialogAsCalendar())
            DateUtils.setDatePickerDialogAsCalendar(dialog);
        dialog.show();
    }

    /**
     * The panel's visibility and the saved expanded flag always change together; the Filter menu
     * item toggles them.
     */
    private void showFilter(boolean expanded) {
        filterLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        state.setHistoryFilterIsExpanded(expanded);
    }

    /**
     * Steps the begin date back by one period of the current type, then saves and shows it.
     */
    void decrementDate() {
        historyService.decrementDate(periodBegin, periodType);
        setSelectedPeriod(periodType);
    }

    /**
     * Deletes a record, or every record of a group, then saves and syncs; the list is read again
     * when the pages are notified.
     */
    public void deleteRecord(final AccountingRecord record) {
        // The task runs inside doTaskAndSave's save-and-sync. A group deletes its own records
        // straight from the data file and then asks for a cache refresh; a single record goes
        // through historyService.
        doTaskAndSave(new TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                if (record instanceof RecordsGroup) {
                    ((RecordsGroup) record).deleteRecords(dataFile);
                    dataFile.refreshCacheInTheFuture();
                } else {
                    historyService.deleteRecord(record);
                }
            }
        });
    }

    /**
     * The live begin date; callers may change it and then call setSelectedPeriod.
     */
    public Calendar getHistoryPeriodBegin() {
        // The field itself is returned, not a copy.
        return periodBegin;
    }

    public Calendar getHistoryPeriodEnd() {
        return periodEnd;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_history;
    }

    @Override
    public int getPageId() {
        return TabType.History.ordinal();
    }

    void incrementDate() {
        historyService.incrementDate(periodBegin, periodType);
        setSelectedPeriod(periodType);
    }

    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        historyService = new HistoryService(getActivity());
        stringViewer = new HistoryStringViewer(getActivity());
        pageState = new HistoryPageState(this);
        datesButtonsManager = new HistoryDatesButtonsManager(this, view);
        additionalFieldsFilter = new FilterByAdditionalFields(dataFile);
        adaptersFactory = new HistoryAdaptersFactory(dataFile, getActivity(),
                view.findViewById(R.id.history_list), this);
        historyRecords = new HistoryRecords(state, adaptersFactory, new FilterByFields(getActivity(), dataFile));
        totalView = view.findViewById(R.id.history_total);
        accountsButton = view.findViewById(R.id.history_button_accounts);
        accountsButton.setOnClickListener(v -> pageState.showChangeAccountDialog());
        categoriesButton = view.findViewById(R.id.history_button_categories);
        categoriesButton.setOnClickListener(v -> pageState.showChangeCategoriesDialog());
        initPeriodSpinner(view);
        initFilters(view);
    }

    @Override
    public void notifyMe() {
        // Any notification reloads everything from state and the data file.
        update();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment only gets onCreateOptionsMenu and onOptionsItemSelected after it declares an
        // options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MenuFilter, Menu.NONE, R.string.history_menu_filter);
        menu.add(Menu.NONE, MenuSort, Menu.NONE, R.string.history_menu_sort);
        menu.add(Menu.NONE, MenuDetails, Menu.NONE, R.string.history_menu_details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MenuFilter:
                showFilter(filterLayout.getVisibility() != View.VISIBLE);
                return true;
            case MenuSort:
                // Sort and detail modes change only the display, so the list is rebuilt from the
                // loaded records without a reload.
                historyRecords.changeSortMode();
                showRecords();
                return true;
            case MenuDetails:
                historyRecords.changeDetailsMode();
                showRecords();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pageState is created with the view, so it may be null when state is saved before the
        // view exists.
        if (pageState != null)
            pageState.onSaveInstanceState(outState);
    }

    /**
     * After recreation the page state listens again for a dialog that is still open.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && pageState != null)
            pageState.onViewStateRestored(savedInstanceState);
    }

    /**
     * Indexes into the data file's account list; update() turns them into names and drops any
     * index past the end.
     */
    void setDialogSelectedAccounts(List<Integer> selectedAccounts) {
        state.setHistoryAccounts(selectedAccounts);
        update();
    }

    /**
     * Nothing is saved or redrawn here.
     */
    public void setPeriodBeginField(int calendarField, int value) {
        periodBegin.set(calendarField, value);
    }

    /**
     * Saves the period with its dates and shows it. Fixed periods move only the begin date, so a
     * custom range keeps its end, and its begin is kept apart and restored when Custom is chosen.
     */
    public void setSelectedPeriod(PeriodType type) {
        // Trace: going from Month to Custom loads the saved custom begin into periodBegin. Picking
        // a date while already in Custom stores the current begin as the custom begin. Going from
        // Custom to Month leaves the saved custom begin unchanged and keeps both dates.
        if (type == PeriodType.Custom && periodType != PeriodType.Custom)
            periodBegin = state.getHistoryCustomPeriodBegin();
        else if (type == PeriodType.Custom)
            state.setHistoryCustomPeriodBegin(periodBegin);
        // All three are written before update(), because update() reads them back from state.
        state.setHistoryPeriod(type);
        state.setHistoryPeriodBegin(periodBegin);
        state.setHistoryPeriodEnd(periodEnd);
        update();
    }

    void setSelectedCategories(List<CategoryBase> selectedCategories) {
        state.setHistorySelectedCategory(selectedCategories);
        update();
    }

    void showChangePeriodBeginDialog() {
        showDateDialog(true);
    }

    void showChangePeriodEndDialog() {
        showDateDialog(false);
    }

    /**
     * Reads the period and the filters from State and shows the records of the period again.
     */
    @Override
    protected void update() {
        // Pages are notified from their attachment on, before the view may exist.
        if (historyRecords == null)
            return;
        // Fields are overwritten from state, so in-place edits that were never saved are discarded
        // here.
        periodType = state.getHistoryPeriod();
        periodBegin = state.getHistoryPeriodBegin();
        periodEnd = state.getHistoryPeriodEnd();

        List<String> accounts = getAccountNames();
        selectedAccounts = new ArrayList<>();
        // Example: with accounts [Cash, Card] and saved indexes [0, 2], the selection is [Cash];
        // index 2 is dropped because it is out of range.
        for (int index : state.getHistoryAccounts()) {
            if (index < accounts.size())
                selectedAccounts.add(accounts.get(index));
        }
        List<CategoryBase> selectedCategories = getSelectedCategories();
        // The button text is built from the selected names and the total count of accounts.
        accountsButton.setText(historyService.getAccountsString(selectedAccounts, accounts.size()));
        categoriesButton.setText(historyService.getCategoriesString(selectedCategories));

        // This selection fires onItemSelected again, which ignores it because the type is
        // unchanged.
        periodSpinner.setSelection(periodStrings.getPeriodIndex(periodType));
        DatesPeriod datesPeriod = getDatesPeriod();
        // The manager adjusts the date buttons to the period type; the begin button shows the
        // whole period, and the end button shows the end day.
        datesButtonsManager.setHistoryButtons(periodType);
        datesButtonsManager.setPeriodBeginButtonText(periodPresenter.getPresentation(datesPeriod, periodType));
        datesButtonsManager.setPeriodEndButtonText(periodPresenter.getDay(periodEnd));

        // The additional fields filter applies to all records, the others to the period's.
        historyRecords.updateItems(additionalFieldsFilter.doFiltering(historyService.tryToGetAllRecords()),
                historyService, datesPeriod, selectedAccounts, selectedCategories);
        showRecords();
    }

    /**
     * Deletion updates the pages through notifyMe, this page included.
     */
    @Override
    protected void updateAfterTask() {
    }
}
