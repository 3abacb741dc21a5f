package com.briratra.model.cloud.yandex;

import android.content.Context;

import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.model.cloud.Completer;
import com.briratra.model.settings.DataFileManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base for Yandex Disk transfers through cloud-api.yandex.net/v1/disk/resources. The data file is
 * kept under its local name in the app's folder ("app:/"); bytes go through the download and upload
 * links the API hands out. A network failure maps to NetworkError.
 */
abstract class YandexDiskOperation extends CloudAsyncOperationWithNotifications {
    private static final String ResourcesUrl = "https://cloud-api.yandex.net/v1/disk/resources";
    private static final int TimeoutMs = 15000;

    /**
     * Size and modified time of the remote data file.
     */
    static class RemoteFile {
        final long size;
        final Date modified;

        RemoteFile(long size, Date modified) {
            this.size = size;
            this.modified = modified;
        }
    }

    YandexDiskOperation(Context context, Completer completer, boolean isSilent) {
        super(context, completer, isSilent);
    }

    /**
     * Nothing Yandex-specific to cancel; the base class records the cancel.
     */
    @Override
    protected void cancelOperationDetails() {
    }

    private static HttpsURLConnection open(String url, String method) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TimeoutMs);
        connection.setReadTimeout(TimeoutMs);
        return connection;
    }

    /**
     * GET of a resources call for the data file; null when the disk answers 404 (no such file).
     */
    private JSONObject callApi(String call, String query) throws IOException {
        HttpsURLConnection connection = open(ResourcesUrl + call + "?path="
                + URLEncoder.encode("app:/" + getRemoteFileName(), "UTF-8") + query, "GET");
        connection.setRequestProperty("Authorization", "OAuth " + YandexDiskGateway.getToken(context));
        try {
            int code = connection.getResponseCode();
            if (code == HttpsURLConnection.HTTP_NOT_FOUND)
                return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (code != HttpsURLConnection.HTTP_OK
                    || !copyStreamAndClose(connection.getInputStream(), body))
                throw new IOException("Yandex Disk answered " + code + " to " + call);
            return new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The remote file is fetched whole into memory first, so a failed transfer leaves the local
     * file untouched; an empty remote file is an error so it never overwrites local data. The local
     * file then takes the remote modified time.
     */
    protected Completer.Status download(CloudAsyncOperation.LocalOStreamProvider localStreamProvider,
                                        RemoteFile remoteFile) {
        if (remoteFile.size == 0)
            return Completer.Status.RemoteFileOperationError;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            JSONObject link = callApi("/download", "");
            if (link == null)
                return Completer.Status.RemoteFileNotFound;
            HttpsURLConnection connection = open(link.optString("href"), "GET");
            boolean isLoaded;
            try {
                isLoaded = connection.getResponseCode() == HttpsURLConnection.HTTP_OK
                        && copyStreamAndClose(connection.getInputStream(), buffer);
            } finally {
                connection.disconnect();
            }
            if (!isLoaded)
                return Completer.Status.RemoteFileOperationError;
        } catch (IOException e) {
            e.printStackTrace();
            return Completer.Status.NetworkError;
        }
        try {
            copyStreamWithProgressAndClose(new ByteArrayInputStream(buffer.toByteArray()),
                    localStreamProvider.getLocalStream());
            localStreamProvider.getFile().setLastModified(remoteFile.modified.getTime());
            return Completer.Status.Success;
        } catch (IOException e) {
            e.printStackTrace();
            return Completer.Status.LocalFileOperationError;
        }
    }

    /**
     * Null when there is no remote data file. The time may be given as "Z" or "+hh:mm".
     */
    protected RemoteFile getRemoteFile() throws IOException {
        JSONObject resource = callApi("", "&fields=size,modified");
        if (resource == null)
            return null;
        try {
            String modified = resource.getString("modified").replaceAll("Z$", "+0000")
                    .replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            return new RemoteFile(resource.getLong("size"),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(modified));
        } catch (JSONException | ParseException e) {
            throw new IOException(e);
        }
    }

    /**
     * Overwrites the remote copy. An empty local file is refused so it never replaces the remote
     * one. The disk stamps its own modified time, so the local data file takes it afterwards and the
     * next sync finds both equal.
     */
    protected Completer.Status upload(CloudAsyncOperation.LocalIStreamProvider localStreamProvider) {
        long localSize = localStreamProvider.getStreamSize();
        if (localSize == 0)
            return Completer.Status.LocalFileOperationError;
        try {
            JSONObject link = callApi("/upload", "&overwrite=true");
            if (link == null)
                return Completer.Status.RemoteFileOperationError;
            setFileSizeBeforeOperation(localSize);
            HttpsURLConnection connection = open(link.optString("href"), "PUT");
            int code;
            try {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(localSize);
                try (InputStream localIS = localStreamProvider.getLocalStream()) {
                    copyStreamWithProgressAndClose(localIS, connection.getOutputStream());
                }
                code = connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
            if (code != HttpsURLConnection.HTTP_CREATED && code != HttpsURLConnection.HTTP_ACCEPTED)
                return Completer.Status.RemoteFileOperationError;
            RemoteFile remoteFile = getRemoteFile();
            if (remoteFile == null)
                return Completer.Status.RemoteFileOperationError;
            new DataFileManager(context).getDataFile().setLastModified(remoteFile.modified.getTime());
            return Completer.Status.Success;
        } catch (IOException e) {
            e.printStackTrace();
            return Completer.Status.NetworkError;
        }
    }
}
