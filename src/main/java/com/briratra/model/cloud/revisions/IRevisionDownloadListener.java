/*
 * Callback that receives the path of a downloaded revision.
 */
package com.briratra.model.cloud.revisions;

public interface IRevisionDownloadListener {
    void onRevisionDownloaded(String path);
}
