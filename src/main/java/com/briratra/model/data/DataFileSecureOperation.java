/*
 * Guards every IDataFile call against a missing DataFile: each method forwards its arguments
 * unchanged to the wrapped file when there is one, and otherwise does nothing and returns a
 * neutral value. Without a file, writes return normally, the two add methods that return an int
 * give -1, and list and map queries give new empty collections. Sheet, record, string and language
 * queries give null, as does renameCategory. Exceptions from the delegate pass through, except a
 * NullPointerException during reload, which is printed and swallowed.
 */
package com.briratra.model.data;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.data.gateway.ICategoryGateway;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtSheet;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.report.ReportSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFileSecureOperation implements IDataFile {
    /**
     * The wrapped file. Only the constructor sets it, so a null passed in keeps every call on the
     * no-file path for the object's whole life.
     */
    private DataFile file;

    /**
     * Accepts null; no check is made here, and the per-method guards handle it.
     */
    public DataFileSecureOperation(DataFile dataFile) {
        file = dataFile;
    }

    @Override
    public void addAccount(String accountName, double sum) {
        if (file != null) {
            file.addAccount(accountName, sum);
        }
    }

    @Override
    public void addDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject, String description, String account) throws MofixException {
        if (file != null) {
            file.addDebt(debtType, sum, date, paymentDate, subject, description, account);
        }
    }

    @Override
    public int addExpense(Calendar date, String sum, CategoryBase category, String description, String account, List<AdditionalFieldValue> additionalValues) throws MofixException {
        if (file != null) {
            // The delegate's int result is passed back as is; what it numbers is decided by
            // DataFile.
            return file.addExpense(date, sum, category, description, account, additionalValues);
        }

        // -1 marks that nothing was added because no file is loaded; callers that use the result
        // as a position need to test for it.
        return -1;
    }

    @Override
    public void addExpenseCat(String category, String subcategory) throws MofixException {
        if (file != null) {
            file.addExpenseCat(category, subcategory);
        }
    }

    @Override
    public int addProfit(Calendar date, String sum, CategoryBase category, String description, String account, List<AdditionalFieldValue> additionalValues) throws MofixException {
        if (file != null) {
            return file.addProfit(date, sum, category, description, account, additionalValues);
        }

        // Same -1 convention as addExpense.
        return -1;
    }

    @Override
    public void addProfitCat(String category, String subcategory) throws MofixException {
        if (file != null) {
            file.addProfitCat(category, subcategory);
        }
    }

    @Override
    public void addTransfer(Calendar date, String sum, String accountFrom, String accountTo, String comment, List<AdditionalFieldValue> additionalValues) throws MofixException {
        // Transfers take two account names and a comment instead of a category; the additional
        // values list goes to the delegate unchanged.
        if (file != null) {
            file.addTransfer(date, sum, accountFrom, accountTo, comment, additionalValues);
        }
    }

    @Override
    public void changeExpenseCatBudget(double newBudget, CategoryBase category) {
        // Budget changes declare no checked exception, unlike most writes here, so callers need no
        // try block.
        if (file != null) {
            file.changeExpenseCatBudget(newBudget, category);
        }
    }

    @Override
    public void changeInitialBalance(double newSum, String accountName) throws MofixException {
        if (file != null) {
            file.changeInitialBalance(newSum, accountName);
        }
    }

    @Override
    public void correctBalance(double anticipatedSum, String accountName) throws MofixException {
        // The short form forwards to the delegate's matching two-argument overload; any correction
        // text, category or date it uses is left to DataFile.
        if (file != null) {
            file.correctBalance(anticipatedSum, accountName);
        }
    }

    @Override
    public void correctBalance(double anticipatedSum, String accountName, String correctionText, CategoryBase correctionCategory, Calendar date) throws MofixException {
        // Each argument of the long form, including the correction category and date, is passed on
        // unchanged.
        if (file != null) {
            file.correctBalance(anticipatedSum, accountName, correctionText, correctionCategory, date);
        }
    }

    @Override
    public String currentLanguage() {
        // Null without a file, so callers must not dereference the result directly.
        return file != null ? file.currentLanguage() : null;
    }

    @Override
    public void deleteAcc(String action, String account) {
        if (file != null) {
            file.deleteAcc(action, account);
        }
    }

    @Override
    public void deleteCat(ICategoryGateway.DeleteCategoryType deleteCategoryType, CategoryBase category, CategoryType categoryType) {
        if (file != null) {
            file.deleteCat(deleteCategoryType, category, categoryType);
        }
    }

    @Override
    public void deleteTemplate(DataSmsTemplate template) throws MofixException {
        if (file != null) {
            file.deleteTemplate(template);
        }
    }

    @Override
    public void editAccount(String newName, double newSum, int rowNumber) {
        if (file != null) {
            file.editAccount(newName, newSum, rowNumber);
        }
    }

    @Override
    public void editDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject, String account, String description, int rowIndex) throws MofixException {
        // Argument order differs from addDebt: account comes before description here, and rowIndex
        // comes last and is passed on as given.
        if (file != null) {
            file.editDebt(debtType, sum, date, paymentDate, subject, account, description, rowIndex);
        }
    }

    @Override
    public void editExpense(int index, Calendar date, String sum, CategoryBase category, String description, String account, List<AdditionalFieldValue> additionalValues) throws MofixException {
        if (file != null) {
            // Unlike addExpense, the index comes first and nothing is returned.
            file.editExpense(index, date, sum, category, description, account, additionalValues);
        }
    }

    @Override
    public void editProfit(int index, Calendar date, String sum, CategoryBase category, String description, String account, List<AdditionalFieldValue> additionalValues) throws MofixException {
        if (file != null) {
            file.editProfit(index, date, sum, category, description, account, additionalValues);
        }
    }

    @Override
    public void editTransfer(int index, Calendar date, String sum, String accountFrom, String accountTo, String comment, List<AdditionalFieldValue> additionalValues) throws MofixException {
        if (file != null) {
            file.editTransfer(index, date, sum, accountFrom, accountTo, comment, additionalValues);
        }
    }

    @Override
    public List<String> getAccountNames() throws MofixException {
        // A fresh list per call, so a caller may modify it without changing later no-file results.
        return file != null ? file.getAccountNames() : new ArrayList<>();
    }

    @Override
    public List<AdditionalFieldValue> getAdditionalValues(Context context, FlowType flowType, int rowIndex) {
        // Context and rowIndex go only to the delegate; without a file neither is used.
        return file != null ? file.getAdditionalValues(context, flowType, rowIndex) : new ArrayList<>();
    }

    @Override
    public Map<String, Integer> getAllDescriptionsWithFrequency(FlowType flowType) {
        // Returns a fresh HashMap; an empty map can come from either path, so it does not prove
        // that no file is loaded.
        return file != null ? file.getAllDescriptionsWithFrequency(flowType) : new HashMap<>();
    }

    @Override
    public DebtSheet getDebtSheet() {
        // Null rather than an empty sheet, unlike the list queries above.
        return file != null ? file.getDebtSheet() : null;
    }

    @Override
    public List<Category> getExpenseCats() throws MofixException {
        return file != null ? file.getExpenseCats() : new ArrayList<>();
    }

    @Override
    public List<Category> getExpenseCats(AccountingPeriod period, int billingDay) throws MofixException {
        // Period and billingDay are passed on unchanged; the no-file result matches the overload
        // above.
        return file != null ? file.getExpenseCats(period, billingDay) : new ArrayList<>();
    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType flowType, int fieldOrder) {
        // fieldOrder is forwarded as given, with no range check here.
        return file != null ? file.getFieldDictionaryWithFrequency(context, flowType, fieldOrder) : new HashMap<>();
    }

    /**
     * Null when no file is loaded.
     */
    @Override
    public FlowSheetWithVarFields getFlowSheet(FlowType flowType) {
        return file != null ? file.getFlowSheet(flowType) : null;
    }

    @Override
    public List<Category> getProfitCats() throws MofixException {
        return file != null ? file.getProfitCats() : new ArrayList<>();
    }

    @Override
    public List<Category> getProfitCats(AccountingPeriod period, int billingDay) throws MofixException {
        return file != null ? file.getProfitCats(period, billingDay) : new ArrayList<>();
    }

    @Override
    public AccountingRecord getRecord(FlowType flowType, int index) throws NumberFormatException {
        // NumberFormatException from the delegate propagates; only a missing file yields null,
        // without looking at index.
        return file != null ? file.getRecord(flowType, index) : null;
    }

    @Override
    public List<AccountingRecord> getRecords(FlowType flowType) throws NumberFormatException {
        // Same exception rule as getRecord, but the no-file result is an empty list rather than
        // null.
        return file != null ? file.getRecords(flowType) : new ArrayList<>();
    }

    @Override
    public ExpenseSheet getSheetExpense() {
        return file != null ? file.getSheetExpense() : null;
    }

    @Override
    public ProfitSheet getSheetProfit() {
        return file != null ? file.getSheetProfit() : null;
    }

    @Override
    public XlsxSheet getSheetReports() {
        // Two overloads: without a name it returns the plain XlsxSheet, with a name a ReportSheet;
        // both are null without a file.
        return file != null ? file.getSheetReports() : null;
    }

    @Override
    public ReportSheet getSheetReports(String sheetName) {
        return file != null ? file.getSheetReports(sheetName) : null;
    }

    @Override
    public TransferSheet getSheetTransfer() {
        return file != null ? file.getSheetTransfer() : null;
    }

    @Override
    public XlsxStrings getStrings() {
        return file != null ? file.getStrings() : null;
    }

    @Override
    public ArrayList<DataSmsTemplate> getTemplates() throws MofixException {
        // A new ArrayList satisfies the interface's concrete return type.
        return file != null ? file.getTemplates() : new ArrayList<>();
    }

    @Override
    public void refreshCacheInTheFuture() {
        // Single-statement if without braces; a second statement added below would run even
        // without a file.
        if (file != null)
            file.refreshCacheInTheFuture();
    }

    @Override
    public void reload(Context context) throws IOException, XlsxException {
        // Only the delegated reload is inside the try: a NullPointerException raised anywhere in
        // it is printed and swallowed, so the call returns normally, while IOException and
        // XlsxException still reach the caller.
        try {
            if (file != null) {
                file.reload(context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renameAccount(String oldName, String newName) {
        if (file != null) {
            file.renameAccount(oldName, newName);
        }
    }

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        // Null here means no file; the delegate decides what it returns otherwise.
        return file != null ? file.renameCategory(oldCategory, newCategory) : null;
    }

    @Override
    public void repayDebt(Debt debt, String sum) throws MofixException {
        if (file != null) {
            // The sum stays a string, as in addDebt, and the Debt object is handed on as received.
            file.repayDebt(debt, sum);
        }
    }

    @Override
    public void saveAndUpdate(Context context) throws IOException, XlsxException {
        if (file != null) {
            // Unlike reload, no exception is caught here, so every failure of the save reaches the
            // caller.
            file.saveAndUpdate(context);
        }
    }
}
