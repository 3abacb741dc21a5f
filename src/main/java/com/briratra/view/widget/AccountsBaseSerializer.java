/*
 * Converts lists of items to and from JSON array text, while subclasses map one item to one JSON
 * object. An element that fails to read or write is dropped instead of failing the whole list.
 * Reading pulls the "name" field here and passes it to createAccount, while writing leaves every
 * field, the name included, to fillObject.
 */
package com.briratra.view.widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class AccountsBaseSerializer<T> {
    static final String AccountNameKey = "name";

    /**
     * Receives the name that was already read; throwing JSONException here makes the base class
     * skip this element.
     */
    protected abstract T createAccount(JSONObject json, String name) throws JSONException;

    private T deSerialize(JSONObject json) {
        try {
            String name = json.getString(AccountNameKey);
            return createAccount(json, name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected abstract void fillObject(JSONObject json, T account) throws JSONException;

    private JSONObject serialize(T account) {
        try {
            JSONObject json = new JSONObject();
            fillObject(json, account);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A parse error at the top level, or an element that is not an object, stops the loop and
     * returns what was gathered so far, so malformed text gives an empty list.
     */
    public List<T> deSerialize(String str) {
        List<T> accounts = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(str);
            for(int i = 0; i < array.length(); ++i) {
                T account = deSerialize(array.getJSONObject(i));
                if(account != null) {
                    accounts.add(account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    public String serialize(List<T> accounts)  {
        JSONArray accountsJsonArray = new JSONArray();
        for(T account : accounts) {
            JSONObject json = serialize(account);
            if(json != null) {
                accountsJsonArray.put(json);
            }
        }

        return accountsJsonArray.toString();
    }
}
