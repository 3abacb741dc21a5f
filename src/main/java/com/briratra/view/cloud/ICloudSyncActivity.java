/*
 * Reports whether the data file should sync automatically and whether it should sync before the
 * screen closes.
 */
package com.briratra.view.cloud;

public interface ICloudSyncActivity {
    boolean needToAutoSync();

    boolean needToSyncBeforeClose();
}
