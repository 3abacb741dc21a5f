/*
 * Refreshes the cached account lists used by home-screen widgets on a background thread, then
 * signals each widget. The constructor starts an update at once. updateInBackground starts one
 * only when a widget exists for at least one of three provider classes. The thread reads every
 * account from DataFile, filters them through AccountsDisplayState and saves both lists with
 * AccountsCache. It then broadcasts the update action to each widget id of each provider class.
 * Listed exceptions are printed and swallowed, which skips the steps after the failure.
 */
package com.briratra.model.data.xlsx.sheet.account;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.view.widget.AccountsDisplayState;
import com.briratra.view.widget.MediumWidgetProvider;
import com.briratra.view.widget.MofixWidgetProvider;
import com.briratra.view.widget.SmallWidgetProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountCacheUpdater {

	/**
	 * Shared with UpdateThread; a null context makes the thread return without work.
	 */
	private Context context;
	
	public AccountCacheUpdater(Context context) {
		this.context = context;
		update();	
	}
	
	private void addIds(List<Integer> widgetIds, ComponentName cname) {
		AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
		int[] ids = appWidgetMgr.getAppWidgetIds(cname);
		// A null id array is treated as no widgets.
		if(ids == null)
			return;
		for(int id:ids) {
			widgetIds.add(id);
		}
	}

	/**
	 * Ids from the three provider classes are concatenated; only the total count is used here.
	 */
	private List<Integer> getWidgetIds() {
		List<Integer> widgetIds = getWidgetIds(MofixWidgetProvider.class);
		widgetIds.addAll(getWidgetIds(MediumWidgetProvider.class));
		widgetIds.addAll(getWidgetIds(SmallWidgetProvider.class));
		return widgetIds;
	}

	private List<Integer> getWidgetIds(Class<?> widgetProvider) {
		ComponentName cname = new ComponentName(context, widgetProvider);
		List<Integer> widgetIds = new ArrayList<Integer>();
		addIds(widgetIds,cname);
		return widgetIds;
	}

	private boolean needToUpdate() {
		return getWidgetIds().size() > 0;
	}

	private void update() {
		// Each call starts a new thread, and updates started close together may run at the same
		// time.
		new UpdateThread().start();
	}

	public void updateInBackground() {
		try {
			if (needToUpdate()) {
				update();
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	private class UpdateThread extends Thread {
	
		private void notifyWidget(int id, Class<?> widgetProvider) {
			if (context == null)
				return;
			Intent updateIntent = new Intent(context, widgetProvider);
			updateIntent.setAction("com.mofix.widget.update");
			// The widget id as request code gives each widget its own PendingIntent; with flags 0,
			// a matching existing PendingIntent is returned instead of a new one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,id ,updateIntent, 0);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		
		private void notifyWidgets() {
			notifyWidgets(MofixWidgetProvider.class);
			notifyWidgets(MediumWidgetProvider.class);
			notifyWidgets(SmallWidgetProvider.class);
		}

		private void notifyWidgets(Class<?> widgetProvider) {
			for (int id : getWidgetIds(widgetProvider)) {
				notifyWidget(id, widgetProvider);
			}
		}

		@Override
		public void run() {
			if (context == null)
				return;
			try {
				DataFile dataFile = DataFile.getInstance(context);
				AccountsDisplayState state = new AccountsDisplayState(context);
				List<Account> allAccounts = dataFile.getAccounts();
				List<Account> accounts = state.filterAccountsToDisplay(allAccounts);
				AccountsCache cache = new AccountsCache(context);
				// Both lists are committed before notifyWidgets, so widgets see the new data when
				// they read the cache.
				cache.saveAccounts(accounts);
				cache.saveAllAccounts(allAccounts);
				notifyWidgets();
			} catch(IOException | NullPointerException | XlsxException
					| MofixException ex) {
				ex.printStackTrace();
			}
		}
	}
}
