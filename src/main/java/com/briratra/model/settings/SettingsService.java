/*
 * Reads and writes user options such as the accounting period, auto-fill count, billing day,
 * password, tab order and display flags, each under one of the key constants below, through the
 * typed get and put helpers of DataFileSettings. The accounting period is stored as a localized
 * name from the accounting_periods string array. It is turned back into an index, and then into an
 * AccountingPeriod, by matching against that same array. Tab order is kept as JSON produced and
 * parsed by TabInfo, and reading the last-run time also overwrites it with the current time.
 */
package com.briratra.model.settings;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;

import java.util.List;

public class SettingsService extends DataFileSettings {

    public static final String SaleReceiptsGroupByCategory = "sale_receipts_group";
    public static final String AutoFillCount = "auto_fill_count";
    public static final String TabsOrder = "tabs_order";
    public static final String AccountingPeriodSetting = "accounting_period";
    public static final String SmsStart = "sms_start";
    public static final String BillingDay = "billing_day";
    private static final String LastAppRun = "last_run";
    public static final String Password = "password";

    public static final String RestoreFromBackupSetting = "restore_from_backup";
    public static final String BuyProVersionSetting = "buy_mofix_pro";
    private static final String IsNotificationsMonitorEnabled = "is_notifications_monitor_enabled";
    private static final String ShowExpenseCategoriesBudget = "show_expense_categories_budget";
    private static final String ShowDateDialogAsCalendar = "show_date_dialog_as_calendar";

    public SettingsService(Context context) {
        super(context);
    }

    /**
     * The index from getSelectedAccountingPeriodIndex is used directly as a position in
     * AccountingPeriod.values(), so it must lie within that enum's range.
     */
    public AccountingPeriod getAccountingPeriod() {
        int periodValue = getSelectedAccountingPeriodIndex();
        return AccountingPeriod.values()[periodValue];
    }

    public String[] getAccountingPeriods() {
        return context.getResources().getStringArray(R.array.accounting_periods);
    }

    public int getAutoFillCount() {
        return getInt(AutoFillCount, 3);
    }

    public int getBillingDay() {
        return getInt(BillingDay, 1);
    }

    /**
     * Returns the previously stored time and replaces it with now, so a second call right after
     * the first returns the first call's time; -1 means no earlier run was recorded.
     */
    public long getLastRun() {
        long last = getLong(LastAppRun, -1);

        putLong(LastAppRun, System.currentTimeMillis());

        return last;
    }

    public String getPassword() {
        return getString(Password, "");
    }

    public boolean getSaleReceiptsGroupByCategory() {
        return getBoolean(SaleReceiptsGroupByCategory, false);
    }

    /**
     * Maps the stored period name back to its position in the string array by case-insensitive
     * comparison; a name that matches no entry yields the month index without rewriting the stored
     * value. When nothing is stored, the month index is saved and returned, so later reads find a
     * value.
     */
    public int getSelectedAccountingPeriodIndex() {
        final int monthIndex = AccountingPeriod.Month.getValue();
        String period = getString(AccountingPeriodSetting, "");
        if (period.isEmpty()) {
            setSelectedAccountingPeriod(monthIndex);
            return monthIndex;
        }

        String[] periods = getAccountingPeriods();
        // The loop below and setSelectedAccountingPeriod both assume exactly four entries; any
        // other count fails here instead of reading past the array.
        if (periods.length != 4)
            throw new RuntimeException("Wrong periods in string-array");

        for (int i = 0; i < 4; i++) {
            String p = periods[i];
            if (period.equalsIgnoreCase(p))
                return i;
        }

        return monthIndex;
    }

    public boolean getSmsStart() {
        return getBoolean(SmsStart, false);
    }

    public List<TabInfo> getTabs(String language) {
        String json = getString(TabsOrder, "[]");
        return TabInfo.deSerialize(json, language);
    }

    public boolean isNotificationsMonitorEnabled() {
        return getBoolean(IsNotificationsMonitorEnabled, true);
    }

    public boolean needToShowExpenseCategoriesBudget() {
        return getBoolean(ShowExpenseCategoriesBudget, true);
    }

    public void setAutoFillCount(int count) {
        putInt(AutoFillCount, count);
    }

    /**
     * Clamps to 1..28 so the day exists in every month: 0 becomes 1, 31 becomes 28 and 15 stays
     * 15.
     */
    public static int normalizeBillingDay(int day) {
        int min = 1;
        int max = 28;

        if (day < min)
            day = min;

        if (day > max)
            day = max;
        return day;
    }

    public void setBillingDay(int day) {
        putInt(BillingDay, normalizeBillingDay(day));
    }

    public void setNotificationsMonitorEnabled(boolean value) {
        putBoolean(IsNotificationsMonitorEnabled, value);
    }

    public void setPassword(String password) {
        putString(Password, password);
    }

    /**
     * Indexes outside 0..3 fall back to 0; the localized name at that position is what gets
     * stored, and getSelectedAccountingPeriodIndex later matches it back to an index.
     */
    public void setSelectedAccountingPeriod(int periodValue) {
        if (periodValue < 0 || periodValue > 3)
            periodValue = 0;

        putString(AccountingPeriodSetting, getAccountingPeriods()[periodValue]);
    }

    public void setShowDateDialogAsCalendar(boolean value) {
        putBoolean(ShowDateDialogAsCalendar, value);
    }

    public void setSmsStart(boolean value) {
        putBoolean(SmsStart, value);
    }

    public void setTabs(List<TabInfo> tabsInfo) {
        String json = TabInfo.serialize(tabsInfo);
        putString(TabsOrder, json);
    }

    public boolean showDateDialogAsCalendar() {
        return getBoolean(ShowDateDialogAsCalendar, false);
    }
}
