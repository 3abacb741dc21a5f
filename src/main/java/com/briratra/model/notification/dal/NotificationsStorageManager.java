/*
 * Entry point for the notification store. Each public method builds a new gateway over the shared
 * helper and runs one or a few queries against the history table or the monitoring-app table.
 * Monitored apps are kept to one row per package by checking before each insert. Reading groups
 * also deletes the history of packages that AppInfoProvider reports as not installed.
 */
package com.briratra.model.notification.dal;

import android.content.Context;

import com.briratra.model.notification.AppInfoProvider;
import com.briratra.model.notification.dal.entity.AppInfo;
import com.briratra.model.notification.dal.entity.HistoryItem;
import com.briratra.model.notification.dal.gateway.MonitoringAppsGateway;
import com.briratra.model.notification.dal.gateway.history.HistoryGateway;
import com.briratra.model.notification.dal.gateway.history.HistoryItemsGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationsStorageManager extends DbOpenHelperHolder {

    public NotificationsStorageManager(Context context) {
        super(context);
    }

    public HistoryItem addToHistory(String packageName, String title, String message, Calendar timestamp){
        HistoryGateway historyGateway = new HistoryGateway(getOpenHelper());
        // -1 is only a placeholder for the insert; the item returned below carries the id that
        // insertItem returned.
        long id = historyGateway.insertItem(
                new HistoryItem(-1, packageName, title, message, timestamp)
        );
        clearHistoryFromOldItems(historyGateway);
        return new HistoryItem(id, packageName, title, message, timestamp);
    }

    private void clearHistoryFromOldItems(HistoryGateway gateway){

    }

    public void deleteFromHistory(HistoryItem notification){
        HistoryGateway historyGateway = new HistoryGateway(getOpenHelper());
        historyGateway.deleteItem(notification.getId());
    }

    public boolean clearHistoryForApplication(String applicationPackage){
        HistoryGateway historyGateway = new HistoryGateway(getOpenHelper());
        historyGateway.deleteHistoryForApplication(applicationPackage);
        // Success is judged by querying the package again after the delete: true only when no
        // history rows for it remain.
        return historyGateway.getItems(applicationPackage).size() == 0;
    }

    public List<HistoryItem> getAllHistory(){
        HistoryGateway historyGateway = new HistoryGateway(getOpenHelper());
        return historyGateway.getAllItems();
    }

    /** Returns one group per monitored app; apps without history get an empty group. */
    public List<HistoryItemsGroup> getAppsWithHistory(){
        List<AppInfo> monitoringApps = getMonitoringApps();
        List<HistoryItemsGroup> apps = new ArrayList<>(monitoringApps.size());
        List<HistoryItemsGroup> appsWithHistory = getGroups();
        // The result follows the order of getMonitoringApps, and history groups for packages that
        // are not monitored are dropped. Example: monitored a and b with history groups for b and
        // c gives [a new empty group for a, b's stored group].
        for (AppInfo app : monitoringApps){
            apps.add(getGroup(app, appsWithHistory));
        }
        return apps;
    }

    public List<HistoryItemsGroup> getGroups(){
        HistoryGateway historyGateway = new HistoryGateway(getOpenHelper());
        // Reading has a side effect: history rows of uninstalled packages are deleted before the
        // list is returned.
        return clearHistoryFromUninstalledApps(historyGateway.getGroups());
    }

    private List<HistoryItemsGroup> clearHistoryFromUninstalledApps(List<HistoryItemsGroup> groups){
        AppInfoProvider appInfoProvider = new AppInfoProvider(getContext());
        List<HistoryItemsGroup> installedAppsWithHistory = new ArrayList<>();
        for (HistoryItemsGroup appWithHistory : groups){
            // An uninstalled package loses its history rows here and is left out of the result;
            // installed ones keep their original order.
            if (!appInfoProvider.isAppInstalled(appWithHistory.getPackageName())){
                clearHistoryForApplication(appWithHistory.getPackageName());
            }
            else {
                installedAppsWithHistory.add(appWithHistory);
            }
        }
        return installedAppsWithHistory;
    }

    public List<HistoryItem> getHistoryItems(String packageName) {
        HistoryGateway historyGateway = new HistoryGateway(getOpenHelper());
        return historyGateway.getOrderedItems(packageName);
    }

    private HistoryItemsGroup getGroup(AppInfo app, List<HistoryItemsGroup> group) {
        for (HistoryItemsGroup appWithHistory : group){
            // A linear scan by package name in which the first match wins.
            if (app.getPackageName().equals(appWithHistory.getPackageName())){
                return appWithHistory;
            }
        }
        // Fallback group for an app with no history, built with the current time from
        // Calendar.getInstance() and 0.
        return new HistoryItemsGroup(app.getPackageName(), Calendar.getInstance(), 0);
    }

    public void deleteApp(AppInfo app) {
        MonitoringAppsGateway appGateway = new MonitoringAppsGateway(getOpenHelper());
        // Deletes only the monitoring row with this id; the package's history rows stay.
        appGateway.deleteItem(app.getId());
    }

    public boolean deleteAppWithHistory(String packageName) {
        MonitoringAppsGateway appsGateway = new MonitoringAppsGateway(getOpenHelper());
        // Every monitoring row with this package is deleted, including any duplicates. Then its
        // history is cleared, and the method returns whether no history is left.
        List<AppInfo> apps = appsGateway.getItems(packageName);
        for (AppInfo app : apps){
            appsGateway.deleteItem(app.getId());
        }
        return clearHistoryForApplication(packageName);
    }

    public List<AppInfo> getMonitoringApps() {
        MonitoringAppsGateway appGateway = new MonitoringAppsGateway(getOpenHelper());
        return appGateway.getAllItems();
    }

    public boolean isAppMonitoring(String packageName) {
        // True when at least one monitoring row matches the package.
        return getMonitoringApps(packageName).size() > 0;
    }

    public List<AppInfo> getMonitoringApps(String packageName) {
        MonitoringAppsGateway appsGateway = new MonitoringAppsGateway(getOpenHelper());
        return appsGateway.getItems(packageName);
    }

    public long addMonitoringApp(String packageName) {
        MonitoringAppsGateway appsGateway = new MonitoringAppsGateway(getOpenHelper());
        List<AppInfo> alreadyExistApps = appsGateway.getItems(packageName);
        // If the package is already stored, the id of the first matching row is returned instead
        // of inserting again, so repeated calls with one package return the same id.
        return alreadyExistApps.size() > 0
                ? alreadyExistApps.get(0).getId()
                : appsGateway.insertItem(new AppInfo(-1, packageName));
    }
}
