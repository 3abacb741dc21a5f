/*
 * Receives the gateway that connected or disconnected.
 */
package com.briratra.model.cloud;

public interface ICloudConnectionListener {
    void onCloudConnected(ICloudGateway cloudGateway);
    void onCloudDisconnected(ICloudGateway cloudGateway);
}
