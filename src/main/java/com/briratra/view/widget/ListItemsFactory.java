/*
 * Supplies the rows of the widget's accounts list from the cached accounts. onCreate and
 * onDataSetChanged reload the list, and getViewAt builds each row. Each row carries the account id
 * as a fill-in for the list's click template.
 */
package com.briratra.view.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.data.xlsx.sheet.account.AccountsCache;
import com.briratra.view.EventsHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the widget's accounts list, read from the cached accounts to display. A row click fills
 * the account id into the list's click template, so EventsHandler opens History for that account.
 */
public class ListItemsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private List<Account> accounts = new ArrayList<>();

    ListItemsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        // Loads the list once when the factory is created; later reloads come through
        // onDataSetChanged.
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // The whole list is replaced, so getCount and getViewAt then see the new accounts.
        accounts = new AccountsCache(context).loadAccounts();
    }

    @Override
    public void onDestroy() {
        accounts.clear();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Account account = accounts.get(position);
        RemoteViews accountView = WidgetIntentHelper.createAccountView(context, account);

        Intent fillInIntent = new Intent();
        // The same fill-in goes on both the name and the balance views, so tapping either one
        // opens that account.
        fillInIntent.putExtra(EventsHandler.AccountId, account.getId());
        accountView.setOnClickFillInIntent(R.id.textViewField2, fillInIntent);
        accountView.setOnClickFillInIntent(R.id.textViewBalance, fillInIntent);
        return accountView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single layout from createAccountView.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
