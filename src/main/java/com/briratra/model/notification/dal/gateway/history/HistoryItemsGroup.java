/*
 * Holds a per-package history summary built by HistoryGateway.getGroups: the package name, the
 * time of its newest item and its item count.
 */
package com.briratra.model.notification.dal.gateway.history;

import java.util.Calendar;

public class HistoryItemsGroup {
    private final String packageName;
    private final Calendar timestamp;
    private final int itemsCount;

    public HistoryItemsGroup(String packageName, Calendar timestamp, int itemsCount) {
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.itemsCount = itemsCount;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the stored Calendar itself, so a caller that changes it also changes this group's
     * value.
     */
    public Calendar getTimestamp() {
        return timestamp;
    }
}
