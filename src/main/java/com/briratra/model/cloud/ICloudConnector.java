/*
 * Connection lifecycle of a cloud gateway, with hooks for an activity's new intent, resume and
 * activity results.
 */
package com.briratra.model.cloud;

import android.content.Intent;

import com.briratra.MofixException;

public interface ICloudConnector {
    void connect();
    boolean isConnected();
    void disconnect();
    void updateOnNewIntent(Intent intent);
    void updateOnResume() throws MofixException;
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
