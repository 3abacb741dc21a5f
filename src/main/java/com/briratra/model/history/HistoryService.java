/*
 * Loads accounting records, account names and categories from the shared DataFile and filters them
 * through RecordsFilter. It then orders them for display and builds summary strings for the chosen
 * accounts and categories. If the constructor's DataFile lookup fails, dataFile stays null:
 * tryToGetAccounts and getCategories return empty lists, and tryToGetAllRecords turns the
 * resulting NullPointerException into an empty record set. A localized "all" label serves as the
 * uniting entry in account and category choices.
 */
package com.briratra.model.history;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.DatesPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.RecordsFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HistoryService {
    private final Context context;
    private RecordsFilter recordsFilter;
    private DataFile dataFile;

    public HistoryService(Context context) {
        this.context = context;
        recordsFilter = new RecordsFilter();
        try {
            StringHelper.init(context);
            dataFile = DataFile.getInstance(context);
        } catch (IOException | XlsxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates the given Calendar and returns the same object. Custom adds nothing, so the date
     * comes back unchanged.
     */
    private Calendar addDate(Calendar date, PeriodType period, int amount) {
        if (period == PeriodType.Day) {
            date.add(Calendar.DATE, amount);
        } else if (period == PeriodType.Week) {
            date.add(Calendar.WEEK_OF_YEAR, amount);
        } else if (period == PeriodType.Month) {
            date.add(Calendar.MONTH, amount);
        } else if (period == PeriodType.Year) {
            date.add(Calendar.YEAR, amount);
        }
        return date;
    }

    /**
     * Maps each category name to its subcategory names, keeping input order. A Category must
     * precede its subcategories, because putting a Category replaces any list already gathered
     * under that name. A subcategory whose parent is not listed still creates an entry keyed by
     * the parent name.
     */
    private LinkedHashMap<String, List<String>> getCategoriesForDisplay(List<CategoryBase> categories) {
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        for (CategoryBase category : categories) {
            if (category instanceof Category) {
                map.put(category.getName(), new ArrayList<String>());
                continue;
            }
            if (category instanceof Subcategory) {
                Subcategory subcategory = (Subcategory) category;
                List<String> list = map.get(subcategory.getParentCategory());
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(subcategory.getParentCategory(), list);
                }
                list.add(category.getName());
            }
        }
        return map;
    }

    private String getHistoryUnitingAccount() {
        return getUnitingString();
    }

    /**
     * Builds a Category named with the same "all" label as the uniting account; getCategories puts
     * it first.
     */
    private Category getHistoryUnitingCategory() {
        return new Category(getUnitingString(), null, 0.0, 0.0);
    }

    private String getUnitingString() {
        return context.getString(R.string.history_filter_all);
    }

    public static List<AccountingRecord> groupRecords(AccountingRecords records, DisplayInfo info) {
        return HistoryService.groupRecords(records.getExpense(), records.getProfit()
                , records.getTransfer(), info);
    }

    /**
     * ByType sorts the profit, transfer and expense blocks separately and appends them in that
     * order. ByDate merges all three lists and sorts them together, so records with equal dates
     * fall back to flow priority. The given lists are sorted in place.
     */
    public static List<AccountingRecord> groupRecords(List<AccountingRecord> expList,
                                                      List<AccountingRecord> profitList,
                                                      List<AccountingRecord> transferList,
                                                      DisplayInfo currentMode) {
        List<AccountingRecord> records = new ArrayList<>();

        DisplayInfo.DateSortMode dateSortMode = currentMode.getDateSortMode();

        if (currentMode.getGroupMode() == DisplayInfo.GroupMode.ByType) {
            records.addAll(sortRecordsByDate(profitList, dateSortMode));
            records.addAll(sortRecordsByDate(transferList, dateSortMode));
            records.addAll(sortRecordsByDate(expList, dateSortMode));

        } else {
            records.addAll(expList);
            records.addAll(profitList);
            records.addAll(transferList);
            records = sortRecordsByDate(records, dateSortMode);
        }
        return records;
    }

    /**
     * Sorts the caller's list in place and returns that same list.
     */
    private static List<AccountingRecord> sortRecordsByDate(List<AccountingRecord> records,
                                                         DisplayInfo.DateSortMode dateSortMode) {
        Collections.sort(records, new RecordsComparator(dateSortMode));
        return records;
    }

    /**
     * Gives an empty list when there is no data file or the read throws MofixException.
     */
    private List<String> tryToGetAccounts() {
        List<String> list = new ArrayList<>();
        if (dataFile == null) {
            return list;
        }
        try {
            list = dataFile.getAccountNames();
        } catch (MofixException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Calendar decrementDate(Calendar date, PeriodType period) {
        return addDate(date, period, -1);
    }

    /**
     * Removes the record from the sheet of its flow type. The cache refresh is requested for any
     * flow type, including ones that delete nothing.
     */
    public void deleteRecord(AccountingRecord record) {
        switch (record.getFlowType()) {
            case Profit:
                dataFile.getSheetProfit().deleteRecord(record);
                break;
            case Expense:
                dataFile.getSheetExpense().deleteRecord(record);
                break;
            case Transfer:
                dataFile.getSheetTransfer().deleteRecord(record);
                break;
        }
        dataFile.refreshCacheInTheFuture();
    }

    /**
     * Applies the same date, account and category filter to each list; the arguments are passed in
     * the constructor's transfer, profit, expense order.
     */
    public AccountingRecords filterRecords(AccountingRecords records, DatesPeriod datesPeriod,
                                           List<String> accounts, List<CategoryBase> categories) {
        List<AccountingRecord> profit = recordsFilter
                .filterRecords(records.getProfit(), datesPeriod, accounts,
                        categories);
        List<AccountingRecord> expense = recordsFilter
                .filterRecords(records.getExpense(), datesPeriod, accounts,
                        categories);
        List<AccountingRecord> transfer = recordsFilter
                .filterRecords(records.getTransfer(), datesPeriod, accounts,
                        categories);

        return new AccountingRecords(transfer, profit, expense);

    }

    /**
     * The uniting "all" label is always appended as the last entry.
     */
    public List<String> getAccounts() {
        List<String> list = tryToGetAccounts();
        list.add(getHistoryUnitingAccount());

        return list;
    }

    /**
     * Gives the "all" label when nothing or every account is selected. Otherwise it joins the
     * names with commas, for example ["Cash","Card"] out of 3 gives "Cash,Card".
     */
    public String getAccountsString(List<String> accounts, int allAccountsNumber) {
        if (accounts.size() == 0 || allAccountsNumber == accounts.size()) {
            return getUnitingString();
        }

        String result = "";
        for (int i = 0; i < accounts.size(); i++) {
            if (i != 0) {
                result = result + ",";
            }
            result += accounts.get(i);
        }
        return result;
    }

    public AccountingRecords getAllRecords() throws NumberFormatException {
        return new AccountingRecords(
                dataFile.getRecords(FlowType.Transfer),
                dataFile.getRecords(FlowType.Profit),
                dataFile.getRecords(FlowType.Expense));
    }

    /**
     * Empty when there is no data file; otherwise the uniting category comes first, then expense
     * and then profit categories.
     */
    public List<Category> getCategories() throws MofixException {
        List<Category> categories = new ArrayList<>();
        if (dataFile == null) {
            return categories;
        }
        categories.add(getHistoryUnitingCategory());
        categories.addAll(dataFile.getExpenseCats());
        categories.addAll(dataFile.getProfitCats());
        return categories;
    }

    /**
     * Each parent category ends with ";", and subcategories follow a ":" separated by ",". For
     * example, Food with Meat and Fruit plus Salary gives "Food:Meat,Fruit;Salary;".
     */
    public String getCategoriesString(List<CategoryBase> categories) {
        if (categories.size() == 0) {
            return getUnitingString();
        }
        String result = "";
        LinkedHashMap<String, List<String>> map = getCategoriesForDisplay(categories);

        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            result = result + entry.getKey();
            List<String> subcats = entry.getValue();
            if (subcats.size() > 0) {
                result = result + ":";
            }
            for (int i = 0; i < subcats.size(); i++) {
                if (i != 0) {
                    result = result + ",";
                }
                result += subcats.get(i);
            }
            result = result + ";";
        }
        return result;
    }

    public Calendar incrementDate(Calendar date, PeriodType period) {
        return addDate(date, period, 1);
    }

    /**
     * A NullPointerException or NumberFormatException while reading yields an empty
     * AccountingRecords instead of propagating.
     */
    public AccountingRecords tryToGetAllRecords() {
        AccountingRecords records;
        try {
            records = getAllRecords();
        } catch (NullPointerException | NumberFormatException e) {
            records = new AccountingRecords();
        }
        return records;
    }

    /**
     * Orders records by date, then by flow priority, then by record index. left and right hold the
     * signs used for date and index differences: Ascending maps a later first record to 1, while
     * Descending swaps the signs.
     */
    private static class RecordsComparator implements Comparator<AccountingRecord> {
        private final int left;
        private final int right;

        RecordsComparator(DisplayInfo.DateSortMode mode) {
            left = (mode == DisplayInfo.DateSortMode.Ascending) ? 1 : -1;
            right = left * (-1);
        }

        private int compareTypes(AccountingRecord o1, AccountingRecord o2) {
            return getFlowPriority(o1.getFlowType()) - getFlowPriority(o2.getFlowType());

        }

        /**
         * Ascending priority is Expense 1, Profit 2, Transfer 3, Debt 4; any other type gets 0.
         */
        private int getFlowPriority(FlowType flowType) {
            switch (flowType) {
                case Profit:
                    return 2;
                case Expense:
                    return 1;
                case Transfer:
                    return 3;
                case Debt:
                    return 4;
                default:
                    return 0;
            }
        }

        @Override
        public int compare(AccountingRecord o1, AccountingRecord o2) {
            // The difference is kept as a long so large gaps in milliseconds are not truncated;
            // only its sign is used.
            long result = o1.getDate().getTimeInMillis() - o2.getDate().getTimeInMillis();
            if (result != 0) {
                return result > 0 ? left : right;
            }

            // Flow priority ties are ordered the same way regardless of the date direction.
            result = compareTypes(o1, o2);

            if (result != 0) {
                return (int) result;
            }
            // The last tiebreak follows the same direction as the date.
            return o1.getRecordIndex() - o2.getRecordIndex() > 0 ? left : right;
        }
    }

}
