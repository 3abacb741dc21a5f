/*
 * Declares how expenses are added and edited. The amount is passed as a string, and editExpense
 * picks its record by id and replaces every other stored value with the new arguments.
 */
package com.briratra.model.data.gateway;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

public interface IExpenseGateway {
    int addExpense(Calendar date, String expense, CategoryBase category, String description, String account, List<AdditionalFieldValue> additionalFieldValues) throws MofixException;

    void editExpense(int id, Calendar newDate, String newExpense, CategoryBase newCategory, String newDescription, String newAccount, List<AdditionalFieldValue> newAdditionalFieldValues) throws MofixException;
}
