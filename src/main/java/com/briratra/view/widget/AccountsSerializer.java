/*
 * Maps an account to a JSON object with its name, integer id and balance, and back again through
 * the base serializer.
 */
package com.briratra.view.widget;

import com.briratra.model.data.xlsx.sheet.account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsSerializer extends AccountsBaseSerializer<Account> {
    private static final String AccountIdKey = "id";
    private static final String BalanceKey = "bal";

    protected Account createAccount(JSONObject json, String name) throws JSONException {
        int id = json.getInt(AccountIdKey);
        // A missing or non-numeric id or balance throws here, and the base class then skips this
        // element.
        double balance = json.getDouble(BalanceKey);

        return new Account(id, name, balance);
    }

    protected void fillObject(JSONObject json, Account account) throws JSONException {
        json.put(AccountIdKey, account.getId());
        json.put(AccountNameKey, account.getName());
        json.put(BalanceKey, account.getBalance().doubleValue());
    }
}
