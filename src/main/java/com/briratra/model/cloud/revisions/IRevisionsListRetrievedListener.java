/*
 * Callback that receives the commit times of the available revisions.
 */
package com.briratra.model.cloud.revisions;

import java.util.Date;
import java.util.List;

public interface IRevisionsListRetrievedListener {
    void processRevisionsList(List<Date> timeOfCommits);
}
