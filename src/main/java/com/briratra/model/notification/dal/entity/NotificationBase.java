/*
 * A notification with a title and text. A null title or text becomes an empty string, so the
 * getters never return null.
 */
package com.briratra.model.notification.dal.entity;

public class NotificationBase extends AppInfo {
    private final String title;
    private final String text;

    public NotificationBase(
            long id,
            String packageName,
            String title,
            String text
    ) {
        super(id, packageName);
        this.title = title != null ? title : "";
        this.text = text != null ? text : "";
    }

    public String getBodyForHandling() {
        // Example: title "Hi" and text null give "Hi##", because the null text was stored as an
        // empty string.
        return title + "##" + text;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
