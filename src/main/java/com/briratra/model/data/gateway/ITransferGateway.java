/*
 * Declares how transfers between two accounts are added and edited.
 */
package com.briratra.model.data.gateway;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

public interface ITransferGateway {
    /**
     * Unlike the expense and profit add methods, this returns nothing and takes a comment in place
     * of a category.
     */
    void addTransfer(Calendar date, String transfer, String accountFrom, String accountTo, String comment, List<AdditionalFieldValue> additionalFieldValues) throws  MofixException;

    void editTransfer(int id, Calendar newDate, String newTransfer, String newAccountFrom, String newAccountTo, String newComment, List<AdditionalFieldValue> newAdditionalFieldValues) throws MofixException;
}
