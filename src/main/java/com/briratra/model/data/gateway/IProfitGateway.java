/*
 * Declares how profits are added and edited, in the same shape as the expense gateway. The amount
 * is a string, and editProfit picks its record by id and replaces its other values.
 */
package com.briratra.model.data.gateway;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

public interface IProfitGateway {
    int addProfit(Calendar date, String profit, CategoryBase category, String description, String account, List<AdditionalFieldValue> additionalFieldValues) throws MofixException;

    void editProfit(int id, Calendar newDate, String newProfit, CategoryBase newCategory, String newDescription, String newAccount, List<AdditionalFieldValue> newAdditionalFieldValues) throws MofixException;
}
