/*
 * Binds the shared money-flow page to profit records. Categories, records and the profit sheet
 * come from the data file's profit operations. Date, sum, account, description and selected
 * category are kept in the profit fields of the shared page state. The page id is the ordinal of
 * TabType.Profit, which also serves as the group of its context menu items.
 */
package com.briratra.view.pager.pages.accounting.flow;

import android.view.View;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.settings.TabType;
import com.briratra.view.categories.profit.ProfitCatSelectDialog;

import java.util.Calendar;
import java.util.List;

public class ProfitPage extends FlowPageWithFavoriteOperations implements View.OnClickListener {

    @Override
    protected void addCategory(String category, String subcategory) throws MofixException {
        dataFile.addProfitCat(category, subcategory);
    }

    /**
     * Extra field values go with the record, and the extra fields are cleared only after addProfit
     * returns without throwing, so a failed add keeps what was typed.
     */
    @Override
    protected void addFlow(Calendar date, String sumStr, CategoryBase selectedCategory, String description, String account) throws MofixException {
        dataFile.addProfit(date, sumStr, selectedCategory, description, account, getAdditionalValues());
        clearAdditionalFields();
    }

    @Override
    protected void clearFlow() {
        state.clearProfit();
    }

    /**
     * The category list depends on the accounting period and the billing day from settings.
     */
    @Override
    protected List<Category> getCategories() throws MofixException {
        return dataFile.getProfitCats(getAccountingPeriod(), settingsService.getBillingDay());
    }

    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Profit;
    }

    @Override
    protected String getFlowDescription() {
        return state.getProfitDescription();
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Profit;
    }

    @Override
    protected FlowSheetWithVarFields getFlowSheet() {
        return dataFile.getSheetProfit();
    }

    @Override
    protected String getFlowStringIdentifier() {
        return "profit";
    }

    /**
     * Used as the context menu group id, so menu items built on this tab are handled only by this
     * page.
     */
    @Override
    public int getPageId() {
        return TabType.Profit.ordinal();
    }

    @Override
    protected int getSavedAccount() {
        return state.getProfitAccount();
    }

    @Override
    protected Calendar getSavedDate() {
        return state.getProfitDate();
    }

    @Override
    protected Float getSavedSum() {
        return state.getProfitSum();
    }

    /**
     * Opens the profit category picker. Its choice comes back through setSelectedCategory once the
     * page is registered as listener.
     */
    @Override
    protected void initiateChangingCategory() {
        (new ProfitCatSelectDialog()).show(getFragmentManager(), "profit_cat");
    }


    /**
     * Looks up the saved profit category within the given list, so the result matches the current
     * categories.
     */
    @Override
    protected CategoryBase loadCategoryFromState(List<Category> categories) {
        return state.getProfitSelectedCategory(categories);
    }

    @Override
    protected void saveCategoryInState(CategoryBase category) {
        state.setProfitSelectedCategory(category);
    }

    @Override
    protected void saveDate(Calendar c) {
        state.setProfitDate(c);
    }

    @Override
    protected void saveDescription(String description) {
        state.setProfitDescription(description);
    }

    @Override
    protected void saveSelectedAccount(int accountPos) {
        state.setProfitAccount(accountPos);
    }

    @Override
    protected void saveSum(float sum) {
        state.setProfitSum(sum);
    }
}
