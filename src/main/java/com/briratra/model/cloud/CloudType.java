/*
 * Lists the cloud services a gateway can be built for.
 */
package com.briratra.model.cloud;

public enum CloudType {
    Dropbox,
    GoogleDrive,
    YandexDisk;
}
