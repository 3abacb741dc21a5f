/*
 * Builds and refreshes the home-screen widget: tab shortcut buttons, a total balance line and a
 * scrolling account list. onUpdate does this for the ids it is given, and onReceive does it for
 * every instance of the subclass's component when the custom update action arrives. Both go
 * through updateWidget, which creates a fresh RemoteViews and has updateRemoteView fill it. That
 * method wires the buttons, then the list and total, then pushes the views and tells the list to
 * reload its data. Below API 11 nothing is drawn, and below API 14 the list and total are skipped.
 */
package com.briratra.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.data.xlsx.sheet.account.AccountsCache;
import com.briratra.model.settings.SettingsService;
import com.briratra.model.settings.TabInfo;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.EventsHandler;
import com.briratra.view.accounts.AccountDisplay;

import java.math.BigDecimal;
import java.util.List;

abstract public class WidgetBase extends AppWidgetProvider {
    /**
     * When this action is received, every instance of this provider is refreshed; the match
     * ignores case.
     */
    public static final String UpdateAction = "com.mofix.widget.update";

    /**
     * Subclasses return their own component so that getAppWidgetIds finds only their instances.
     */
    abstract protected ComponentName getWidgetName(Context context);

    private static BigDecimal countTotalBalance(List<Account> accounts) {
        // Starts from zero, so an empty list totals 0.
        BigDecimal totalBalance = BigDecimal.ZERO;
        for (Account account : accounts) {
            totalBalance = totalBalance.add(account.getBalance());
        }
        return totalBalance;
    }

    /**
     * Returns the first tab of the given type, or null when none matches.
     */
    private static TabInfo findTabInfo(List<TabInfo> tabs, TabType type) {
        for (TabInfo tabInfo : tabs) {
            if (tabInfo.getType() == type) {
                return tabInfo;
            }
        }
        return null;
    }

    private static void hideButtonIfNeeded(List<TabInfo> tabs, TabType type,
            RemoteViews remoteViews, int buttonViewId) {
        TabInfo tabInfo = findTabInfo(tabs, type);
        // With no tab of that type, the button keeps whatever visibility the layout gives it.
        if (tabInfo == null) {
            return;
        }
        remoteViews.setViewVisibility(buttonViewId,
                tabInfo.isEnabled() ? View.VISIBLE : View.GONE);
    }

    private void setAccounts(Context context, RemoteViews remoteViews, int appWidgetId) {
        setAccountsList(context, remoteViews, appWidgetId);
        setListClick(context, remoteViews);
    }

    private void setAccountsList(Context context, RemoteViews remoteViews, int appWidgetId) {
        // setRemoteAdapter needs API 14, so older devices get neither the list nor the total
        // balance.
        if(Build.VERSION.SDK_INT < 14) {
            return;
        }

        Intent listServiceIntent = new Intent(context, ListService.class);
        List<Account> accounts = new AccountsCache(context).loadAccounts();
        // The total is summed over every account AccountsCache loads, and no display filter is
        // applied in this method.
        setTotalBalance(accounts, remoteViews);
        // The widget id travels in the service intent so the factory knows which widget it serves.
        listServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteViews.setRemoteAdapter(R.id.widgetListView, listServiceIntent);
    }

    private static void setButtons(Context context, RemoteViews remoteViews, int appWidgetId) {
        // Request codes are derived from the widget id so each widget gets its own pending intents
        int requestCode = appWidgetId * 10;
        SettingsService settings = new SettingsService(context);
        // Tab settings are read for the data file's language, and they decide which buttons stay
        // visible.
        List<TabInfo> tabs = settings.getTabs(DataFile.getLanguage(context));
        // For example, widget id 3 gives codes 31 to 34 for the four tab buttons and 35 for the
        // history tap, while widget 4 uses 41 to 45, so five codes per widget fit with no overlap.
        setViewClickToOpenTab(context, tabs, remoteViews, ++requestCode, TabType.Profit,
                R.id.imageButtonProfit);
        setViewClickToOpenTab(context, tabs, remoteViews, ++requestCode, TabType.Expense,
                R.id.imageButtonExpense);
        setViewClickToOpenTab(context, tabs, remoteViews, ++requestCode, TabType.Transfer,
                R.id.imageButtonTransfer);
        setViewClickToOpenTab(context, tabs, remoteViews, ++requestCode, TabType.Debt,
                R.id.imageButtonDebt);
        // A tap anywhere on the root view opens the history tab, and tab settings never hide it.
        setOpenHistoryTab(context, remoteViews, ++requestCode, R.id.widgetRootView);
    }

    private void setListClick(Context context, RemoteViews remoteViews) {
        if(Build.VERSION.SDK_INT < 11) {
            return;
        }

        // List rows fill in this template, so a tap on any row is broadcast to EventsHandler with
        // its click action.
        Intent listClickIntent = new Intent(context, EventsHandler.class);
        listClickIntent.setAction(EventsHandler.ActionOnClick);
        PendingIntent listClickPI = PendingIntent
                .getBroadcast(context, 0, listClickIntent, 0);
        remoteViews.setPendingIntentTemplate(R.id.widgetListView, listClickPI);
    }

    private static void setOpenHistoryTab(Context context, RemoteViews remoteViews, int requestCode,
            int imageButtonId) {

        Intent historyTabIntent = WidgetIntentHelper.createOpenTabEvent(context, TabType.History);

        PendingIntent historyTabPendingIntent = PendingIntent
                .getBroadcast(context, requestCode, historyTabIntent, 0);
        remoteViews.setOnClickPendingIntent(imageButtonId, historyTabPendingIntent);
    }

    private static void setTotalBalance(List<Account> accounts, RemoteViews remoteViews) {
        BigDecimal totalBalance = countTotalBalance(accounts);
        String accountString = " " + NumberPresenter.getString(totalBalance);
        remoteViews.setTextViewText(R.id.widgetTotalBalance, accountString);
        // AccountDisplay picks the color from the total as a float.
        remoteViews.setTextColor(R.id.widgetTotalBalance,
                AccountDisplay.getBalanceColorForWidget(totalBalance.floatValue()));
    }

    private static void setViewClickToOpenTab(Context context, List<TabInfo> tabs,
            RemoteViews remoteViews, int requestCode, TabType type, int imageButtonId) {
        Intent openTabIntent = WidgetIntentHelper.createOpenTabEvent(context, type);
        PendingIntent openTabPendingIntent = PendingIntent
                .getBroadcast(context, requestCode, openTabIntent, 0);
        remoteViews.setOnClickPendingIntent(imageButtonId, openTabPendingIntent);
        // Visibility is set after the click intent, so a disabled tab type ends up GONE while
        // still holding its intent.
        hideButtonIfNeeded(tabs, type, remoteViews, imageButtonId);
    }

    /**
     * Refreshes every placed instance of the subclass's component, not only the ids named in the
     * incoming broadcast.
     */
    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetName = getWidgetName(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetName);
        for(int appWidgetId : appWidgetIds){
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void updateWidget(final Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
        // A new RemoteViews is built each time, so nothing from an earlier update carries over
        // unless it is set again.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        updateRemoteView(context, remoteViews, appWidgetId, appWidgetManager);
    }

    private void updateRemoteView(Context context, RemoteViews remoteViews, int appWidgetId,
            AppWidgetManager appWidgetManager) {

        // Below API 11 the widget is left untouched and updateAppWidget is never called.
        if(Build.VERSION.SDK_INT < 11) {
            return;
        }

        setButtons(context, remoteViews, appWidgetId);
        setAccounts(context, remoteViews, appWidgetId);
        // The views are pushed first, then the list is told its data changed so the factory
        // reloads its rows.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetListView);
    }

    public void onReceive(Context context, Intent intent) {
        // Base handling runs first, so standard widget broadcasts still reach onUpdate and the
        // other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if(action != null && action.equalsIgnoreCase(UpdateAction)) {
            updateAllWidgets(context);
        }
    }

    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each id the system passes is rebuilt on its own, with the same steps as the broadcast
        // path.
        for(int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
