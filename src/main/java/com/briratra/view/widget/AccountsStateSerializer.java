/*
 * Maps one account display state to a JSON object holding its name and enabled flag, for the base
 * serializer.
 */
package com.briratra.view.widget;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsStateSerializer extends AccountsBaseSerializer<AccountsDisplayState.AccountState> {
    private static final String AccountIsEnabledKey = "is_enabled";

    protected AccountsDisplayState.AccountState createAccount(JSONObject json, String name) throws JSONException {
        // A missing or non-boolean flag throws, so the base class drops that stored state.
        boolean isEnabled = json.getBoolean(AccountIsEnabledKey);

        return new AccountsDisplayState.AccountState(name, isEnabled);
    }

    protected void fillObject(JSONObject json, AccountsDisplayState.AccountState account) throws JSONException {
        json.put(AccountNameKey, account.getName());
        json.put(AccountIsEnabledKey, account.isEnabled());
    }
}
