/*
 * Links a sale receipt to records already in the data file's expense sheet. The constructor takes
 * the expense records and looks up the additional field used for grouping. findInformation matches
 * each receipt item by name against the ";;"-separated names in record descriptions, and collects
 * the matched categories and the first non-empty group name. findCorrespondingRecord instead looks
 * for a record on the same day with a nearly equal total.
 */
package com.briratra.model.salereceipts;

import android.content.Context;
import android.util.SparseArray;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.utils.ReversedIterable;
import com.briratra.view.pager.pages.accounting.salereceipt.SaleReceiptAdditionalFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SaleReceiptInformationFinder {
    /**
     * Result of findInformation. categories is keyed by the item's position in the receipt and has
     * no entry for unmatched items; groupName stays empty unless a matched record has a group
     * value.
     */
    public static class SaleReceiptInformation {
        SaleReceiptInformation() {}
        public SparseArray<CategoryBase> categories = new SparseArray<>();
        public String groupName = "";
    }

    private final List<AccountingRecord> records;
    public static final String OperationNamesSeparator = ";;";

    private AdditionalField groupField = null;
    private final IDataFile dataFile;

    public SaleReceiptInformationFinder(final Context context, final IDataFile dataFile) {
        records = dataFile.getSheetExpense().getAllRecords();
        this.dataFile = dataFile;
        groupField = SaleReceiptAdditionalFields.retrieveGroupField(context, dataFile);
    }

    /**
     * Matches whole names only: with the description "Milk;;Bread", "Bread" matches but "Brea"
     * does not.
     */
    private boolean descriptionContainsName(final String name, final String descriptionColumn) {
        for (final String operationName : descriptionColumn.split(OperationNamesSeparator))
            if (operationName.equals(name))
                return true;
        return false;
    }

    /**
     * Returns the first record, in the order ReversedIterable.reversed gives, whose description
     * lists the item's name and whose category is set. Each such record is cast to FlowRecord, so
     * matching records must be of that type.
     */
    private FlowRecord findRecord(final SaleReceiptItem item) {
        if (item.name == null)
            return null;
        for (final AccountingRecord record : ReversedIterable.reversed(records)) {
            if (descriptionContainsName(item.name, record.getDescription()) && ((FlowRecord) record).getCategory() != null)
                return (FlowRecord) record;
        }
        return null;
    }

    /**
     * Puts the date after the group name and one space, formatted as dd.MM.yyyy_HH:mm:ss in the
     * default locale.
     */
    public static String getGroupFullName(final String groupName, final Calendar date) {
        return String.format("%s %s", groupName, new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss", Locale.getDefault()).format(date.getTime()));
    }


    /**
     * Returns an empty string when there is no group field or when the record's value is empty.
     */
    public static String getGroupName(final AdditionalField groupField, final IDataFile dataFile, final FlowRecord record) {
        if (groupField == null)
            return "";
        final String value = dataFile.getSheetExpense().getAdditionalValueForItem(groupField, record.getRecordIndex()).getValue();
        if (value == null || value.length() == 0)
            return "";
        // The group name is the part of the value before the first digit, without a trailing space
        int i;
        for (i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i)))
                break;
        }
        // "Shop 12" and "Shop12" give "Shop", "12 Shop" gives "", and "Shop", which has no digit,
        // comes back whole.
        return i > 0 && value.charAt(i - 1) == ' ' ? value.substring(0, i - 1) : value.substring(0, i);
    }

    private String getGroupName(final FlowRecord record) {
        return getGroupName(groupField, dataFile, record);
    }

    /**
     * Compares only year, month and day, each read in its own Calendar's fields, so the time of
     * day is ignored.
     */
    private boolean isDateTheSame(final Calendar first, final Calendar second) {
        if (first.get(Calendar.YEAR) !=  second.get(Calendar.YEAR))
            return false;
        if (first.get(Calendar.MONTH) !=  second.get(Calendar.MONTH))
            return false;
        if (first.get(Calendar.DAY_OF_MONTH) !=  second.get(Calendar.DAY_OF_MONTH))
            return false;
        return true;
    }

    /**
     * Scans records in sheet order and returns the first one on the receipt's day whose sum
     * differs by at most 0.1. A total of 12345 (123.45) matches a record of 123.50. A negative
     * total returns null at once.
     */
    public AccountingRecord findCorrespondingRecord(final SaleReceipt receipt) {
        final double sum = receipt.getTotalSum();
        final Calendar date = receipt.getDate();
        if (sum < 0)
            return null;
        for (final AccountingRecord record : records) {
            if (isDateTheSame(date, record.getDate()) && !(Math.abs(sum - record.getSumValue()) > 0.1))
                return record;
        }
        return null;
    }

    public SaleReceiptInformation findInformation(final SaleReceipt receipt) {
        final SaleReceiptInformation result = new SaleReceiptInformation();
        if (receipt == null)
            return result;
        for (int i = 0; i < receipt.receiptItems.size(); i++) {
            final FlowRecord record = findRecord(receipt.receiptItems.get(i));
            if (record != null) {
                result.categories.put(i, record.getCategory());
                final String groupName = getGroupName(record);
                // Only the first matched record with a non-empty group sets the name, and later
                // ones are ignored.
                if (groupName.length() != 0 && result.groupName.length() <= 0)
                    result.groupName = getGroupFullName(groupName, receipt.getDate());
            }
        }
        return result;
    }
}
