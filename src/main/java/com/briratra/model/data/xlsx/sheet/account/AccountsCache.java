/*
 * Keeps two account lists as serialized strings in default SharedPreferences: the filtered display
 * list under one key and the full list under another. Saving serializes with AccountsSerializer
 * and commits; loading reads the string and deserializes it. The save methods are package-private
 * and are called by AccountCacheUpdater.
 */
package com.briratra.model.data.xlsx.sheet.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briratra.view.widget.AccountsSerializer;

import java.util.List;

public class AccountsCache {
	private static final String AccountsToDisplayKey = "to_display_accounts";
	private static final String AllAccountsKey = "all_accounts";
	private Context context;

	public AccountsCache(Context context) {
		this.context = context;
	}

	private List<Account> loadAccounts(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key yields an empty string, which goes straight to deSerialize.
		String data = settings.getString(key,"");
		return new AccountsSerializer().deSerialize(data);
	}

	private void saveAccounts(List<Account> accounts, String key) {
		AccountsSerializer accountsSerializer = new AccountsSerializer();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		String accountsStr = accountsSerializer.serialize(accounts);
		editor.putString(key,accountsStr);
		// commit writes synchronously, so a load after this returns sees the new list.
		editor.commit();
	}

	public List<Account> loadAccounts() {
		return loadAccounts(AccountsToDisplayKey);
	}

	public List<Account> loadAllAccounts() {
		return loadAccounts(AllAccountsKey);
	}

	void saveAccounts(List<Account> accounts) {
		saveAccounts(accounts, AccountsToDisplayKey);
	}

	void saveAllAccounts(List<Account> accounts) {
		saveAccounts(accounts, AllAccountsKey);
	}
}
