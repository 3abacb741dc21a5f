/*
 * Serializable snapshot of an SMS template (name, flow type, accounts, category) plus the values
 * parsed from one message (sum, place, balance), passed to SyncService as an intent extra.
 * getDescription returns the place, or the template name when the place is null or empty.
 * getCategoryWithHistoryCheck keeps the template category unless it is null or an SMS category. In
 * that case it searches the data file's records of the same flow type from the end of the list and
 * takes the category of the first record whose description matches.
 */
package com.briratra.model.cloud.service;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.sms.TemplateHelper;
import com.briratra.model.utils.ReversedIterable;

import java.io.Serializable;
import java.util.List;

/**
 * Each field type must itself be serializable, or putting this into an intent extra fails.
 */
public class SmsData implements Serializable {

    private String templateName;

    private FlowType type;

    private String account;

    private String dstAccount;

    private CategoryBase category;

    private Double sum;

    private String place;

    private Double balance;

    public SmsData(DataSmsTemplate dataSmsTemplate, TemplateData templateData) {
        templateName = dataSmsTemplate.getName();
        type = dataSmsTemplate.getType();
        account = dataSmsTemplate.getAccount();
        dstAccount = dataSmsTemplate.getDstAccount();
        category = dataSmsTemplate.getCategory();
        sum = templateData.getSum();
        place = templateData.getPlace();
        balance = templateData.getBalance();
    }

    private static CategoryBase findCategory(IDataFile dataFile, FlowType type, String description, CategoryBase defaultCategory) {
        // Transfers are never looked up in history; the template category is returned.
        if (type == FlowType.Transfer) {
            return defaultCategory;
        }

        try {
            List<AccountingRecord> records = dataFile.getRecords(type);
            return findCorrespondingCategory(records, description, defaultCategory);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return defaultCategory;
    }

    private static CategoryBase findCorrespondingCategory(List<AccountingRecord> records, String description,
                                                          CategoryBase defaultCategory) {
        // True only for leading or trailing spaces, not inner ones: " Cafe " trims to "Cafe",
        // lengths 6 and 4.
        boolean descriptionContainsSpaces = removeSpacesFromEdges(description).
                        length() != description.length();

        if (descriptionContainsSpaces) {
            return findCorrespondingCategoryWithAdditionalChecks(records, description,
                    removeSpacesFromEdges(description), defaultCategory);
        }

        // The list is walked from the end, so the last matching record wins.
        for (AccountingRecord record : ReversedIterable.reversed(records)) {
            if (record.getDescription().equals(description)) {
                // Assumes every record of a non-transfer type is a FlowRecord; any other record
                // throws ClassCastException.
                return ((FlowRecord)record).getCategory();
            }
        }

        return defaultCategory;
    }

    private static CategoryBase findCorrespondingCategoryWithAdditionalChecks(List<AccountingRecord> records, String description,
                                                                              String descriptionWithoutSpaces, CategoryBase defaultCategory) {
        for (AccountingRecord record : ReversedIterable.reversed(records)) {
            String recordDescription = record.getDescription();

            // Only the record side is left untrimmed: for " Cafe ", records "Cafe" and " Cafe "
            // match, but " Cafe" does not.
            if (recordDescription.equals(description) || recordDescription.equals(descriptionWithoutSpaces)) {
                return ((FlowRecord)record).getCategory();
            }
        }

        return defaultCategory;
    }

    private CategoryBase getCategoryWithHistoryCheck(IDataFile dataFile, FlowType type, String description) {
        // Without a flow type there is no record list to search.
        if (type == null) {
            return category;
        }

        // A non-null category that is not an SMS category is final; a null or SMS category goes to
        // the history search and is used as its fallback.
        if (!TemplateHelper.isSmsCategory(category) && category != null) {
            return category;
        }

        return findCategory(dataFile, type, description, category);
    }

    private boolean isTemplateNameUsedAsDescription() {
        return place == null || place.length() == 0;
    }

    /**
     * Strips only the ' ' character, unlike String.trim, which also strips tabs and other control
     * characters. For example "  ab " gives left 2, right 4 and returns "ab"; an all-space string
     * gives "".
     */
    private static String removeSpacesFromEdges(String string) {
        if (string == null) {
            return null;
        }

        int left = 0;
        while (left < string.length() && string.charAt(left) == ' ') {
            left++;
        }

        int right = string.length();
        while (right - 1 >= left && string.charAt(right - 1) == ' ') {
            right--;
        }

        return string.substring(left, right);
    }

    public String getAccount() {
        return account;
    }

    public Double getBalance() {
        return balance;
    }

    public CategoryBase getCategory() {
        return category;
    }

    public CategoryBase getCategoryWithHistoryCheck(IDataFile dataFile) {
        // A description taken from the template name skips the history search.
        if (isTemplateNameUsedAsDescription()) {
            return category;
        }

        return getCategoryWithHistoryCheck(dataFile, type, getDescription());
    }

    public String getDescription() {
        return isTemplateNameUsedAsDescription() ? templateName : place;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    public String getPlace() {
        return place;
    }

    public Double getSum() {
        return sum;
    }

    public String getTemplateName() {
        return templateName;
    }

    public FlowType getType() {
        return type;
    }
}
