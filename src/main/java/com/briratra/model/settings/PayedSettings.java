package com.briratra.model.settings;

import android.content.Context;

import java.util.Calendar;

/**
 * Purchases, subscriptions and the trial. Every flag starts unset, so a fresh install is the free
 * version; the billing service sets and clears the purchase flags from the owned purchases.
 */
public class PayedSettings extends SettingsService {

    private static final int TrialPeriodDays = 30;

    private static final String FullVersionMode = "full_version_mode";
    private static final String MonthlySubscription = "monthly_subscription";
    private static final String YearlySubscription = "yearly_subscription";
    private static final String WasSubscribed = "was_subscribed";
    private static final String MonthlySubscriptionPrice = "monthly_subscription_price";
    private static final String YearlySubscriptionPrice = "yearly_subscription_price";
    private static final String FullVersionPrice = "full_version_price";
    private static final String PurchaseFromServer = "purchase_from_server";
    private static final String PurchaseMessage = "purchase_message";
    private static final String TrialStartDate = "trial_start_date";

    public PayedSettings(Context context) {
        super(context);
    }

    /**
     * Stores the current time as the start of the trial.
     */
    public void activateTrial() {
        putLong(TrialStartDate, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * A trial can be activated only once.
     */
    public boolean canActivateTrial() {
        return getLong(TrialStartDate, 0) == 0;
    }

    public void deleteMonthlySubscription() {
        putBoolean(MonthlySubscription, false);
    }

    public void deleteYearlySubscription() {
        putBoolean(YearlySubscription, false);
    }

    public String getFullVersionPrice() {
        return getString(FullVersionPrice, "");
    }

    public String getMonthlySubscriptionPrice() {
        return getString(MonthlySubscriptionPrice, "");
    }

    public String getPurchaseFromServer() {
        return getString(PurchaseFromServer, "");
    }

    public String getPurchaseMessage() {
        return getString(PurchaseMessage, "");
    }

    /**
     * A missing date (0) counts as the full period. Otherwise the count rounds up: 1 ms left gives
     * 1, and an expired period gives -1. Calendar adds days, so DST shifts follow local time.
     */
    protected long getRemainingDays(String dateKey, int remainingDays) {
        long currentTicks = getLong(dateKey, 0);
        if (currentTicks == 0) return remainingDays;
        Calendar currentDate = Calendar.getInstance();
        Calendar expiredDate = Calendar.getInstance();
        expiredDate.setTimeInMillis(currentTicks);
        expiredDate.add(Calendar.DAY_OF_MONTH, remainingDays);
        long delay = expiredDate.getTimeInMillis() - currentDate.getTimeInMillis();
        return delay <= 0 ? -1 : (delay / 86400000) + 1; // 86400000 ms in 1 day
    }

    public String getYearlySubscriptionPrice() {
        return getString(YearlySubscriptionPrice, "");
    }

    /**
     * The full version bought in app, or a subscription.
     */
    public boolean isBought() {
        return getBoolean(FullVersionMode, false) || isSubscribed();
    }

    public boolean isFullVersion() {
        return ApplicationInfo.isProVersion() || isBought() || isTrialActive();
    }

    /**
     * The full version bought inside this free package.
     */
    public boolean isFullVersionModeButNotPro() {
        return getBoolean(FullVersionMode, false) && !ApplicationInfo.isProVersion();
    }

    public boolean isSubscribed() {
        return getBoolean(MonthlySubscription, false) || isYearlySubscribed();
    }

    /**
     * Active from its activation until TrialPeriodDays later.
     */
    private boolean isTrialActive() {
        return !canActivateTrial() && getRemainingDays(TrialStartDate, TrialPeriodDays) > 0;
    }

    public boolean isYearlySubscribed() {
        return getBoolean(YearlySubscription, false);
    }

    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public void setFullVersionMode() {
        putBoolean(FullVersionMode, true);
    }

    public void setFullVersionPrice(String price) {
        putString(FullVersionPrice, price);
    }

    /**
     * Also remembers that there was a subscription, so its end can be reported once.
     */
    public void setMonthlySubscription() {
        putBoolean(MonthlySubscription, true);
        putBoolean(WasSubscribed, true);
    }

    public void setMonthlySubscriptionPrice(String price) {
        putString(MonthlySubscriptionPrice, price);
    }

    public void setNotFullVersionMode() {
        putBoolean(FullVersionMode, false);
    }

    /**
     * A null sku removes the stored one.
     */
    public void setPurchaseFromServer(String sku) {
        putString(PurchaseFromServer, sku);
    }

    public void setPurchaseMessage(String message) {
        putString(PurchaseMessage, message);
    }

    public void setWasNotSubscribed() {
        putBoolean(WasSubscribed, false);
    }

    public void setYearlySubscription() {
        putBoolean(YearlySubscription, true);
        putBoolean(WasSubscribed, true);
    }

    public void setYearlySubscriptionPrice(String price) {
        putString(YearlySubscriptionPrice, price);
    }

    public boolean wasSubscribed() {
        return getBoolean(WasSubscribed, false);
    }
}
