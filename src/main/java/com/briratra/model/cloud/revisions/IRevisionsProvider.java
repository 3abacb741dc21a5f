/*
 * Contract for listing, viewing and restoring stored revisions. Each revision is addressed by its
 * Date, and results come back through listeners or a Completer.
 */
package com.briratra.model.cloud.revisions;

import com.briratra.model.cloud.Completer;

import java.util.Date;

public interface IRevisionsProvider {
    int MaximumRevisionsCount = 1000;

    boolean areRevisionsAvailable();

    void getAvailableRevisions(IRevisionsListRetrievedListener listener);

    void showRevision(Date time, IRevisionDownloadListener listener);

    void restoreRevision(Date time, Completer completer);
}
