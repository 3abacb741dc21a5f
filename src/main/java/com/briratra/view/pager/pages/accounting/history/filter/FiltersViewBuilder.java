/*
 * Builds one EditText filter input per named additional field of the expense, profit and transfer
 * sheets, in that order, and adds the inputs to a given layout. Inputs are placed two per row with
 * equal weight, and an odd last one gets a full-width row. Each input forwards its text to the
 * IFilterByFields together with its field after every change.
 */
package com.briratra.view.pager.pages.accounting.history.filter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;

import java.util.ArrayList;
import java.util.List;

public class FiltersViewBuilder {

    private final IDataFile dataFile;
    private final Context context;
    private final IFilterByFields filter;

    public FiltersViewBuilder(Context context, IDataFile dataFile, IFilterByFields filter) {
        this.context = context;
        this.dataFile = dataFile;
        this.filter = filter;
    }

    /**
     * Fields with a null or empty name are skipped; the name is used as the input's hint.
     */
    private void addExistingFields(List<AdditionalField> fields, List<AdditionalField> templFields) {
        for (AdditionalField field : templFields) {
            if ((field.getFieldName() == null) || (field.getFieldName().length() == 0))
                continue;
            fields.add(field);
        }
    }

    private EditText createFilterView(final AdditionalField additionalField) {
        EditText filterView = getInputView(additionalField);
        // Weight 1 inside a row whose weight sum is 2 gives each of the two inputs half the width.
        filterView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1));
        filterView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including one that clears the text, so the filter
                // receives an empty string when an input is emptied.
                filter.updateFilterByFields(additionalField, s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        return filterView;
    }

    // Places the filters two per row; an odd last one gets a full-width row
    private void createFiltersView(LinearLayout layout, List<AdditionalField> fields) {
        int size = fields.size();
        int mod = size % 2;
        // Example with 5 fields: mod is 1 and cycleSize is 2, giving rows (0,1) and (2,3), then
        // field 4 alone.
        int cycleSize = (size - mod) / 2;
        LinearLayout filters;
        for (int i = 0; i < cycleSize; i++) {
            filters = getFiltersRow(fields.get(i * 2), fields.get(i * 2 + 1));
            layout.addView(filters);
        }
        if (mod == 1) {
            createSingleFilterView(layout, fields.get(size - 1));
        }
    }

    private void createSingleFilterView(LinearLayout layout, AdditionalField field) {
        EditText view = createFilterView(field);
        // Replaces the weighted params from createFilterView so a lone input spans its row without
        // weight.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(view);
    }

    private LinearLayout getFiltersRow(AdditionalField field1, AdditionalField field2) {
        EditText editText1 = createFilterView(field1);
        EditText editText2 = createFilterView(field2);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(2);
        layout.addView(editText1);
        layout.addView(editText2);
        return layout;
    }

    private EditText getInputView(AdditionalField addField) {
        EditText editText = new EditText(context);
        // The keyboard input type is derived from the field's type through FieldType.
        editText.setInputType(FieldType.getInputType(addField.getType()));
        editText.setHint(addField.getFieldName());
        return editText;
    }

    private void initFiltersView(LinearLayout layout, List<AdditionalField> fields) {
        // With no named fields, nothing is added to the layout.
        if (fields.size() == 0) return;
        if (fields.size() == 1)
            createSingleFilterView(layout, fields.get(0));
        else
            createFiltersView(layout, fields);
    }

    /**
     * Each call appends a new set of inputs to filtersLayout without clearing what is already
     * there.
     */
    public void addFilters(LinearLayout filtersLayout) {
        List<AdditionalField> addFields = new ArrayList<>();
        addExistingFields(addFields, dataFile.getSheetExpense().getAdditionalFields(context));
        addExistingFields(addFields, dataFile.getSheetProfit().getAdditionalFields(context));
        addExistingFields(addFields, dataFile.getSheetTransfer().getAdditionalFields(context));
        initFiltersView(filtersLayout, addFields);
    }

}
