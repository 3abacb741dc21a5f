/*
 * Callback interface notified after the data file has been updated.
 */
package com.briratra.view.main;

public interface IDataFileUpdateListener {

    void onFileUpdated();
}
