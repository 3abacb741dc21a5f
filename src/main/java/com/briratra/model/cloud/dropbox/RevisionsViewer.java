/*
 * Adds no behaviour of its own and only forwards the context, client, completer and revision date
 * to DropboxRevisionDownloader.
 */
package com.briratra.model.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.briratra.model.cloud.Completer;

import java.util.Date;

public class RevisionsViewer extends DropboxRevisionDownloader {

    public RevisionsViewer(Context context, DbxClientV2 dropboxClient, Completer completer, Date date) {
        super(context, dropboxClient, completer, date);
    }
}
