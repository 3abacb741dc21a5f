/*
 * Builds and reads the intents that open the main activity on a given tab, either directly or
 * through EventsHandler. The tab is stored as its TabType ordinal under EventsHandler.TabToSelect,
 * and getTabToSelect maps it back, falling back to Unknown. A debt-repay intent is an open-tab
 * intent for the Debt tab, plus a repay flag and the debt id.
 */
package com.briratra.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briratra.model.settings.TabType;
import com.briratra.view.main.MainActivity;

public class IntentHelper {
  public static final String LaunchMainActivityOnTab = "com.mofix.launch_main_activity_on_tab";
  public static final String RepayDebtFlag = "repay_debt";

  /**
   * Null extras or an absent flag give false.
   */
  protected static boolean checkFlag(Bundle extras, String flag) {
    return !(extras == null) && extras.getBoolean(flag, false);
  }

  public static Intent createIntentToOpenTab(Context context, TabType tab) {
    Intent intentMain = new Intent(context, MainActivity.class);
    intentMain.setAction(LaunchMainActivityOnTab);
    // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK with it clears the
    // existing task before the launch.
    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The ordinal is stored, so reordering TabType changes which tab an existing intent selects.
    intentMain.putExtra(EventsHandler.TabToSelect, tab.ordinal());
    return intentMain;
  }

  public static boolean isOpenTabAction(String action) {
    if (action == null) {
      return false;
    }
    return action.equalsIgnoreCase(LaunchMainActivityOnTab);
  }

  public static TabType getTabToSelect(Intent intent) {
    return getTabToSelect(intent.getExtras());
  }

  /**
   * A missing key defaults to Unknown's ordinal, and an out-of-range index, such as 9 with 5 tab
   * types, also gives Unknown.
   */
  public static TabType getTabToSelect(Bundle bundle) {
    if (bundle == null) {
      return TabType.Unknown;
    }
    int index = bundle.getInt(EventsHandler.TabToSelect, TabType.Unknown.ordinal());
    if (index < 0 || index >= TabType.values().length) {
      return TabType.Unknown;
    }
    return TabType.values()[index];
  }

  /**
   * Has the open-tab action but no tab extra, so EventsHandler resolves the tab to Unknown.
   */
  public static Intent createOpenMainActivityEvent(Context context) {
    Intent intent = new Intent(context, EventsHandler.class);
    intent.setAction(IntentHelper.LaunchMainActivityOnTab);
    return intent;
  }

  public static Intent createOpenTabEvent(Context context, TabType tab) {
    Intent intent = new Intent(context, EventsHandler.class);
    intent.setAction(IntentHelper.LaunchMainActivityOnTab);
    intent.putExtra(EventsHandler.TabToSelect, tab.ordinal());
    return intent;
  }

  public static boolean isDebtRepayIntent(Bundle extras) {
    return checkFlag(extras, RepayDebtFlag);
  }

  public static Intent createIntentToRepayDebt(Context context, int debtId) {
    Intent intentMain = createIntentToOpenTab(context, TabType.Debt);
    intentMain.putExtra(RepayDebtFlag, true);
    intentMain.putExtra(EventsHandler.DebtId, debtId);
    return intentMain;
  }

  /**
   * -1 means no id, for null extras and for a missing key alike.
   */
  public static int getDebtId(Bundle extras) {
    if (extras == null) {
      return -1;
    }
    return extras.getInt(EventsHandler.DebtId, -1);
  }

  public static boolean isOpenTabIntent(Intent intent) {
    if (intent == null) {
      return false;
    }
    return isOpenTabAction(intent.getAction());
  }
}
