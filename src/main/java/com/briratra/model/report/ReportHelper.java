/*
 * Computes report data from accounting records: month lists, per-month sums filtered by category
 * or description, description lists and shared-string cells. Month ranges start on day 1 of the
 * earliest record's month. They continue while the cursor is not after day 2 of the latest
 * record's month, which gives one entry per calendar month from first to last. Sums scan every
 * record for each month. Any record whose category is read is cast to FlowRecord. Sum strings that
 * do not parse as BigDecimal are skipped.
 */
package com.briratra.model.report;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.RecordsFilter;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportHelper {

    private int findCategory(CategoryBase categoryBase, ArrayList<CategoryBase> categories) {
        for (int j = 0; j < categories.size(); j++) {
            if (categoryBase.equals(categories.get(j))) return j;
        }
        return -1;
    }

    /**
     * Matches case-insensitively, so "Food" is found in a list holding "food". Returns -1 when
     * absent.
     */
    private int findString(String str, ArrayList<String> strings) {
        for (int i = 0; i < strings.size(); i++) {
            if (str.equalsIgnoreCase(strings.get(i))) return i;
        }
        return -1;
    }

    /**
     * Returns null for an empty list. Otherwise it returns the very Calendar that the earliest
     * record's getDate gave, without copying it.
     */
    private Calendar getFirstDate(List<AccountingRecord> records) {
        Calendar firstDate = null;
        for (AccountingRecord r : records) {
            if (firstDate == null) firstDate = r.getDate();
            else if (r.getDate().before(firstDate)) firstDate = r.getDate();
        }
        return firstDate;
    }

    private Calendar getFirstDayOfFirstMonth(List<AccountingRecord> records) {

        return getFirstDayOfMonth(getFirstDate(records));
    }

    /**
     * Copies the value into a new Calendar before changing the day, so the argument is left
     * unchanged. The time of day is kept.
     */
    private Calendar getFirstDayOfMonth(Calendar calendar) {
        Calendar date = Calendar.getInstance();
        date.setTime(calendar.getTime());
        date.set(Calendar.DATE, 1);
        return date;
    }

    private Calendar getLastDate(List<AccountingRecord> records) {
        Calendar lastDate = null;
        for (AccountingRecord r : records) {
            if (lastDate == null) lastDate = r.getDate();
            else if (r.getDate().after(lastDate)) lastDate = r.getDate();
        }
        return lastDate;
    }

    /**
     * Day 2 serves as the loop's end bound because month cursors sit on day 1. For example,
     * records on Jan 15 and Mar 20 give start Jan 1 and end Mar 2. The cursor visits Jan 1, Feb 1
     * and Mar 1, then stops at Apr 1, which is after the end.
     */
    private Calendar getMaximumDate(List<AccountingRecord> records) {
        Calendar maximumDate = getLastDate(records);
        if (maximumDate == null) return null;

        Calendar date = Calendar.getInstance();
        date.setTime(maximumDate.getTime());
        date.set(Calendar.DATE, 2);
        return date;
    }

    /**
     * Changes the given Calendar in place and returns that same object.
     */
    private Calendar getNextMonth(Calendar calendar) {
        calendar.add(Calendar.MONTH, 1);
        return calendar;
    }

    /**
     * An exact category match always counts. A category contained in the selected one counts only
     * when showSubcategories is set.
     */
    private boolean isCategoryCorresponds(CategoryBase selectedCategory, CategoryBase categoryInRecord, boolean showSubcategories) {
        return selectedCategory.equals(categoryInRecord) || (showSubcategories && selectedCategory.containsCategory(categoryInRecord));
    }

    /**
     * Only year and month are compared, so the day and time of either date do not matter.
     */
    private boolean isRecordInDate(Calendar calendar, AccountingRecord record) {
        return calendar.get(Calendar.YEAR) == record.getDate().get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == record.getDate().get(Calendar.MONTH);
    }

    /**
     * Makes a shared-string cell of type "s" whose value is the index that strings.addString
     * returns for the text.
     */
    public Cell createCell(String text, XlsxStrings strings) {
        Cell cell = new Cell();
        cell.setType("s");
        cell.setValue(String.valueOf(strings.addString(text)));
        return cell;
    }

    public Cell createCellWithStyle(String text, String style, XlsxStrings strings) {
        Cell cell = createCell(text, strings);
        cell.setStyle(style);
        return cell;
    }

    /**
     * The first pass takes the latest month's descriptions that match the category, honoring
     * showSubcategories. The second pass appends descriptions from any month, but only where the
     * category matches exactly. Both passes skip empty descriptions and case-insensitive
     * duplicates. An empty record list gives an empty result, because neither loop body runs.
     */
    public List<String> getDescriptions(CategoryBase category, List<AccountingRecord> records, boolean showSubcategories) {
        ArrayList<String> descriptions = new ArrayList<String>();

        //Пишем в первую очередь описания последней даты, чтобы они первыми и писались
        Calendar lastDate = getLastDate(records);

        String description;
        for (AccountingRecord r : records) {
            // Every record must be a FlowRecord, or this cast throws.
            FlowRecord record = (FlowRecord) r;

            if (isRecordInDate(lastDate, r)
                    && isCategoryCorresponds(category, record.getCategory(), showSubcategories)) {
                description = r.getDescription();
                if (findString(description, descriptions) == -1) {
                    if (!description.equals("")) {
                        descriptions.add(description);
                    }
                }
            }
        }

        //Пишем или дополняем описания, если мы дошли до нужной категории
        for (AccountingRecord r : records) {
            description = r.getDescription();
            if (!description.equals("") && findString(description, descriptions) == -1) {
                FlowRecord record = (FlowRecord) r;
                // This pass ignores showSubcategories, so a subcategory record outside the latest
                // month adds no description here.
                if (record.getCategory().equals(category)) {
                    descriptions.add(description);
                }
            }
        }
        return descriptions;
    }

    /**
     * Returns one fresh Calendar per month, set to day 1 of that month. The list lines up index by
     * index with the sums lists built over the same records. An empty record list gives a single
     * entry holding the current time.
     */
    public List<Calendar> getMonths(List<AccountingRecord> records) {
        List<Calendar> months = new ArrayList<Calendar>();
        Calendar date = Calendar.getInstance();
        Calendar firstDate = getFirstDate(records);
        if (firstDate != null) {
            Calendar startPeriod = getFirstDayOfFirstMonth(records);
            Calendar endPeriod = getMaximumDate(records);

            do {
                Calendar date1 = Calendar.getInstance();
                date1.setTime(startPeriod.getTime());
                months.add(date1);
                startPeriod.add(Calendar.MONTH, 1);
            } while (!startPeriod.after(endPeriod));
        } else months.add(date);

        return months;
    }

    /**
     * Detailed reports narrow the records with RecordsFilter for the given calendar. Monthly
     * reports return every record of the flow type.
     */
    public List<AccountingRecord> getRecords(IDataFile dataFile, FlowType flowType, ReportType reportType,
                                             Calendar calendar) throws NumberFormatException {
        List<AccountingRecord> records = dataFile.getRecords(flowType);
        if (reportType == ReportType.Detailed) {
            return new RecordsFilter().filterRecordsByDate(calendar, records, true);
        }

        return records;
    }

    /**
     * Returns one sum per month over the same range as getMonths, but an empty record list gives
     * an empty list here rather than a single entry. A record counts when its month matches, its
     * category corresponds, and its description equals the given one case-insensitively.
     */
    public List<BigDecimal> getSumByDescriptions(CategoryBase category, String description, List<AccountingRecord> records,
                                                 boolean showSubcategories) {
        ArrayList<BigDecimal> sums = new ArrayList<BigDecimal>();
        if (getFirstDate(records) != null) {
            Calendar startPeriod = getFirstDayOfFirstMonth(records);
            Calendar endPeriod = getMaximumDate(records);
            do {
                BigDecimal sum = BigDecimal.ZERO;
                for (AccountingRecord r : records) {
                    if (isRecordInDate(startPeriod, r)) {
                        CategoryBase categoryInRecord = ((FlowRecord) r).getCategory();
                        boolean isSelectedCategory = isCategoryCorresponds(category, categoryInRecord, showSubcategories);

                        if (isSelectedCategory && description.equalsIgnoreCase(r.getDescription())) {
                            try {
                                BigDecimal recordSum = new BigDecimal(r.getSum());
                                sum = sum.add(recordSum);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }

                }
                sums.add(sum);
                startPeriod = getNextMonth(startPeriod);
            } while (!startPeriod.after(endPeriod));
        }
        return sums;
    }

    /**
     * Always includes subcategory records, whatever settings apply elsewhere. A null category
     * gives an empty list.
     */
    public ArrayList<BigDecimal> getSumsForMonths(CategoryBase categoryBase, List<AccountingRecord> records) {
        ArrayList<BigDecimal> sums = new ArrayList<BigDecimal>();
        if (categoryBase == null) return sums;

        if (getFirstDate(records) != null) {
            Calendar startPeriod = getFirstDayOfFirstMonth(records);
            Calendar endPeriod = getMaximumDate(records);
            do {
                BigDecimal sum = BigDecimal.ZERO;
                for (AccountingRecord r : records) {
                    if (isRecordInDate(startPeriod, r)) {
                        CategoryBase recordCategory = ((FlowRecord) r).getCategory();
                        if (categoryBase.equals(recordCategory) || categoryBase.containsCategory(recordCategory)) {
                            try {
                                BigDecimal value = new BigDecimal(r.getSum());
                                sum = sum.add(value);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }

                sums.add(sum);
                startPeriod = getNextMonth(startPeriod);
            } while (!startPeriod.after(endPeriod));
        }
        return sums;
    }

    /**
     * Passes the raw first date; the three-argument overload moves it to day 1 of its month.
     */
    public ArrayList<BigDecimal> getTotalSumsByMonths(List<AccountingRecord> records) {
        return getTotalSumsByMonths(records, getFirstDate(records), getMaximumDate(records));
    }

    /**
     * startPeriod is copied before it is stepped through the months, but endPeriod's day is set to
     * 2 in place, so the caller's Calendar is changed. With a null startPeriod, an empty list is
     * returned.
     */
    public ArrayList<BigDecimal> getTotalSumsByMonths(List<AccountingRecord> records, Calendar startPeriod, Calendar endPeriod) {
        ArrayList<BigDecimal> sums = new ArrayList<BigDecimal>();
        if (startPeriod != null) {
            startPeriod = getFirstDayOfMonth(startPeriod);
            endPeriod.set(Calendar.DATE, 2);

            do {
                BigDecimal sum = BigDecimal.ZERO;
                for (AccountingRecord r : records) {
                    if (isRecordInDate(startPeriod, r)) {
                        try {
                            BigDecimal value = new BigDecimal(r.getSum());
                            sum = sum.add(value);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                sums.add(sum);
                startPeriod = getNextMonth(startPeriod);
            } while (!startPeriod.after(endPeriod));
        }
        return sums;
    }
}
