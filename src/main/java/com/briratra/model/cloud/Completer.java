/*
 * Callback that receives the final status of a cloud operation.
 */
package com.briratra.model.cloud;

public interface Completer {
    enum Status{
        Success,
        IsUpToDate,
        RemoteFileNotFound,
        NetworkError,
        LocalFileOperationError,
        RemoteFileOperationError,
        UnknownError;

        /**
         * IsUpToDate counts as success alongside Success; every other status is a failure.
         */
        public static boolean isSuccess(Status status){
            return status == Success || status == IsUpToDate;
        }
    }
    void didFinish(Status status);
}
