package com.briratra.model.cloud.service.workers;

import android.content.Context;

import com.briratra.model.cloud.ICloudGateway;
import com.briratra.model.cloud.service.NetworkChecker;
import com.briratra.model.settings.CloudSettings;

import java.lang.ref.WeakReference;

/**
 * Background work that goes through the current cloud when a network is available and is done
 * locally otherwise.
 */
public abstract class CloudWorker implements Runnable {
    private final WeakReference<Context> context;
    protected final ICloudGateway synchronizer;

    protected CloudWorker(Context context) {
        this.context = new WeakReference<>(context);
        synchronizer = new CloudSettings(context).getCloudGateway(null, context, null);
    }

    protected WeakReference<Context> getContext() {
        return context;
    }

    @Override
    public void run() {
        // A missing gateway is treated like a missing network.
        if (synchronizer != null && NetworkChecker.isNetworkAvailable(context.get()))
            doCloudOperation();
        else
            doOperationOffline();
    }

    protected abstract void doCloudOperation();

    protected abstract void doOperationOffline();
}
