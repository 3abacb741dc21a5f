/*
 * Asks the data file to correct an account to the balance reported in an SMS, using the correction
 * subcategory from TemplateHelper.
 */
package com.briratra.model.sms;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.Subcategory;

import java.util.Calendar;

public class SmsUserBalanceVerifier {

    /**
     * Registers the subcategory under both expense and profit categories before correctBalance
     * uses it.
     */
    private void addCorrectionCategory(DataFile dataFile, Subcategory correctionCategory) throws MofixException {
        dataFile.addExpenseCat(correctionCategory.getParentCategory(), correctionCategory.getName());
        dataFile.addProfitCat(correctionCategory.getParentCategory(), correctionCategory.getName());
    }

    public void verifyUserBalance(double userBalance, String account, DataFile dataFile, Calendar calendar) throws MofixException {
        // -1 marks a message without a balance; a missing or empty account also leaves nothing to
        // correct.
        if (userBalance == -1 || account == null || account.equals(""))
            return;

        Subcategory correctionCategory = TemplateHelper.getCorrectionSubcategory();
        addCorrectionCategory(dataFile, correctionCategory);
        dataFile.correctBalance(userBalance, account, "", correctionCategory, calendar);
    }
}
