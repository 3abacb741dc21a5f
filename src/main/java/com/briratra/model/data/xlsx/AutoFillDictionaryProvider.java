/*
 * Lazily builds and caches maps used for auto-fill: record descriptions for the expense, profit,
 * transfer and debt sheets, and the values of each additional field for the three flow sheets.
 * Each map is rebuilt on the first request after the matching notify method sets its dirty flag.
 * Code that changes a sheet must call that sheet's notify method, or readers keep getting the old
 * map. Debts have no additional-field cache. A FlowType without a case, or a field id with no
 * cache, gets a new empty map.
 */
package com.briratra.model.data.xlsx;

import android.content.Context;
import android.util.SparseArray;

import com.briratra.model.data.DescriptionExtractor;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.RecordSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtSheet;

import java.util.HashMap;
import java.util.Map;

public class AutoFillDictionaryProvider {
    /**
     * Every flag starts true, so the first request of each kind builds its map. The getters clear
     * a flag and the notify methods set it again.
     */
    private boolean needToRefreshExpenseAutoFillCache = true;
    private boolean needToRefreshExpenseAdditionalCache = true;
    private boolean needToRefreshProfitAutoFillCache = true;
    private boolean needToRefreshProfitAdditionalCache = true;
    private boolean needToRefreshTransferAutoFillCache = true;
    private boolean needToRefreshTransferAdditionalCache = true;
    private boolean needToRefreshDebtAutoFillCache = true;

    private final ExpenseSheet expenseSheet;
    private final ProfitSheet profitSheet;
    private final TransferSheet transferSheet;
    private final DebtSheet debtSheet;
    private DescriptionExtractor extractor;

    /**
     * Keys are text and values come from DescriptionExtractor. The getters return these same
     * instances, so any change a caller makes to one lasts until the next rebuild.
     */
    private Map<String, Integer> expenseDescriptions;
    private Map<String, Integer> profitDescriptions;
    private Map<String, Integer> transferDescriptions;
    private Map<String, Integer> debtDescriptions;

    /**
     * Keyed by additional field id. When a flag is set, the whole array is rebuilt for every field
     * at once.
     */
    private SparseArray<AdditionalFieldValuesCache> expenseAdditionalValues;
    private SparseArray<AdditionalFieldValuesCache> profitAdditionalValues;
    private SparseArray<AdditionalFieldValuesCache> transferAdditionalValues;

    public AutoFillDictionaryProvider(ExpenseSheet expenseSheet, ProfitSheet profitSheet,
                                      TransferSheet transferSheet, DebtSheet debtSheet) {
        this.expenseSheet = expenseSheet;
        this.profitSheet = profitSheet;
        this.transferSheet = transferSheet;
        this.debtSheet = debtSheet;

        extractor = new DescriptionExtractor();
    }

    /**
     * Makes a new map on each call and lets the extractor fill it from all records of the sheet.
     */
    private Map<String, Integer> getDescriptions(RecordSheet recordSheet) {
        Map<String, Integer> result = new HashMap<>();
        extractor.getDescriptions(recordSheet.getAllRecords(), result);
        return result;
    }

    /**
     * When the flag is set, rebuilds the cache for every expense field, not only fieldId. The
     * context is handed to the sheet so it can list its additional fields.
     */
    private Map<String, Integer> getExpenseAdditionalValues(Context context, int fieldId) {
        if (needToRefreshExpenseAdditionalCache) {
            expenseAdditionalValues = initCache(expenseSheet, context);
            needToRefreshExpenseAdditionalCache = false;
        }
        return getValuesForField(expenseAdditionalValues, fieldId);
    }

    /**
     * Returns the stored map unless a change has been signalled since it was last built.
     */
    private Map<String, Integer> getExpenseDescriptions() {
        if (!needToRefreshExpenseAutoFillCache)
            return expenseDescriptions;

        expenseDescriptions = getDescriptions(expenseSheet);
        needToRefreshExpenseAutoFillCache = false;
        return expenseDescriptions;
    }

    private Map<String, Integer> getProfitAdditionalValues(Context context, int fieldId) {
        if (needToRefreshProfitAdditionalCache) {
            profitAdditionalValues = initCache(profitSheet, context);
            needToRefreshProfitAdditionalCache = false;
        }
        return getValuesForField(profitAdditionalValues, fieldId);
    }

    private Map<String, Integer> getTransferAdditionalValues(Context context, int fieldId) {
        if (needToRefreshTransferAdditionalCache) {
            transferAdditionalValues = initCache(transferSheet, context);
            needToRefreshTransferAdditionalCache = false;
        }
        return getValuesForField(transferAdditionalValues, fieldId);
    }

    /**
     * An id that was not among the sheet's fields when the cache was built yields a new empty map,
     * which is not stored.
     */
    private Map<String, Integer> getValuesForField(SparseArray<AdditionalFieldValuesCache> additionalValues, int fieldId) {
        AdditionalFieldValuesCache cache = additionalValues.get(fieldId);
        if(cache==null){
            return new HashMap<>();
        }
        else {
            return cache.valuesCache;
        }
    }

    /**
     * Stores each field's dictionary under its field id. If two fields share an id, only the last
     * one is kept.
     */
    private SparseArray<AdditionalFieldValuesCache> initCache(FlowSheetWithVarFields sheet, Context context) {
        SparseArray<AdditionalFieldValuesCache> container = new SparseArray<>();
        for (AdditionalField field : sheet.getAdditionalFields(context)) {
            AdditionalFieldValuesCache cache = new AdditionalFieldValuesCache(sheet.getFieldDictionaryWithFrequency(context, field.getFieldId()));
            container.put(field.getFieldId(), cache);
        }
        return container;
    }

    public Map<String, Integer> getDebtDescriptions() {
        if (!needToRefreshDebtAutoFillCache)
            return debtDescriptions;

        debtDescriptions = getDescriptions(debtSheet);
        needToRefreshDebtAutoFillCache = false;
        return debtDescriptions;
    }

    /**
     * The trailing empty map covers any FlowType value that has no case here.
     */
    public Map<String, Integer> getDescriptionsWithFrequency(FlowType type) {
        switch (type) {
            case Expense:
                return getExpenseDescriptions();
            case Profit:
                return getProfitDescriptions();
            case Transfer:
                return getTransferDescriptions();
            case Debt:
                return getDebtDescriptions();
        }
        return new HashMap<>();
    }

    /**
     * Debt, and any other type without a case, falls through to a new empty map because no
     * additional-field cache exists for it.
     */
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType type, int fieldId) {
        switch (type) {
            case Expense:
                return getExpenseAdditionalValues(context, fieldId);
            case Profit:
                return getProfitAdditionalValues(context, fieldId);
            case Transfer:
                return getTransferAdditionalValues(context, fieldId);
        }
        return new HashMap<>();
    }

    public Map<String, Integer> getProfitDescriptions() {
        if (!needToRefreshProfitAutoFillCache)
            return profitDescriptions;

        profitDescriptions = getDescriptions(profitSheet);
        needToRefreshProfitAutoFillCache = false;
        return profitDescriptions;
    }

    public Map<String, Integer> getTransferDescriptions() {
        if (!needToRefreshTransferAutoFillCache)
            return transferDescriptions;

        transferDescriptions = getDescriptions(transferSheet);
        needToRefreshTransferAutoFillCache = false;
        return transferDescriptions;
    }

    /**
     * Marks only the descriptions as stale, since debts have no additional-field cache.
     */
    public void notifyDebtChanged() {
        needToRefreshDebtAutoFillCache = true;
    }

    /**
     * Only sets flags; both expense maps are rebuilt at the next request.
     */
    public void notifyExpenseChanged() {
        needToRefreshExpenseAutoFillCache = true;
        needToRefreshExpenseAdditionalCache = true;
    }

    public void notifyProfitChanged() {
        needToRefreshProfitAutoFillCache = true;
        needToRefreshProfitAdditionalCache = true;
    }

    public void notifyTransferChanged() {
        needToRefreshTransferAutoFillCache = true;
        needToRefreshTransferAdditionalCache = true;
    }

    /**
     * Inner class that only wraps the value map of one field.
     */
    private class AdditionalFieldValuesCache {
        Map<String, Integer> valuesCache;

        AdditionalFieldValuesCache(Map<String, Integer> cache) {
            this.valuesCache = cache;
        }
    }
}
