/*
 * Provides the shared screen logic for entering a money operation: an amount field, a date button,
 * a calculator button and a description field with auto-complete. Subclasses hold the operation's
 * data behind the abstract save and get methods, and saveState copies the visible fields into
 * them. Saving builds a task that checks the amount and runs saveFlow, which passes date, amount
 * and description to addRecord. After the task, updateAfterTask clears the operation and reloads
 * the fields through update. The CalculatorState is created in onCreate, written to the saved
 * state and registered again after restore, so a calculator result can still reach sumEdit.
 */
package com.briratra.view.pager.pages.accounting;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.briratra.R;
import com.briratra.model.data.favorite.OperationHeader;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.settings.DataFileSettings;
import com.briratra.model.utils.NumberCorrector;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.billing.IBuyingSubject;
import com.briratra.view.calc.ICalculatorResultListener;
import com.briratra.view.pager.DecimalDigitsInputFilter;
import com.briratra.view.pager.pages.accounting.description.DictionaryAutoFillAdapter;
import com.briratra.view.pager.pages.accounting.listenerstate.CalculatorState;
import com.briratra.view.utils.ClickableLinkBuilder;
import com.briratra.view.utils.DateUtils;

import java.util.Calendar;

public abstract class MoneyAccountingPage<T extends OperationHeader>
        extends PageWithFavoriteOperations<T>
        implements ICalculatorResultListener {

    /**
     * Bundle key under which onSaveInstanceState stores calcState and restoreCalcStateListener
     * reads it back.
     */
    private static final String CalcStateKey = "calc_state";
    private NumberPresenter numberPresenter;

    private Button dateButton;
    private ImageButton calcButton;

    /**
     * Replaced by the deserialized instance when saved state holds one; the calculator dialog,
     * setCalculatedResult and onDetach all go through it.
     */
    private CalculatorState calcState;

    protected EditText sumEdit;

    AutoCompleteTextView descriptionEdit;


    /**
     * Hands the purchase offer to the host activity. A host that does not implement IBuyingSubject
     * gets a RuntimeException, so this page can only be hosted by such activities.
     */
    private void activateTrial() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IBuyingSubject) {
            ((IBuyingSubject) activity).offerBuying();
        } else
            throw new RuntimeException(MoneyAccountingPage.class.getName() +
                    " this fragment should be only in Activity that implements IBuyingSubject");
    }

    /**
     * The returned task replaces the always-true validation of TaskWithSaveAndSync, so an empty
     * amount field stops the save with a warning toast. Its inherited post step asks the page to
     * save the file.
     */
    private Task createSaveTask() {
        return new TaskWithSaveAndSync(this) {

            @Override
            protected void doTask() {
                saveFlow();
            }

            @Override
            protected boolean taskIsValid() {
                if (sumEdit.length() == 0) {
                    Toast.makeText(getActivity(), R.string.save_warning_enter_amount, Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Field text normalized by NumberCorrector; saveFlow passes it on as a string, and saveState
     * parses it to a float.
     */
    private String getSum() {
        return NumberCorrector.correctString(sumEdit.getText().toString());
    }

    private void initDescriptionField(View view) {
        descriptionEdit = view.findViewById(R.id.edit_descr);
        setDescriptionAutoFill();
    }


    /**
     * Runs after a finished task. The subclass clears its stored operation and focus returns to
     * the amount for the next entry. Other pages are told to refresh, and update then reloads this
     * page's fields from the cleared data.
     */
    private void resetFlow() {
        clearFlow();
        sumEdit.requestFocus();
        notifyOthersForUpdate();
        update();
    }


    /**
     * Does nothing without saved state. Otherwise the deserialized state replaces the one made in
     * onCreate, and this fragment is registered with the current activity again; a missing entry
     * leaves calcState as it was.
     */
    private void restoreCalcStateListener(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        calcState = (CalculatorState) savedInstanceState.getSerializable(CalcStateKey);
        if (calcState != null) {
            calcState.registerListener(getActivity(), this);
        }
    }

    private void save() {
        doTaskAndSave(createSaveTask());
    }

    private void saveAndClose() {
        doTaskSaveAndClose(createSaveTask());
    }


    /**
     * Returns false when addRecord rejects the entry or when external storage is not mounted; the
     * amount field is emptied only on success. An empty description is passed as null, so
     * addRecord never receives an empty string.
     */
    private boolean saveFlow() {
        Calendar flowDate = getSavedDate();
        String flowSum = getSum();
        String flowDescription = getFlowDescription();
        if (flowDescription.length() == 0) {
            flowDescription = null;
        }
        if (!addRecord(flowDate, flowSum, flowDescription)) {
            return false;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }
        sumEdit.setText("");

        return true;
    }

    /**
     * Falls back to the built-in trial-activation string when settings hold no purchase message.
     */
    private void setBuyProMsg(TextView view) {
        String purchaseMessage = settingsService.getPurchaseMessage();
        if (purchaseMessage.isEmpty()) {
            view.setText(R.string.activate_trial);
        } else {
            view.setText(purchaseMessage);
        }
    }

    /**
     * Marks the state as needing a listener and registers this page before the dialog opens. The
     * dialog also gets sumEdit, and its result arrives in setCalculatedResult.
     */
    private void showCalculatorDialog() {
        calcState.setNeedToRegisterAsListener();
        calcState.registerListener(getActivity(), this);
        calcState.showDialog(this.getActivity(), this.getFragmentManager(), sumEdit);
    }

    /**
     * The picker opens on the saved date. The callback starts from the saved date again and
     * replaces only year, month and day, so the other Calendar fields are kept. The picker's month
     * is zero-based like Calendar's (March is 2), so it is stored unchanged.
     */
    private void showDateDialog() {
        Calendar calendar = getSavedDate();
        DatePickerDialog dialog = new DatePickerDialog(this.getActivity(),
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    Calendar dateFromDatePicker = getSavedDate();
                    dateFromDatePicker.set(Calendar.YEAR, selectedYear);
                    dateFromDatePicker.set(Calendar.MONTH, selectedMonth);
                    dateFromDatePicker.set(Calendar.DAY_OF_MONTH, selectedDay);
                    saveDate(dateFromDatePicker);
                    updateDate();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // If the calendar style cannot be applied, the setting is switched off, so later dialogs
        // skip the attempt and show the default picker.
        if (settingsService.showDateDialogAsCalendar()) {
            boolean dialogAsCalendarSet = DateUtils.setDatePickerDialogAsCalendar(dialog);
            if (!dialogAsCalendarSet) {
                settingsService.setShowDateDialogAsCalendar(false);
            }
        }

        dialog.show();
    }

    private void updateDate() {
        Calendar calendar = getSavedDate();
        dateButton.setText(dateFormatter.format(calendar.getTime()));
    }

    /**
     * A saved sum of 0 leaves the field's text untouched, so a cleared operation does not show
     * "0".
     */
    private void updateSum() {
        Float sum = getSavedSum();
        if (sum != 0) {
            sumEdit.setText(numberPresenter.getNumberString(Double.valueOf(sum.floatValue())));
        }
    }


    /**
     * Returning false makes saveFlow stop before the storage check and keeps the amount in the
     * field.
     */
    protected abstract boolean addRecord(Calendar date, String sum, String description);


    protected abstract void clearFlow();

    protected abstract String getFlowDescription();


    protected abstract String getFlowStringIdentifier();


    protected abstract FlowType getFlowType();


    protected abstract Calendar getSavedDate();


    protected abstract Float getSavedSum();


    /**
     * The parent runs first and binds the favorite-operations link; then the calculator listener
     * is restored and the views are bound. Amount input passes through a DecimalDigitsInputFilter
     * built with 2. On the one device model named by the constant, the field uses phone-style
     * input instead.
     */
    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        super.initOnViewCreated(view, savedInstanceState);
        restoreCalcStateListener(savedInstanceState);
        numberPresenter = new NumberPresenter();
        calcButton = view.findViewById(R.id.button_calc);
        calcButton.setOnClickListener(this);
        dateButton = view.findViewById(R.id.buttonDate);
        dateButton.setOnClickListener(this);
        sumEdit = view.findViewById(R.id.edit_sum);
        sumEdit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        initDescriptionField(view);
        final String phoneWithoutKeyboard = "ST27i";
        if (Build.MODEL.equals(phoneWithoutKeyboard)) {
            sumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Returns at once for a null view, which updateOpenDataFileLink passes when getView has none.
     * Otherwise it shows the data file name from settings and turns the text into an opening link.
     */
    void initOpenDataFileView(View viewOfClass, int textViewId) {
        if (viewOfClass == null) return;
        DataFileSettings dataFileSettings = new DataFileSettings(getActivity());
        TextView view = viewOfClass.findViewById(textViewId);
        view.setText(dataFileSettings.getDataFileName());
        initTextViewAsOpeningLink(viewOfClass, textViewId);
    }

    /**
     * Ignores a null view. In the full version the link is hidden. Otherwise it shows the purchase
     * text and offers the purchase on tap. notifyMe calls this again, so the link follows the
     * current version state.
     */
    void initTrialActivator(TextView view) {
        if (view == null) {
            return;
        }
        if (settingsService.isFullVersion()) {
            view.setVisibility(View.GONE);
        } else {
            setBuyProMsg(view);
            ClickableLinkBuilder.setTextViewAsClickableLink(view);
            view.setOnClickListener(v -> MoneyAccountingPage.this.activateTrial());
        }
    }

    /**
     * Buttons are matched by identity; any other click, such as the favorite link, goes to the
     * parent.
     */
    @Override
    public void onClick(View v) {
        if (v == dateButton) {
            showDateDialog();
        } else if (v == calcButton) {
            showCalculatorDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        calcState = new CalculatorState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.full_save_menu, menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Uses the variant that leaves the calculator state unchanged, unlike setCalculatedResult,
     * which calls unregisterListener once a result has arrived.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        calcState.unregisterListenerWithoutChangingState(getActivity(), this);
    }

    /**
     * Save keeps the page open, and save-and-exit starts the task with the close flag set; other
     * items go to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_save) {
            save();
            return true;
        } else if (id == R.id.menu_save_and_exit) {
            saveAndClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CalcStateKey, calcState);
    }

    /**
     * Restores the calculator listener at this lifecycle point as well, with the same null checks
     * as in initOnViewCreated.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreCalcStateListener(savedInstanceState);
    }

    protected abstract void saveDate(Calendar date);


    protected abstract void saveDescription(String description);


    /**
     * Copies the visible fields into the subclass's store. Amount text that Float.parseFloat
     * rejects is stored as 0f, which updateSum treats as no amount.
     */
    @Override
    protected void saveState() {
        super.saveState();
        try {
            saveSum(Float.parseFloat(getSum()));
        } catch (NumberFormatException e) {
            saveSum(0f);
        }
        setFlowSpecificData();
        String description = descriptionEdit.getText().toString();
        saveDescription(description);
    }

    protected abstract void saveSum(float sum);


    /**
     * Shows the calculator's result in the amount field, then unregisters this page until the
     * calculator is opened again.
     */
    @Override
    public void setCalculatedResult(double result) {
        sumEdit.setText(NumberPresenter.getString(Double.valueOf(result)));
        calcState.unregisterListener(getActivity(), this);
    }

    /**
     * Writes the description to the store before the field, so both hold the same value.
     */
    protected void setDescription(String description) {
        saveDescription(description);
        descriptionEdit.setText(description);
    }

    /**
     * Rebuilt on every update, so suggestions follow the data file's current descriptions and
     * frequencies for this flow type. A threshold of 1 shows suggestions after the first typed
     * character.
     */
    void setDescriptionAutoFill() {
        DictionaryAutoFillAdapter adapter = new DictionaryAutoFillAdapter(
                dataFile.getAllDescriptionsWithFrequency(getFlowType()),
                getFlowDescription(),
                settingsService.getAutoFillCount());
        descriptionEdit.setThreshold(1);
        descriptionEdit.setAdapter(adapter);
    }


    protected abstract void setFlowSpecificData();

    protected void setSum(String sum) {
        sumEdit.setText(sum);
    }

    /**
     * Reloads date, amount and description from stored data, then rebuilds auto-fill around the
     * new description.
     */
    @Override
    protected void update() {
        super.update();
        updateDate();
        updateSum();
        descriptionEdit.setText(getFlowDescription());
        setDescriptionAutoFill();
    }

    /**
     * Clears and reloads this page before the parent's post-task handling.
     */
    @Override
    protected void updateAfterTask() {
        resetFlow();
        super.updateAfterTask();
    }

}
