/*
 * Collects cloud operations in a FIFO queue. Each request builds an operation wrapped in a
 * PendingCompleter and queues it; while connected it starts the head of the queue, and otherwise
 * it starts a connection. When an operation finishes, its PendingCompleter starts the next queued
 * one before the caller's completer hears the result. After a connection attempt,
 * handleActivityResult and updateOnResume either run the next operation or fail every queued one.
 */
package com.briratra.model.cloud;

import android.app.Activity;
import android.content.Intent;

import com.briratra.MofixException;

import java.util.LinkedList;
import java.util.Queue;

public abstract class CloudGateway implements ICloudGateway {

    /**
     * Operations are removed by poll before they run, so the queue holds only ones not yet
     * started.
     */
    private Queue<CloudAsyncOperation> operations;
    private ICloudConnectionListener connectionListener;

    protected CloudGateway(ICloudConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        operations = new LinkedList<>();
    }

    private void downloadInternal(Completer completer, boolean isSilent) {
        CloudAsyncOperation operation = createDownloader(new PendingCompleter(completer, this),
                isSilent);
        executeOperation(operation);

    }

    private void executeIfConnected() {
        // When not connected, for example after the user declined authorisation, all queued
        // operations are dropped and each completer is told that its operation failed. The queue
        // is emptied first, so no completer starts a dropped operation.
        if (isConnected())
            executeNextOperationFromQueue();
        else {
            Queue<CloudAsyncOperation> dropped = new LinkedList<>(operations);
            operations.clear();
            for (CloudAsyncOperation operation : dropped)
                operation.onPostExecute(false);
        }
    }

    private void uploadInternal(Completer completer, boolean isSilent) {
        CloudAsyncOperation operation = createUploader(new PendingCompleter(completer, this),
                isSilent);
        executeOperation(operation);
    }

    @Override
    public void connect() {
        if (!isConnected())
            connectInternal();
    }

    protected abstract void connectInternal();
    protected abstract CloudAsyncOperation createDownloader(Completer completer, boolean isSilent);
    protected abstract CloudAsyncOperation createUpdater(Completer completer);
    protected abstract CloudAsyncOperation createUploader(Completer completer, boolean isSilent);
    @Override
    public final void disconnect() {
        if (isConnected()) {
            disconnectInternal();
        }
        notifyAboutDisconnection();
    }

    protected abstract void disconnectInternal();

    @Override
    public final void download(Completer completer) {
        downloadInternal(completer, true);
    }

    @Override
    public void downloadWithNotification(final Completer completer, Activity activity) {
        if(activity == null)
            downloadInternal(completer, false);
        else activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadInternal(completer, false);
            }
        });
    }

    /**
     * Takes one operation off the head and starts it; an empty queue does nothing.
     * prepareExecution runs before execute so a progress dialog is shown before the task starts.
     * Public so PendingCompleter can call it when an operation finishes.
     */
    public void executeNextOperationFromQueue() {
        if (operations.size() == 0)
            return;
        CloudAsyncOperation operation = operations.poll();
        if (operation == null)
            return;

        operation.prepareExecution();
        operation.execute();
    }

    /**
     * The operation is queued even when not connected and runs only once a later
     * handleActivityResult or updateOnResume finds the gateway connected; each request made while
     * disconnected calls connectInternal again.
     */
    protected void executeOperation(CloudAsyncOperation operation) {
        operations.add(operation);
        if(!isConnected())
            connectInternal();
        else executeNextOperationFromQueue();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        executeIfConnected();
    }

    protected void notifyAboutConnection() {
        if (connectionListener != null) {
            connectionListener.onCloudConnected(this);
        }
    }

    protected void notifyAboutDisconnection() {
        if (connectionListener != null) {
            connectionListener.onCloudDisconnected(this);
        }
    }

    @Override
    public void update(Completer completer) {
        CloudAsyncOperation operation = createUpdater(new PendingCompleter(completer,
                this));
        executeOperation(operation);
    }

    @Override
    public void updateOnResume() throws MofixException {
        executeIfConnected();
    }

    @Override
    public final void upload(Completer completer) {
        uploadInternal(completer, true);
    }

    @Override
    public void uploadWithNotification(final Completer completer, Activity activity) {
        if(activity == null)
            uploadInternal(completer, false);
        else activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadInternal(completer, false);
            }
        });
    }
}
