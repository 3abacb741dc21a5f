/*
 * Uploads the original data file through YandexDiskOperation.upload and supplies its own dialog
 * and success strings.
 */
package com.briratra.model.cloud.yandex;

import android.content.Context;

import com.briratra.R;
import com.briratra.model.cloud.Completer;

/**
 * Uploads the data file, overwriting the remote copy.
 */
class YandexDiskUploader extends YandexDiskOperation {

    YandexDiskUploader(Context context, Completer completer, boolean isSilent) {
        super(context, completer, isSilent);
    }

    @Override
    protected Completer.Status doOperation() {
        return upload(getOriginalLocalIStreamProvider());
    }

    @Override
    protected int getDialogMessageId() {
        return R.string.yandex_disk_sync_process_u;
    }

    @Override
    protected int getSuccessMessageId() {
        return R.string.cloud_sync_completed_u;
    }

    /**
     * The local file was the source, so nothing needs reloading.
     */
    @Override
    protected void onSuccessExecution(Completer.Status status) {
    }
}
