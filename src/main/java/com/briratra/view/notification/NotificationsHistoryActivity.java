/*
 * Two static starters open the screen, and only the template starter sets the extra that changes
 * what a tap does. onCreate builds the storage manager and wires the click handlers. onResume then
 * calls updateList, which reloads everything from storage and fills groups and items in the same
 * order as the adapter rows. The click handlers index those two lists by row position, and each
 * deletion dialog writes to storage and then calls updateList again.
 */
package com.briratra.view.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.briratra.R;
import com.briratra.model.notification.AppInfoProvider;
import com.briratra.model.notification.NotificationPermissionChecker;
import com.briratra.model.notification.dal.NotificationsStorageManager;
import com.briratra.model.notification.dal.entity.HistoryItem;
import com.briratra.model.notification.dal.gateway.history.HistoryItemsGroup;
import com.briratra.model.sms.Sms;
import com.briratra.view.StyledActivity;
import com.briratra.view.notification.addapp.AddRuleForAppActivity;
import com.briratra.view.sms.template.ActivityNewTemplate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Captured push notifications grouped by monitored app. A tap on a notification deletes it, or, in
 * the for-template mode, starts a new SMS template from it; a long tap on an app stops monitoring
 * it and deletes its history.
 */
public class NotificationsHistoryActivity extends StyledActivity {
    /**
     * Set only by goToPushNotificationsHistoryForTemplate; when it is absent, the extra reads as
     * false and taps offer deletion.
     */
    private static final String ForTemplateKey = "for_template";
    /**
     * These keys serve both as the keys of the row maps and as the adapter's source keys, bound in
     * order to text1 and text2.
     */
    private static final String TextKey = "text";
    private static final String DateKey = "date";

    private final NotificationPermissionChecker permissionChecker = new NotificationPermissionChecker();
    private NotificationsStorageManager storageManager;
    private ExpandableListView list;
    /**
     * Replaced on each updateList; index g matches group row g, which the long-click handler
     * relies on.
     */
    private List<HistoryItemsGroup> groups = new ArrayList<>();
    /**
     * Cleared and refilled by updateList, so items.get(g).get(c) is the notification shown at
     * group g, child c.
     */
    private final List<List<HistoryItem>> items = new ArrayList<>();

    public static void goToPushNotificationsHistory(Context context) {
        context.startActivity(new Intent(context, NotificationsHistoryActivity.class));
    }

    public static void goToPushNotificationsHistoryForTemplate(Context context) {
        Intent intent = new Intent(context, NotificationsHistoryActivity.class);
        intent.putExtra(ForTemplateKey, true);
        context.startActivity(intent);
    }

    /**
     * The dialog's message is the app's display name; a confirmed deletion rebuilds the whole
     * list.
     */
    private void confirmAppDeletion(String packageName) {
        new AlertDialog.Builder(this)
                .setMessage(getAppName(packageName))
                .setPositiveButton(R.string.menu_delete, (d, i) -> {
                    storageManager.deleteAppWithHistory(packageName);
                    updateList();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Group rows pass a null date and use only the text.
     */
    private Map<String, String> createRow(String text, String date) {
        Map<String, String> row = new HashMap<>();
        row.put(TextKey, text);
        row.put(DateKey, date);
        return row;
    }

    /**
     * A new provider is made on each call, so updateList creates one for every group.
     */
    private String getAppName(String packageName) {
        AppInfoProvider appInfoProvider = new AppInfoProvider(this);
        return appInfoProvider.getAppName(appInfoProvider.getAppInfo(packageName), packageName);
    }

    /**
     * The handler parses notifications as "title##text", so the template is made from that body.
     */
    private void onItemClick(HistoryItem item) {
        // In template mode a tap hands the notification to the template screen and closes this
        // one; the return skips the delete dialog.
        if (getIntent().getBooleanExtra(ForTemplateKey, false)) {
            ActivityNewTemplate.addSmsTemplate(this,
                    new Sms(item.getPackageName(), item.getBodyForHandling(), item.getTimestamp()));
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(item.getTitle() + "\n" + item.getText())
                .setPositiveButton(R.string.menu_delete, (d, i) -> {
                    storageManager.deleteFromHistory(item);
                    updateList();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void updateList() {
        // Short date and time in the default locale, used for every child row.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        groups = storageManager.getAppsWithHistory();
        items.clear();
        List<Map<String, String>> groupRows = new ArrayList<>();
        List<List<Map<String, String>>> childRows = new ArrayList<>();
        for (HistoryItemsGroup group : groups) {
            String packageName = group.getPackageName();
            // The group row reads like "AppName (3)", where the count comes from the group and not
            // from the size of the item list fetched below.
            groupRows.add(createRow(getAppName(packageName) + " (" + group.getItemsCount() + ")", null));
            // Items are fetched per app, and their order sets the order of both the child rows and
            // items.get(g).
            List<HistoryItem> appItems = storageManager.getHistoryItems(packageName);
            List<Map<String, String>> rows = new ArrayList<>();
            for (HistoryItem item : appItems)
                rows.add(createRow(item.getTitle() + ": " + item.getText(),
                        dateFormat.format(item.getTimestamp().getTime())));
            items.add(appItems);
            childRows.add(rows);
        }
        String[] keys = {TextKey, DateKey};
        int[] views = {android.R.id.text1, android.R.id.text2};
        // A new adapter is set on every rebuild, so the rows always reflect the storage as read
        // just now.
        list.setAdapter(new SimpleExpandableListAdapter(this,
                groupRows, android.R.layout.simple_expandable_list_item_1, keys, views,
                childRows, android.R.layout.simple_list_item_2, keys, views));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_history);
        setTitle(R.string.sms_push_notifications);
        storageManager = new NotificationsStorageManager(this);
        list = findViewById(R.id.notificationsList);
        // Returning true marks the click as handled.
        list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            onItemClick(items.get(groupPosition).get(childPosition));
            return true;
        });
        list.setOnItemLongClickListener((parent, v, position, id) -> {
            // The flat position is converted to a packed position. Long taps on child rows return
            // false, so only group rows start an app deletion.
            long packed = list.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                return false;
            confirmAppDeletion(groups.get(ExpandableListView.getPackedPositionGroup(packed)).getPackageName());
            return true;
        });
        // The added app appears when this screen resumes, since onResume rebuilds the list.
        findViewById(R.id.buttonAddApp).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AddRuleForAppActivity.class), AddRuleForAppActivity.AddRuleRequest));
        // Without the listener permission nothing is captured: the dialog leads to the settings.
        permissionChecker.showEnableDialogIfNeeded(this);
    }

    /**
     * Also shows an app just added and notifications captured meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also gives the first display, because onResume follows onCreate.
        updateList();
    }
}
