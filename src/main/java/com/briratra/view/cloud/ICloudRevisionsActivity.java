/*
 * Works on stored revisions of the synced file: it checks support, lists them, and restores or
 * shows the revision for a given date.
 */
package com.briratra.view.cloud;

import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;

import java.util.Date;

public interface ICloudRevisionsActivity {
    boolean areRevisionsAvailable();

    void getRevisions(IRevisionsListRetrievedListener listener);

    void restoreRevision(Date date);

    void showRevision(Date date);
}
