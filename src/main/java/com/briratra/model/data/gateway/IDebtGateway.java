/*
 * Declares the debt operations a data store must offer: recording a new debt, overwriting a stored
 * record and applying a repayment. Sums are passed as strings, and each method can fail with
 * MofixException.
 */
package com.briratra.model.data.gateway;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;

import java.util.Calendar;

public interface IDebtGateway {
    /**
     * Description comes before account here, but editDebt takes account before description.
     */
    void addDebt(DebtType debtType, String sum, Calendar dateOfDebt, Calendar plannedDateToRepay, String subject, String description, String account) throws MofixException;

    /**
     * rowIndex selects the record to overwrite, and every other field replaces the stored value.
     */
    void editDebt(DebtType debtType, String sum, Calendar dateOfDebt, Calendar plannedDateToRepay, String subject, String account, String description, int rowIndex) throws MofixException;

    void repayDebt(Debt debt, String sum) throws MofixException;
}
