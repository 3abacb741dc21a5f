/*
 * Entity pairing a row id with an app package name; every notification entity extends it, so each
 * one carries a package.
 */
package com.briratra.model.notification.dal.entity;

public class AppInfo extends EntityBase {
    private final String packageName;

    public AppInfo(long id, String packageName) {
        super(id);
        this.packageName = packageName;
    }

    public String getPackageName(){
        return packageName;
    }
}
