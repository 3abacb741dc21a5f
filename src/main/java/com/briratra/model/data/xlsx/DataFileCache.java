/*
 * Caches the expense and profit category lists and their total sums, each tied to the accounting
 * period and billing day it was last read for. A cached value is read again from its category
 * sheet when the period or day differs from the stored one, or after
 * refreshExpenseCacheInTheFuture or refreshProfitCacheInTheFuture marks it stale. Each list and
 * each sum has its own state, so reading one does not refresh the other.
 */
package com.briratra.model.data.xlsx;

import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.sheet.categories.ExpenseCategoriesSheet;
import com.briratra.model.data.xlsx.sheet.categories.ProfitCategoriesSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;

import java.util.ArrayList;
import java.util.List;

public class DataFileCache {
    private final ExpenseCategoriesSheet expenseCategoriesSheet;
    private final ProfitCategoriesSheet profitCategoriesSheet;
    /**
     * These start as empty lists, but the first read replaces them because every CacheState begins
     * stale.
     */
    private List<Category> expenseCategoriesCache;
    private List<Category> profitCategoriesCache;
    private CacheState expense = new CacheState();
    private CacheState profit = new CacheState();

    private CacheState expenseSum = new CacheState();
    private CacheState profitSum = new CacheState();

    private double expenseTotalSumCache;
    private double profitTotalSumCache;

    DataFileCache(ExpenseCategoriesSheet expenseCategoriesSheet, ProfitCategoriesSheet profitCategoriesSheet) {
        this.expenseCategoriesSheet = expenseCategoriesSheet;
        this.profitCategoriesSheet = profitCategoriesSheet;

        expenseCategoriesCache = new ArrayList<>();
        profitCategoriesCache = new ArrayList<>();
    }

    private void refreshExpenseCacheIfNeeded(AccountingPeriod period, int billingDay) {
        if (expense.needToRefresh(period, billingDay)) {
            expenseCategoriesCache = expenseCategoriesSheet.getCategories(period, billingDay);
            expense.onRefreshed(period, billingDay);
        }
    }

    private void refreshExpenseSumCacheIfNeeded(AccountingPeriod period, int billingDay) {
        if (expenseSum.needToRefresh(period, billingDay)) {
            expenseTotalSumCache = expenseCategoriesSheet.getTotalSum(period, billingDay);
            expenseSum.onRefreshed(period, billingDay);
        }
    }

    private void refreshProfitCacheIfNeeded(AccountingPeriod period, int billingDay) {
        if (profit.needToRefresh(period, billingDay)) {
            profitCategoriesCache = profitCategoriesSheet.getCategories(period, billingDay);
            profit.onRefreshed(period, billingDay);
        }
    }

    private void refreshProfitSumCacheIfNeeded(AccountingPeriod period, int billingDay) {
        if (profitSum.needToRefresh(period, billingDay)) {
            profitTotalSumCache = profitCategoriesSheet.getTotalSum(period, billingDay);
            profitSum.onRefreshed(period, billingDay);
        }
    }

    /**
     * Reuses the period and billing day of the last list read. Before any read, those are
     * AccountingPeriod.No and day 1.
     */
    public List<Category> getExpenseCats() {
        return getExpenseCats(expense.period, expense.billingDay);
    }

    /**
     * Returns the cached list object itself, so changes a caller makes to it last until the next
     * refresh.
     */
    public List<Category> getExpenseCats(AccountingPeriod currentPeriod, int billingDate) {
        refreshExpenseCacheIfNeeded(currentPeriod, billingDate);
        return expenseCategoriesCache;
    }

    double getExpenseTotalSum(AccountingPeriod currentPeriod, int billingDate) {
        refreshExpenseSumCacheIfNeeded(currentPeriod, billingDate);
        return expenseTotalSumCache;
    }

    public List<Category> getProfitCats() {
        return getProfitCats(profit.period, profit.billingDay);
    }

    public List<Category> getProfitCats(AccountingPeriod currentPeriod, int billingDate) {
        refreshProfitCacheIfNeeded(currentPeriod, billingDate);
        return profitCategoriesCache;
    }

    double getProfitTotalSum(AccountingPeriod currentPeriod, int billingDate) {
        refreshProfitSumCacheIfNeeded(currentPeriod, billingDate);
        return profitTotalSumCache;
    }

    /**
     * Only sets flags, and the sheet is read again at the next get. The list and the sum are
     * tracked separately, so both must be marked.
     */
    void refreshExpenseCacheInTheFuture() {
        expense.refreshInTheFuture();
        expenseSum.refreshInTheFuture();
    }

    void refreshProfitCacheInTheFuture() {
        profit.refreshInTheFuture();
        profitSum.refreshInTheFuture();
    }

    private static class CacheState {
        private boolean needToRefresh = true;
        AccountingPeriod period = AccountingPeriod.No;
        int billingDay = 1;

        /**
         * Returns stale if flagged or if either key differs. For example, after a read for day 1,
         * a call for day 15 reads the sheet again.
         */
        boolean needToRefresh(AccountingPeriod period, int billingDay) {
            return needToRefresh ||
                    period != this.period ||
                    billingDay != this.billingDay;
        }

        /**
         * Call this only after the new value has been stored, so the stored key matches the cached
         * value.
         */
        void onRefreshed(AccountingPeriod period, int billingDay) {
            this.needToRefresh = false;
            this.period = period;
            this.billingDay = billingDay;
        }

        void refreshInTheFuture() {
            needToRefresh = true;
        }
    }
}
