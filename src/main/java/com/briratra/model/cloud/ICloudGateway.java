/*
 * Joins the sync, revisions and connection contracts and reports which cloud type a gateway
 * serves.
 */
package com.briratra.model.cloud;

import com.briratra.model.cloud.revisions.IRevisionsProvider;

public interface ICloudGateway extends ICloudSync, IRevisionsProvider, ICloudConnector {
    CloudType getType();
}
