/*
 * Adds user-defined extra fields to a money accounting page: it builds one input per field of the
 * flow sheet, lets the user add, rename or delete fields, and keeps typed values across rebuilds.
 * Field edits run as save-and-sync tasks against the flow sheet, and updateAfterTask then rebuilds
 * the inputs through reInitFieldsView. Entered values are captured into prevValues, stored per
 * flow type through AdditionalFieldsInfoHolder and used to prefill the inputs when they are
 * recreated. New fields are added from a context menu on the add button, and without the full
 * version the number of fields is capped.
 */
package com.briratra.view.pager.pages.accounting;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.data.favorite.OperationHeader;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.settings.AdditionalFieldsInfoHolder;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.view.billing.RestrictionsDialog;
import com.briratra.view.pager.pages.accounting.flow.DynamicAdditionalFieldControlsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AccountingPageWithVarFields<T extends OperationHeader>
        extends MoneyAccountingPage<T>
        implements DynamicAdditionalFieldControlsBuilder.FieldsEditor {

    /**
     * Item id of the add-field menu entry; onContextItemSelected matches it only within this
     * page's group id.
     */
    private final int AddNewFieldMenuId = 31;
    private List<DynamicAdditionalFieldControlsBuilder.FieldInput> fieldInputs;
    private LinearLayout fieldsContainer;
    /**
     * Map from field name to the text last entered, used to prefill inputs when they are rebuilt.
     */
    private Map<String, String> prevValues;
    private DynamicAdditionalFieldControlsBuilder controlsBuilder;
    private ImageButton addNewField;

    private void addExistingFields(){
        // Replaces fieldInputs with the inputs just added to the container, prefilled from
        // prevValues.
        fieldInputs = controlsBuilder.addExistingFields(getActivity(), getFlowSheet(), fieldsContainer, prevValues);
    }

    private void addField(final String name, final FieldType type) {
        // Adds the field to the flow sheet inside a task that saves and syncs the data file.
        doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                getFlowSheet().addNewField(type, name, getActivity());
            }
        });
    }

    private void checkNameAndAddField(String fieldName, FieldType fieldType) {
        // A null or empty name shows an error toast and adds nothing.
        if (fieldName == null || fieldName.length() == 0) {
            Toast.makeText(getActivity(), R.string.error_empty_name, Toast.LENGTH_LONG).show();
        } else {
            addField(fieldName, fieldType);
        }
    }

    private void hideAddButton(){
        addNewField.setVisibility(View.GONE);
        addNewField.setOnClickListener(null);
    }

    private void initAddNewFieldButton(){
        FlowSheetWithVarFields flowSheet = getFlowSheet();
        // Does nothing until the sheet, the activity and the settings service all exist.
        if (flowSheet == null || getActivity() == null || settingsService == null) {
            return;
        }
        // The button shows when the sheet accepts another field, and also in the free version so a
        // tap can reach the restrictions dialog; in the full version with no room left it is
        // hidden.
        if (flowSheet.canAddAdditionalField(getActivity())
                || !settingsService.isFullVersion() ) {
            unHideAddButton();
        } else {
            hideAddButton();
        }
    }

    private void loadValues() {
        AdditionalFieldsInfoHolder infoHolder = new AdditionalFieldsInfoHolder( getContext());
        prevValues = infoHolder.getFieldValues(getFlowType());
    }

    /**
     * Rebuilds prevValues from the current inputs and stores the map for this flow type, replacing
     * the earlier values.
     */
    private void saveFieldValues() {
        prevValues = new HashMap<>();
        for(AdditionalFieldValue fieldValue : getAdditionalValues()) {
            prevValues.put(fieldValue.getAdditionalField().getFieldName(),
                    fieldValue.getValue());
        }

        new AdditionalFieldsInfoHolder(getContext()).saveFieldValues(getFlowType(), prevValues);
    }

    private void showAddFieldDialog(){
        // Example: in the free version with the maximum number of fields already present, the
        // restrictions dialog opens instead; otherwise the edit dialog opens with an empty name
        // and the String type.
        if (!settingsService.isFullVersion()
                && getFlowSheet().getAdditionalFields(getActivity()).size() >= ApplicationInfo.MaximumAdditionalFieldsForFreeVersion) {
            showRestrictionsDialog();
        } else {
            controlsBuilder.showEditFieldDialog(R.string.new_field, "", FieldType.String,
                    this::checkNameAndAddField);
        }
    }

    private void showRestrictionsDialog(){
        try {
            // Showing the fragment can throw IllegalStateException; it is only printed and no
            // dialog appears.
            new RestrictionsDialog().
                    show(getFragmentManager(), "restrictions_dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void unHideAddButton() {
        addNewField.setVisibility(View.VISIBLE);
        // A tap opens the context menu built in onCreateContextMenu instead of acting directly.
        addNewField.setOnClickListener(view -> getActivity().openContextMenu(addNewField));
    }

    @Override
    public void changeField(final int fieldId, final String newName, final FieldType type) {
        doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                getFlowSheet().changeField(fieldId, newName, type, getActivity());
            }
        });
    }

    protected void clearAdditionalFields() {
        // Blanks every input; prevValues and the stored values stay as they were.
        for(DynamicAdditionalFieldControlsBuilder.FieldInput fieldInput: fieldInputs) {
            fieldInput.getFieldInput().setText("");
        }
    }

    @Override
    public void deleteField(final int fieldId) {
        doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                getFlowSheet().deleteField(fieldId, getActivity());
            }
        });
    }

    protected List<AdditionalFieldValue> getAdditionalValues(){
        return controlsBuilder.getAdditionalValues(fieldInputs);
    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(int fieldId) {
        return dataFile.getFieldDictionaryWithFrequency(getActivity(), getFlowType(), fieldId);
    }

    protected abstract FlowSheetWithVarFields getFlowSheet();

    @Override
    protected void initOnViewCreated(View v, Bundle savedInstanceState) {
        // The builder, button and container must exist, and values must be loaded, before the
        // fields are added and the button state is set.
        super.initOnViewCreated(v, savedInstanceState);
        controlsBuilder = new DynamicAdditionalFieldControlsBuilder(getActivity(), this, true);
        addNewField = (ImageButton) v.findViewById(R.id.buttonAddNewField);
        fieldsContainer = (LinearLayout)v.findViewById(R.id.additionalFields);
        loadValues();
        registerForContextMenu(addNewField);

        addExistingFields();
        initAddNewFieldButton();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Context menu items from other pages reach here too, so only this page's group is
        // handled; any item in that group is reported as consumed.
        if (item.getGroupId() != getPageId()) {
            return false;
        }
        int menuId = item.getItemId();
        if (menuId == AddNewFieldMenuId){
            showAddFieldDialog();
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int menuId = getPageId();
        if (v.getId() == R.id.buttonAddNewField) {
            menu.add(menuId, AddNewFieldMenuId, 0, R.string.menu_add_new_field);
        }
    }

    protected void reInitFieldsView() {
        // Skipped when there is no view; the current entries are saved first so typed text
        // survives the removal and re-adding of the inputs.
        if (getView() == null){
            return;
        }
        saveFieldValues();
        // A local lookup that shadows the fieldsContainer field.
        LinearLayout fieldsContainer = (LinearLayout)getView().findViewById(R.id.additionalFields);
        fieldsContainer.removeAllViews();
        addExistingFields();
        initAddNewFieldButton();
        setDescriptionAutoFill();
    }

    @Override
    protected void saveState() {
        super.saveState();
        // Stores the additional field values along with the selected account.
        saveFieldValues();
    }

    @Override
    protected void updateAfterTask(){
        super.updateAfterTask();
        reInitFieldsView();
    }

}
