/*
 * Download, upload and update requests, each reporting through a completer; the notification
 * variants take an activity for UI work.
 */
package com.briratra.model.cloud;

import android.app.Activity;

public interface ICloudSync {
    void download(Completer completer);
    void downloadWithNotification(Completer completer, Activity activity);
    void update(Completer completer);
    void upload(Completer completer);
    void uploadWithNotification(Completer completer, Activity activity);
}
