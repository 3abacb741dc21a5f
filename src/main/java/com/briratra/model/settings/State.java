/*
 * Persists the unfinished input of the expense, profit, transfer and debt pages, the history
 * filter, sale-receipt accounts and one-off flags, all in the preferences returned by the
 * getPreferences override. Dates are kept as epoch milliseconds and rebuilt as Calendar objects,
 * categories go through CategorySerializer, enums are stored by name, and the history accounts as
 * a JSON array. One-off events are boolean flags: some are consumed on read by checkAndSetEvent,
 * others are only tested by wasEvent and set by a separate call. resetPagesDatesIfNeeded moves the
 * page dates to today at most once per calendar day, and needRate spaces rating offers
 * RateFrequency days apart.
 */
package com.briratra.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategorySerializer;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.history.DisplayInfo;
import com.briratra.model.history.PeriodType;
import com.briratra.model.salereceipts.SaleReceipt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class State extends SettingsBase {
    /**
     * Minimum number of days between two rating offers in needRate.
     */
    private static final int RateFrequency = 5;

    /**
     * Cached once in the constructor; wasEvent, checkAndSetEvent and getDate read from it directly
     * and return their defaults while it is null.
     */
    private SharedPreferences prefs = null;

    private static final String NeedToShowFirstRunDialogs = "need_to_show_first_run_dialog";
    //SMS first run
    private static final String SmsWasRun = "SMSrunned";
    //First run
    private static final String WasRun = "runned";
    private static final String SmsChecked = "sms_checked";
    private static final String WhatsNew = "WhatsNew151";

    private static final String SaleReceiptsAccount = "sale_receipts_account";
    private static final String SaleReceiptsCashAccount = "sale_receipts_cash_acc";
    private static final String SaleReceiptsEcashAccount = "sale_receipts_ecash_acc";
    private static final String CurrentSaleReceipt = "current_sale_receipt";

    private static final String TransferSum = "transfer_summ";
    private static final String TransferDescription = "transfer_descr";
    private static final String TransferDate = "transfer_date";
    private static final String TransferSrcAccount = "transfer_src_account";
    private static final String TransferDstAccount = "transfer_dst_account";

    private static final String ExpenseSum = "expense_summ";
    private static final String ExpenseDescription = "expense_descr";
    private static final String ExpenseDate = "expense_date";
    private static final String ExpenseAccount = "expense_account";
    private static final String ExpenseSelectedCategory = "expense_selected_cat";

    private static final String ProfitSum = "profit_summ";
    private static final String ProfitDescription = "profit_descr";
    private static final String ProfitDate = "profit_date";
    private static final String ProfitAccount = "profit_account";
    private static final String ProfitSelectedCategory = "profit_selected_cat";

    private static final String HistoryAccount = "history_account";
    private static final String HistoryPeriodBegin = "history_period_begin";
    private static final String HistoryPeriod = "history_period";
    private static final String HistoryPeriodEnd = "history_period_end";
    private static final String HistoryCustomPeriodBegin = "history_custom_period_begin";
    private static final String HistorySelectedCategory = "history_selected_cat";
    private static final String HistoryDetailsModeKey = "details_mode";

    private static final String HistoryFilterExpanded = "history_filter_expanded";

    private static final String DebtSum = "debt_sum";
    private static final String DebtDescription = "debt_descr";
    private static final String DebtDate = "debt_date";
    private static final String DebtAccount = "debt_account";
    private static final String DebtSubject = "debt_subject";
    private static final String DebtTypeKey = "debt_type";
    private static final String DebtPaymentDate = "debt_payment_date";
    private static final String HistorySortInfoKey = "sort_info";

    private static final String CheckRate = "checkRate";
    private static final String RateOfferDate = "rate_offer_date";

    private static final String DatesLastUpdate = "dates_last_update";

    //Use private preferences
    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    public State(Context context) {
        super(context);

        // getPreferences resolves to the override above, so prefs caches the private preferences.
        prefs = getPreferences();
    }

    /**
     * Returns true only on the first call for a given key and marks the event as over in the same
     * call, so the caller must act on that single true; every later call, or any call without
     * preferences, returns false.
     */
    private boolean checkAndSetEvent(String eventKey) {
        if (prefs == null) return false;

        boolean wasEvent = prefs.getBoolean(eventKey, false);

        if (!wasEvent) {
            setEventIsOver(eventKey);
            return true;
        }

        return false;
    }

    /**
     * Resolves a stored category against the current list; when deserialization yields null and
     * the list is non-empty the first category is chosen, so null comes back only when the list is
     * empty and nothing matched.
     */
    private CategoryBase getCategory(String key, String defValue, List<Category> categories) {
        String st = getString(key, defValue);

        CategorySerializer categorySerializer = new CategorySerializer();
        CategoryBase category = categorySerializer.deSerialize(st, categories);

        if (category == null && categories.size() != 0)
            category = categories.get(0);

        return category;
    }

    private CategoryBase getCategory(String key, List<Category> categories) {
        return getCategory(key, "", categories);
    }

    private Calendar getDate(String key) {
        return getDate(key, Calendar.getInstance());
    }

    /**
     * When prefs exists, a new Calendar is built from the stored milliseconds, or from
     * defaultDate's milliseconds for a missing key; only when prefs is null is defaultDate itself
     * returned.
     */
    private Calendar getDate(String key, Calendar defaultDate) {
        if (prefs == null)
            return defaultDate;

        long ticks = prefs.getLong(key, defaultDate.getTimeInMillis());

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(ticks);

        return date;
    }

    /**
     * Compares day-of-year and year, so a last update on any other calendar day, including the
     * same day of an earlier year, needs an update.
     */
    private boolean needToUpdateDates() {
        Calendar currentDate = Calendar.getInstance();
        // Passing today as the default means a missing record counts as already updated today, so
        // the first check on a fresh install returns false.
        Calendar lastUpdate = getDate(DatesLastUpdate, currentDate);

        int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
        int updateDay = lastUpdate.get(Calendar.DAY_OF_YEAR);
        int currentYear = currentDate.get(Calendar.YEAR);
        int updateYear = lastUpdate.get(Calendar.YEAR);

        return currentDay != updateDay || currentYear != updateYear;
    }

    private void onDatesUpdated() {
        setDate(DatesLastUpdate, Calendar.getInstance());
    }

    private void resetEvent(String eventKey) {
        putBoolean(eventKey, false);
    }

    /**
     * A null category leaves the earlier selection stored; a NullPointerException from
     * serialization is printed and nothing is written.
     */
    private void setCategory(String key, CategoryBase category) {
        if (category == null)
            return;

        try {
            CategorySerializer categorySerializer = new CategorySerializer();
            String st = categorySerializer.serialize(category);
            putString(key, st);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void setDate(String key, Calendar date) {
        putLong(key, date.getTimeInMillis());
    }

    private void setEventIsOver(String eventKey) {
        putBoolean(eventKey, true);
    }

    private boolean wasEvent(String eventKey) {
        if (prefs == null)
            return false;

        return prefs.getBoolean(eventKey, false);
    }

    //Events
    public void afterSmsChecked() {
        setEventIsOver(SmsChecked);
    }

    public void clearDebt() {
        // Only sum, description and subject are removed, so account, dates and debt type carry
        // over to the next entry; with no editor nothing is cleared.
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;

        editor.remove(DebtSum);
        editor.remove(DebtDescription);
        editor.remove(DebtSubject);

        editor.commit();
    }

    public void clearExpense() {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;

        editor.remove(ExpenseSum);
        editor.remove(ExpenseDescription);

        // The expense extra field values are cleared only after the main fields are committed, and
        // not at all when no editor was obtained.
        editor.commit();

        new AdditionalFieldsInfoHolder(context).clearFieldValues(FlowType.Expense);
    }

    public void clearProfit() {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;

        editor.remove(ProfitSum);
        editor.remove(ProfitDescription);

        editor.commit();

        // Same order as clearExpense: the main fields first, then the profit extra fields.
        new AdditionalFieldsInfoHolder(context).clearFieldValues(FlowType.Profit);
    }

    public void clearTransfer() {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;

        editor.remove(TransferSum);
        editor.remove(TransferDescription);

        editor.commit();

        new AdditionalFieldsInfoHolder(context).clearFieldValues(FlowType.Transfer);
    }

    public String getCurrentSaleReceipt() {
        return getString(CurrentSaleReceipt, "");
    }

    public int getDebtAccount() {
        return getInt(DebtAccount, 0);
    }

    public Calendar getDebtDate() {
        return getDate(DebtDate);
    }

    public String getDebtDescription() {
        return getString(DebtDescription, "");
    }

    public Calendar getDebtPaymentDate() {
        return getDate(DebtPaymentDate);
    }

    public String getDebtSubject() {
        return getString(DebtSubject, "");
    }

    public float getDebtSum() {
        return getFloat(DebtSum, 0);
    }

    public DebtType getDebtType() {
        // With nothing stored, IBorrowed is used; a stored name that matches no DebtType constant
        // makes valueOf throw IllegalArgumentException.
        String debtTypeName = getString(DebtTypeKey, DebtType.IBorrowed.name());
        return DebtType.valueOf(debtTypeName);
    }

    public DisplayInfo.DetailsMode getDetailsMode() {
        // Defaults to Normal when unset; as with the other enum getters here, an unknown stored
        // name makes valueOf throw.
        String detailsModeName = getString(HistoryDetailsModeKey, DisplayInfo.DetailsMode.Normal.name());
        return DisplayInfo.DetailsMode.valueOf(detailsModeName);
    }

    public int getExpenseAccount() {
        return getInt(ExpenseAccount, 0);
    }

    public Calendar getExpenseDate() {
        return getDate(ExpenseDate);
    }

    public String getExpenseDescription() {
        return getString(ExpenseDescription, "");
    }

    public CategoryBase getExpenseSelectedCategory(List<Category> categories) {
        return getCategory(ExpenseSelectedCategory, categories);
    }

    public float getExpenseSum() {
        return getFloat(ExpenseSum, 0);
    }

    /**
     * Parses the JSON array written by setHistoryAccounts; when nothing is stored or the text is
     * not an array of integers, the exception is ignored and the list keeps whatever was added
     * before the failure, possibly nothing.
     */
    public List<Integer> getHistoryAccounts() {
        List<Integer> historyAccounts = new ArrayList<>();

        try {
            String st = getString(HistoryAccount, "");

            JSONArray jsonArray = new JSONArray(st);
            for (int i = 0; i < jsonArray.length(); i++) {
                int value = jsonArray.getInt(i);
                historyAccounts.add(value);
            }
        } catch (Exception ignore) {
        }

        return historyAccounts;
    }

    public Calendar getHistoryCustomPeriodBegin() {
        return getDate(HistoryCustomPeriodBegin);
    }

    public boolean getHistoryFilterIsExpanded() {
        return getBoolean(HistoryFilterExpanded, true);
    }

    public PeriodType getHistoryPeriod() {
        String historyPeriodName = getString(HistoryPeriod, PeriodType.Day.name());
        return PeriodType.valueOf(historyPeriodName);
    }

    public Calendar getHistoryPeriodBegin() {
        return getDate(HistoryPeriodBegin);
    }

    public Calendar getHistoryPeriodEnd() {
        return getDate(HistoryPeriodEnd);
    }

    /**
     * Unlike getCategory there is no fallback to the first category; the result is whatever
     * deSerializeArray returns for the stored text.
     */
    public List<CategoryBase> getHistorySelectedCategory(List<Category> categories) {
        String st = getString(HistorySelectedCategory, "");
        CategorySerializer categorySerializer = new CategorySerializer();
        return categorySerializer.deSerializeArray(st, categories);
    }

    public int getProfitAccount() {
        return getInt(ProfitAccount, 0);
    }

    public Calendar getProfitDate() {
        return getDate(ProfitDate);
    }

    public String getProfitDescription() {
        return getString(ProfitDescription, "");
    }

    public CategoryBase getProfitSelectedCategory(List<Category> categories) {
        return getCategory(ProfitSelectedCategory, categories);
    }

    public float getProfitSum() {
        return getFloat(ProfitSum, 0);
    }

    public int getSaleReceiptsAccount() {
        return getInt(SaleReceiptsAccount, 0);
    }

    public int getSaleReceiptsCashAccount() {
        return getInt(SaleReceiptsCashAccount, 0);
    }

    public int getSaleReceiptsEcashAccount() {
        return getInt(SaleReceiptsEcashAccount, 0);
    }

    public DisplayInfo.SortMode getSortMode() {
        String field = getString(HistorySortInfoKey, DisplayInfo.SortMode.Mode1.name());

        return DisplayInfo.SortMode.valueOf(field);
    }

    public Calendar getTransferDate() {
        return getDate(TransferDate);
    }

    public String getTransferDescription() {
        return getString(TransferDescription, "");
    }

    public int getTransferDstAccount() {
        return getInt(TransferDstAccount, 0);
    }

    public int getTransferSrcAccount() {
        return getInt(TransferSrcAccount, 0);
    }

    public float getTransferSum() {
        return getFloat(TransferSum, 0);
    }

    /**
     * Only reads the flag, which stays unset until setFirstRunIsOver is called, unlike
     * isFirstWhatsNew and isSMSFirstRun, which consume their event on the first call.
     */
    public boolean isFirstRun() {
        return !wasEvent(WasRun);
    }

    public boolean isFirstWhatsNew() {
        return checkAndSetEvent(WhatsNew);
    }

    public boolean isSMSFirstRun() {
        return checkAndSetEvent(SmsWasRun);
    }

    /**
     * A stored date equal to epoch zero, the default, means no offer was ever timed: today is
     * recorded and false returned, so the first offer comes RateFrequency days later. Otherwise
     * true comes back once the last offer is at least RateFrequency days old, and the date moves
     * to now. Example: offer recorded on the 1st at 10:00, a call on the 6th at 10:00 or later
     * returns true, a call on the 5th returns false. CheckRate set to false stops all offers.
     */
    public boolean needRate() {
        if (!getBoolean(CheckRate, true))
            return false;

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(0);
        Calendar currentMinusFrequency = Calendar.getInstance();
        currentMinusFrequency.add(Calendar.DAY_OF_YEAR, -RateFrequency);

        Calendar rateOfferDate = getDate(RateOfferDate, lastDate);

        if (rateOfferDate.getTimeInMillis() == lastDate.getTimeInMillis()) {
            Calendar currentDate = Calendar.getInstance();
            setDate(RateOfferDate, currentDate);
            return false;
        }

        if (rateOfferDate.getTimeInMillis() <= currentMinusFrequency.getTimeInMillis()) {
            Calendar date = Calendar.getInstance();
            setDate(RateOfferDate, date);
            return true;
        }

        return false;
    }

    public boolean needToShowFirstRunDialogs() {
        return getBoolean(NeedToShowFirstRunDialogs, true);
    }

    /**
     * Writes only while the flag is still true, which skips a redundant write; being
     * package-private, only code in this package can clear it.
     */
    void noNeedToShowFirstRunDialogs() {
        if (!needToShowFirstRunDialogs())
            return;

        putBoolean(NeedToShowFirstRunDialogs, false);
    }

    public void resetCurrentSaleReceipt() {
        setCurrentSaleReceipt("");
    }

    /**
     * Both history bounds and every page date get the same moment, while the debt payment date and
     * the custom period begin are left alone. Recording the update last is what makes
     * needToUpdateDates return false for the rest of the day. Sharing one Calendar is harmless
     * because setDate stores only its milliseconds.
     */
    public void resetPagesDates() {
        Calendar date = Calendar.getInstance();
        setHistoryPeriodBegin(date);
        setHistoryPeriodEnd(date);
        setExpenseDate(date);
        setProfitDate(date);
        setTransferDate(date);
        setDebtDate(date);

        onDatesUpdated();
    }

    /**
     * Resets at most once per calendar day, keyed on the record that resetPagesDates writes.
     */
    public void resetPagesDatesIfNeeded() {
        if (needToUpdateDates())
            resetPagesDates();
    }

    public void resetSmsCheckEvent() {
        resetEvent(SmsChecked);
    }

    public void setCheckRate(boolean need) {
        putBoolean(CheckRate, need);
    }

    public void setCurrentSaleReceipt(String currentSaleReceipt) {
        putString(CurrentSaleReceipt, currentSaleReceipt);
    }

    public void setDebtAccount(int account) {
        putInt(DebtAccount, account);
    }

    public void setDebtDate(Calendar value) {
        setDate(DebtDate, value);
    }

    public void setDebtDescription(String debtDescription) {
        putString(DebtDescription, debtDescription);
    }

    public void setDebtPaymentDate(Calendar value) {
        setDate(DebtPaymentDate, value);
    }

    public void setDebtSubject(String subject) {
        putString(DebtSubject, subject);
    }

    public void setDebtSum(float sum) {
        putFloat(DebtSum, sum);
    }

    public void setDebtType(DebtType type) {
        putString(DebtTypeKey, type.name());
    }

    public void setExpenseAccount(int expenseAccount) {
        putInt(ExpenseAccount, expenseAccount);
    }

    public void setExpenseDate(Calendar value) {
        setDate(ExpenseDate, value);
    }

    public void setExpenseDescription(String expenseDescription) {
        putString(ExpenseDescription, expenseDescription);
    }

    public void setExpenseSelectedCategory(CategoryBase category) {
        setCategory(ExpenseSelectedCategory, category);
    }

    public void setExpenseSum(float expenseSum) {
        putFloat(ExpenseSum, expenseSum);
    }

    public void setFirstRunIsOver() {
        setEventIsOver(WasRun);
    }

    public void setHistoryAccount(int account) {
        // Replaces any earlier multi-account selection with this single account.
        List<Integer> historyAccounts = new ArrayList<>();
        historyAccounts.add(account);

        setHistoryAccounts(historyAccounts);
    }

    public void setHistoryAccounts(List<Integer> historyAccounts) {
        // The JSONArray is built from the collection, so the integers become JSON numbers that
        // getHistoryAccounts reads back with getInt.
        JSONArray jsonArray = new JSONArray(historyAccounts);
        String st = jsonArray.toString();

        putString(HistoryAccount, st);
    }

    public void setHistoryCustomPeriodBegin(Calendar value) {
        setDate(HistoryCustomPeriodBegin, value);
    }

    public void setHistoryDetailsMode(DisplayInfo.DetailsMode mode) {
        putString(HistoryDetailsModeKey, mode.name());
    }

    public void setHistoryFilterIsExpanded(boolean expanded) {
        putBoolean(HistoryFilterExpanded, expanded);
    }

    public void setHistoryPeriod(PeriodType type) {
        putString(HistoryPeriod, type.name());
    }

    public void setHistoryPeriodBegin(Calendar value) {
        setDate(HistoryPeriodBegin, value);
    }

    public void setHistoryPeriodEnd(Calendar value) {
        setDate(HistoryPeriodEnd, value);
    }

    public void setHistorySelectedCategory(List<CategoryBase> selectedCategories) {
        CategorySerializer categorySerializer = new CategorySerializer();
        String st = categorySerializer.serialize(selectedCategories);
        putString(HistorySelectedCategory, st);
    }

    public void setProfitAccount(int profitAccount) {
        putInt(ProfitAccount, profitAccount);
    }

    public void setProfitDate(Calendar value) {
        setDate(ProfitDate, value);
    }

    public void setProfitDescription(String profitDescription) {
        putString(ProfitDescription, profitDescription);
    }

    public void setProfitSelectedCategory(CategoryBase category) {
        setCategory(ProfitSelectedCategory, category);
    }

    public void setProfitSum(float profitSum) {
        putFloat(ProfitSum, profitSum);
    }

    public void setSaleReceiptsAccount(int account) {
        putInt(SaleReceiptsAccount, account);
    }

    /**
     * Chooses the key by the receipt's payment: a null receipt sets the general account, a
     * positive cash total sets the cash account even if e-cash is also positive, otherwise a
     * positive e-cash total sets the e-cash account. A receipt with neither total positive stores
     * nothing.
     */
    public void setSaleReceiptsAccount(SaleReceipt receipt, int account) {
        if (receipt == null)
            setSaleReceiptsAccount(account);
        else if (receipt.cashTotalSum > 0)
            setSaleReceiptsCashAccount(account);
        else if (receipt.ecashTotalSum > 0)
            setSaleReceiptsEcashAccount(account);
    }

    public void setSaleReceiptsCashAccount(int account) {
        putInt(SaleReceiptsCashAccount, account);
    }

    public void setSaleReceiptsEcashAccount(int account) {
        putInt(SaleReceiptsEcashAccount, account);
    }

    public void setSortMode(DisplayInfo.SortMode mode) {
        putString(HistorySortInfoKey, mode.name());
    }

    public void setTransferDate(Calendar value) {
        setDate(TransferDate, value);
    }

    public void setTransferDescription(String transferDescription) {
        putString(TransferDescription, transferDescription);
    }

    public void setTransferDstAccount(int transferDstAccount) {
        putInt(TransferDstAccount, transferDstAccount);
    }

    public void setTransferSrcAccount(int transferSrcAccount) {
        putInt(TransferSrcAccount, transferSrcAccount);
    }

    public void setTransferSum(float transferSum) {
        putFloat(TransferSum, transferSum);
    }

    /**
     * True after afterSmsChecked has run, until resetSmsCheckEvent clears the flag.
     */
    public boolean smsChecked() {
        return wasEvent(SmsChecked);
    }
}
