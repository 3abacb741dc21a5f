/*
 * Combines the sync policy, connection control, revision and data-file-update contracts with
 * gateway selection, connection-listener registration, and completer-based upload and download.
 * CloudGatewayBridge implements it.
 */
package com.briratra.view.cloud;

import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.Completer;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.ICloudConnector;
import com.briratra.model.cloud.ICloudGateway;
import com.briratra.view.main.IDataFileUpdateListener;

public interface ICloudGatewayActivity extends ICloudSyncActivity, ICloudConnector, ICloudRevisionsActivity, IDataFileUpdateListener {
    void download(Completer completer);

    ICloudGateway getActualCloudGateway();

    /**
     * In CloudGatewayBridge the returned gateway need not be the selected one; it can serve a type
     * other than the current one.
     */
    ICloudGateway getCloudGateway(CloudType cloudType);

    void registerConnectionListener(ICloudConnectionListener listener);

    void setCloudGateway(CloudType cloudType);

    void unregisterConnectionListener(ICloudConnectionListener listener);

    void upload(Completer completer);
}
