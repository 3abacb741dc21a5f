/*
 * Wraps a caller's completer so the gateway starts its next queued operation before the caller
 * hears the result; a null child is allowed.
 */
package com.briratra.model.cloud;

public class PendingCompleter implements Completer {
    private final Completer child;
    private final CloudGateway synchronizer;

    public PendingCompleter(Completer child, CloudGateway synchronizer) {
        this.child = child;
        this.synchronizer = synchronizer;
    }

    @Override
    public void didFinish(Status status) {
        synchronizer.executeNextOperationFromQueue();
        if (child != null)
            child.didFinish(status);
    }
}
