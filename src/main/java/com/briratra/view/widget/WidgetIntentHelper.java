/*
 * Builds widget-specific views and intents: one list row per account, and intents that open the
 * main screen or a tab. Tab intents are marked so the receiver can tell they came from the widget,
 * and isWidgetIntent reads that mark back from the extras through the inherited checkFlag.
 */
package com.briratra.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.IntentHelper;
import com.briratra.view.accounts.AccountDisplay;
import com.briratra.view.main.MainActivity;

public class WidgetIntentHelper extends IntentHelper {
    private static final String WidgetIntentFlag = "widget_intent_flag";

    static RemoteViews createAccountView(Context context, Account account) {
        // RemoteViews needs the package that owns the row layout, so it is taken from the
        // application context.
        String packageName = context.getApplicationContext().getPackageName();

        return createAccountView(packageName, account);
    }

    private static RemoteViews createAccountView(String packageName, Account account) {
        RemoteViews accountView = new RemoteViews(packageName, R.layout.widget_item);
        accountView.setTextViewText(R.id.textViewField2, account.getName());
        // The name is always white, while AccountDisplay picks the balance color from its float
        // value.
        accountView.setTextColor(R.id.textViewField2, Color.WHITE);

        accountView.setTextViewText(R.id.textViewBalance, NumberPresenter.getString(account.getBalance()));
        accountView.setTextColor(R.id.textViewBalance,
                AccountDisplay.getBalanceColorForWidget(account.getBalance().floatValue()));
        return accountView;
    }

    public static Intent createIntentToLaunchMainActivity(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent createIntentToOpenTabFromWidget(Context context, TabType tabType) {
        Intent intent = IntentHelper.createIntentToOpenTab(context, tabType);
        // This is the same intent as the generic open-tab one, plus a true flag under this key.
        intent.putExtra(WidgetIntentFlag, true);

        return intent;
    }

    public static boolean isWidgetIntent(Bundle extras) {

        return checkFlag(extras, WidgetIntentFlag);
    }
}
