/*
 * Recognizes intents that hand the app a JSON sale receipt and extracts its text or path. An
 * intent qualifies when it is ACTION_VIEW with a file-scheme data URI whose path ends in ".json".
 * It also qualifies when it is ACTION_SEND with an EXTRA_STREAM URI that has a file or content
 * scheme and a path ending in ".json". isRequestForSaleReceiptsParsing decides whether an intent
 * is handled at all. getContent and getFilePath then test for the view form first and the send
 * form second.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briratra.model.utils.StreamUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SaleReceiptsIntentHandler {

    public static String getContent(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // View intents are read directly from the file path of their data URI.
        if (isViewIntent(action, intent.getScheme(), data)) {
            return StreamUtils.tryToGetFileContent(data.getPath());
        }
        Uri externalStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (isJsonFileUri(action, externalStreamUri)) {
            return externalStreamUri.getPath();
        }
        if (!isSendIntent(action, externalStreamUri)) {
            return null;
        }
        // Send intents with a file URI are read by path. Content URIs have to be opened through
        // the ContentResolver, because their path is not a file system path.
        if (isJsonFileUri(externalStreamUri.getScheme(), externalStreamUri)) {
            return StreamUtils.tryToGetFileContent(externalStreamUri.getPath());
        } else if (isJsonContentUri(externalStreamUri.getScheme(), externalStreamUri)) {
            ContentResolver cr = context.getContentResolver();
            try {
                InputStream stream = cr.openInputStream(externalStreamUri);
                return StreamUtils.tryToGetStreamContent(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static String getFilePath(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (isViewIntent(action, intent.getScheme(), data)) {
            return data.getPath();
        }
        Uri externalStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (isSendIntent(action, externalStreamUri)) {
            return externalStreamUri.getPath();
        }
        return null;
    }

    /**
     * Accepts a URI with either a "content" or a "file" scheme, provided its path ends in ".json".
     */
    private static boolean isJson(Uri uri) {
        return isJsonFileUri(uri.getScheme(), uri)
                || isJsonContentUri(uri.getScheme(), uri);
    }

    private static boolean isJsonContent(String scheme, Uri uri, String contentType) {
        if (uri == null || scheme == null || !scheme.endsWith(contentType))
            return false;
        String path = uri.getPath();
        return path != null && path.endsWith(".json");
    }

    private static boolean isJsonContentUri(String scheme, Uri uri) {
        return isJsonContent(scheme, uri, "content");
    }

    private static boolean isJsonFileUri(String scheme, Uri uri) {
        return isJsonContent(scheme, uri, "file");
    }

    /**
     * A null intent or a null action gives false before any URI is examined.
     */
    public static boolean isRequestForSaleReceiptsParsing(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (action == null)
            return false;
        Uri data = intent.getData();
        if (isViewIntent(action, intent.getScheme(), data)) {
            return true;
        }
        Uri externalStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return isSendIntent(action, externalStreamUri);
    }

    private static boolean isSendIntent(String action, Uri externalStreamUri) {
        return action != null
                && externalStreamUri != null
                && action.equals(Intent.ACTION_SEND)
                && isJson(externalStreamUri);
    }

    private static boolean isViewIntent(String action, String scheme, Uri data) {
        return action != null
                && action.equals(Intent.ACTION_VIEW)
                && isJsonFileUri(scheme, data);
    }
}
