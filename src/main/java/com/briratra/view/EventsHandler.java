/*
 * Broadcast receiver that routes app intents by action: opening a tab, launching the main
 * activity, an account click and a scheduled debt reminder. Account clicks and History-tab opens
 * first reset the stored history selection in State, then start the main activity on the chosen
 * tab. A debt reminder carries a serialized Debt. The handler reloads that debt from the data file
 * and posts a notification only if the stored record still matches and is not paid. Intents
 * without an action are ignored.
 */
package com.briratra.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.data.xlsx.sheet.account.AccountsCache;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.settings.State;
import com.briratra.model.settings.TabType;
import com.briratra.view.pager.pages.accounting.debt.DebtNotifier;
import com.briratra.view.widget.WidgetIntentHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventsHandler extends BroadcastReceiver {

  public static final String AccountId = "account_id";
  /**
   * Action strings are compared case-insensitively in onReceive.
   */
  public static final String ActionOnClick = "com.mofix.widget.account_onclick";
  private final static String LaunchMainActivity = "com.mofix.launch_main_activity";
  private final static String ActionNotifyAboutDebt = "com.mofix.debt.notify";
  private static final String DebtKey = "debt_to_alarm";
  static final String TabToSelect = "tab_to_select";
  static final String DebtId = "debt_id";

  /**
   * Returns the account's position in loadAllAccounts order, and an unmatched id falls back to 0.
   * Example: ids [7, 3, 9] with id 3 give 1.
   */
  private int getAccountIndexById(Context context, int id) {
    int result = 0;
    AccountsCache accountsCache = new AccountsCache(context);
    List<Account> accounts = accountsCache.loadAllAccounts();
    for (int i = 0; i < accounts.size(); ++i) {
      Account account = accounts.get(i);
      if (account.getId() == id) {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Returns null when the data file cannot be read, and notifyAboutDebt then posts nothing.
   */
  private Debt getDebtById(Context context, int id) {
    try {
      return DataFile.getInstance(context).getDebtSheet().getDebtByIndex(id);
    } catch (IOException | XlsxException e) {
      e.printStackTrace();
    }
    return null;
  }

  private void launchMainActivity(Context context) {
    Intent intent = WidgetIntentHelper.createIntentToLaunchMainActivity(context);
    context.startActivity(intent);
  }

  private void launchMainActivity(Context context, TabType tabToSelect) {
    Intent intent = WidgetIntentHelper.createIntentToOpenTabFromWidget(context, tabToSelect);
    context.startActivity(intent);
  }

  /**
   * Opening History this way first sets the stored history accounts to an empty list.
   */
  private void launchMainActivityOnTab(Context context, TabType tabToSelect) {
    if (tabToSelect == TabType.History) {
      State state = new State(context);
      state.setHistoryAccounts(new ArrayList<>());
    }
    launchMainActivity(context, tabToSelect);
  }

  /**
   * The Debt goes in as a Serializable extra under DebtKey, the key notifyAboutDebt reads it back
   * with.
   */
  public static Intent createEventForDebtNotification(Context context, Debt debt) {
    Intent intent = new Intent(context, EventsHandler.class);
    intent.setAction(ActionNotifyAboutDebt);
    intent.putExtra(DebtKey, debt);
    return intent;
  }

  /**
   * The reminder is skipped when the stored record at that index is absent, is not equal to the
   * delivered copy, or is Paid. StringHelper is initialised before the lookup and the
   * notification.
   */
  private void notifyAboutDebt(Context context, Intent intent) {
    Serializable debtData = intent.getSerializableExtra(DebtKey);
    if (debtData == null) return;

    Debt queriedDebt = (Debt) debtData;

    StringHelper.init(context);

    Debt debt = getDebtById(context, queriedDebt.getRecordIndex());
    if (debt != null && debt.equals(queriedDebt) && debt.getDebtType() != DebtType.Paid) {
      DebtNotifier debtNotifier = new DebtNotifier(context);
      debtNotifier.createNotificationForDebt(queriedDebt);
    }
  }

  private void processAccountClick(Context context, Intent intent) {
    // A missing extra gives id 0, which is looked up like any other id and, if unmatched, selects
    // index 0.
    final int accountId = intent.getIntExtra(AccountId, 0);
    int accountIndex = getAccountIndexById(context, accountId);

    // Selects the clicked account and clears the selected categories before opening History.
    State state = new State(context);
    state.setHistoryAccount(accountIndex);
    state.setHistorySelectedCategory(new ArrayList<>());

    launchMainActivity(context, TabType.History);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("Mofix", "EventsHandler.Recieved: " + intent.getAction());
    final String action = intent.getAction();
    if (action == null) {
      return;
    }

    // The open-tab test uses IntentHelper's action constant, while the other three branches use
    // this class's constants.
    if (IntentHelper.isOpenTabAction(action)) {
      launchMainActivityOnTab(context, IntentHelper.getTabToSelect(intent));
    } else if (action.equalsIgnoreCase(LaunchMainActivity)) {
      launchMainActivity(context);
    } else if (action.equalsIgnoreCase(ActionOnClick)) {
      processAccountClick(context, intent);
    } else if (action.equalsIgnoreCase(ActionNotifyAboutDebt)) {
      notifyAboutDebt(context, intent);
    }
  }
}
