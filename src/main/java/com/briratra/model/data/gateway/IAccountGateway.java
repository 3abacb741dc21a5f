package com.briratra.model.data.gateway;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.categories.CategoryBase;

import java.util.Calendar;
import java.util.List;

/**
 * Account operations on the data file. Accounts are identified by name, so renames and deletes
 * take the current name as the key.
 */
public interface IAccountGateway {
    void addAccount(String accName, double initialBalance);

    void changeInitialBalance(double newInitialBalance, String accountToEdit) throws MofixException;

    void correctBalance(double newTotalSum, String accountToEdit) throws MofixException;

    /**
     * Records a balance correction with its own description, category and date, rather
     * than the defaults the two-argument overload applies.
     */
    void correctBalance(double newTotalSum, String account, String description, CategoryBase category, Calendar date) throws MofixException;

    void deleteAcc(String action, String account);

    void editAccount(String newName, double initialBalance, int rowNumber);

    List<String> getAccountNames() throws MofixException;

    void renameAccount(String oldName, String newName);
}
