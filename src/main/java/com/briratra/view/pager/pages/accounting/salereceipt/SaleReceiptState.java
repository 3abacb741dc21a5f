/*
 * Persists the per-receipt editing state in private shared preferences: the category chosen for
 * each receipt item position, the index of the matching accounting record, and a split (group)
 * name. Categories are stored as a JSON array of objects, each holding a position under "pos" and
 * a serialized category under "cat". On load they are rebuilt against the current category list.
 * updateStateFromHistory fills this state from earlier records for a receipt, while the items
 * adapter reads and writes it as the user edits.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategorySerializer;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.salereceipts.SaleReceipt;
import com.briratra.model.salereceipts.SaleReceiptInformationFinder;
import com.briratra.model.settings.SettingsBase;
import com.briratra.model.settings.State;
import com.briratra.view.accounts.AccountSelectHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleReceiptState extends SettingsBase {

    /**
     * These are the preference keys. CorrespondingOperationId holds -1 when no matching record is
     * known.
     */
    private static final String CategoriesState = "categories_state";
    private static final String CorrespondingOperationId = "corresponding_operation_id";
    private static final String CategoryKey = "cat";
    private static final String PositionKey = "pos";
    private static final String SplitNameKey = "split_name";
    private final CategorySerializer serializer = new CategorySerializer();

    public SaleReceiptState(Context context) {
        super(context);
    }

    /**
     * Null or empty stored text gives an empty array. If the JSON is malformed, the error is only
     * printed, and the entries parsed before the failure are kept.
     */
    private SparseArray<CategoryBase> deSerializeArray(String categoriesState, List<Category> allCategories) {
        SparseArray<CategoryBase> result = new SparseArray<>();
        if (categoriesState != null && categoriesState.length() != 0) {
            try {
                tryDeSerializeArray(categoriesState, result, allCategories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Produces one element such as {"pos":3,"cat":{...}}, where the nested object is written by
     * CategorySerializer.
     */
    private void serializeToJson(int position, CategoryBase category, JSONObject jObject) throws JSONException {
        jObject.put(PositionKey, position);
        JSONObject jCategory = new JSONObject();
        serializer.serializeToJson(category, jCategory);
        jObject.put(CategoryKey, jCategory);
    }

    private void serializeToJsonArray(SparseArray<CategoryBase> array, JSONArray jArray) throws JSONException {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jObject = new JSONObject();
            serializeToJson(array.keyAt(i), array.valueAt(i), jObject);
            jArray.put(jObject);
        }
    }

    /**
     * Categories that the serializer cannot resolve against allCategories come back null and are
     * skipped, so their positions load as uncategorized. getInt and getJSONObject throw on an
     * entry lacking a key, which ends the loop.
     */
    private void tryDeSerializeArray(String categoriesState, SparseArray<CategoryBase> result, List<Category> allCategories) throws JSONException {
        JSONArray jArray = new JSONArray(categoriesState);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = jArray.getJSONObject(i);
            int position = jObject.getInt(PositionKey);
            JSONObject jCategory = jObject.getJSONObject(CategoryKey);
            CategoryBase category = serializer.deSerialize(jCategory, allCategories);
            if (category != null) {
                result.put(position, category);
            }
        }
    }

    /**
     * An empty category result clears the stored state instead of saving an empty array. The split
     * name is replaced with the found group name either way.
     */
    private void updateCategories(SaleReceipt saleReceipt, SaleReceiptInformationFinder finder) {
        SaleReceiptInformationFinder.SaleReceiptInformation information = finder.findInformation(saleReceipt);
        if (information.categories.size() == 0) {
            clearCategories();
        } else {
            saveCategoriesState(information.categories);
        }
        setSplitName(information.groupName);
    }

    /**
     * The record index is stored before the account lookup, so it is kept even when the record's
     * account maps to no account (index -1). In that case the selected accounts are left
     * unchanged.
     */
    private void updateInfoFromCorrespondingOperation(SaleReceipt saleReceipt, SaleReceiptInformationFinder finder, IDataFile dataFile) {
        AccountingRecord correspondingOperation = finder.findCorrespondingRecord(saleReceipt);
        if (correspondingOperation == null) {
            putInt(CorrespondingOperationId, -1);
            return;
        }
        int correspondingOperationId = correspondingOperation.getRecordIndex();
        putInt(CorrespondingOperationId, correspondingOperationId);
        String accountFromLastOperation = correspondingOperation.getAccount();

        int accountIndex = AccountSelectHelper.getSelectedAccount(dataFile, accountFromLastOperation);
        if (accountIndex == -1)
            return;

        State state = new State(context);
        // Stores the account both for this receipt and as the general sale receipts account.
        state.setSaleReceiptsAccount(saleReceipt, accountIndex);
        state.setSaleReceiptsAccount(accountIndex);
    }

    void clearCategories() {
        putString(CategoriesState, "");
    }

    int getCorrespondingOperationId() {
        return getInt(CorrespondingOperationId, -1);
    }

    /**
     * Directs the SettingsBase get and put helpers to the private preferences.
     */
    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    String getSplitName() {
        return getString(SplitNameKey, "");
    }

    SparseArray<CategoryBase> loadCategoriesState(List<Category> allCategories) {
        String categoriesState = getString(CategoriesState, "");
        return deSerializeArray(categoriesState, allCategories);
    }

    void resetCorrespondingOperationId() {
        putInt(CorrespondingOperationId, -1);
    }

    void saveCategoriesState(SparseArray<CategoryBase> array) {
        putString(CategoriesState, serialize(array));
    }

    /**
     * A serialization error is printed and the array built so far is returned, so the result is
     * always JSON array text, at least "[]".
     */
    public String serialize(SparseArray<CategoryBase> array) {
        JSONArray jArray = new JSONArray();
        try {
            serializeToJsonArray(array, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray.toString();
    }

    void setSplitName(String splitName) {
        putString(SplitNameKey, splitName);
    }

    /**
     * Categories and the split name are updated before the corresponding record and account. A new
     * finder is created on each call over the given data file.
     */
    public void updateStateFromHistory(SaleReceipt saleReceipt, IDataFile dataFile) {
        SaleReceiptInformationFinder finder = new SaleReceiptInformationFinder(context, dataFile);
        updateCategories(saleReceipt, finder);
        updateInfoFromCorrespondingOperation(saleReceipt, finder, dataFile);
    }
}
