/*
 * Converts between account names and their positions in the data file's account list, or in a
 * given list.
 */
package com.briratra.view.accounts;

import com.briratra.MofixException;
import com.briratra.model.data.IDataFile;

import java.util.List;

public class AccountSelectHelper {
    /**
     * Returns the index of the first equal name, or -1 when the name is null, absent or the names
     * cannot be read. Example: "Cash" in [Card, Cash] gives 1.
     */
    public static int getSelectedAccount(IDataFile dataFile, String account) {
        int result = -1;

        if (account == null) {
            return result;
        }

        try {
            List<String> accounts = dataFile.getAccountNames();
            for (int i = 0; i < accounts.size(); i++) {
                if (account.equals(accounts.get(i))) {
                    return i;
                }
            }
        } catch (MofixException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for an index outside 0 to size minus 1, for an empty list, or when the names
     * cannot be read.
     */
    public static String getSelectedAccount(IDataFile dataFile, int account) {
        try {
            List<String> accounts = dataFile.getAccountNames();
            if (accounts.size() == 0 || account >= accounts.size() || account < 0)
                return null;
            return accounts.get(account);
        } catch (MofixException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same range rule as above, applied to a list already in hand.
     */
    public static String getSelectedAccount(List<String> accounts, int account) {
        if (accounts.size() == 0 || account >= accounts.size() || account < 0)
            return null;
        return accounts.get(account);
    }
}
