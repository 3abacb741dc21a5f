/*
 * Sends a support message as an HTTPS GET to a mail relay and reports the outcome to an observer.
 * The constructor stores the observer, sender email, subject and message. run performs the request
 * on whatever thread executes it and stores any IOException text in the error field. It then calls
 * onPostExecute, which tells the observer about success or error. The response body is read but
 * not inspected, so any request that completes counts as success.
 */
package com.briratra.model.support;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.briratra.model.utils.WebUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SupportMessageSender implements Runnable {

    private ISupportMessageSendObserver observer;
    private String email;
    private String subject;
    private String message;
    private String error;

    public SupportMessageSender(ISupportMessageSendObserver observer, String email, String subject, String message) {
        this.observer = observer;
        this.email = email;
        this.subject = subject;
        this.message = message;
        this.error = "";
    }

    /**
     * True only for a non-null, non-empty string that contains '@'; for example "a@" passes and
     * "abc" fails.
     */
    public static boolean isEmailCorrect(@Nullable final String email) {
        return email != null && (!email.equals("")) && email.contains("@");

    }

    /**
     * Builds a new client on every call and shuts its connection manager down in finally, so the
     * connection is released on success and on failure. The subject parameter is the stored
     * subject, a space, then from; Uri.Builder encodes both parameters.
     */
    private String sendRequest(String from, String data) throws IOException {
        HttpClient httpClient = WebUtils.getMofixHttpClient();

        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("mail-relay.example")
                .path("mail/mail.php")
                .appendQueryParameter("subject", subject + " " + from)
                .appendQueryParameter("message", data)
                .build();

        HttpGet request = new HttpGet(uri.toString());
        try {
            HttpResponse response = httpClient.execute(request);

            HttpEntity entity = response.getEntity();
            String content = "";

            if (entity != null)
                content = EntityUtils.toString(entity);
            return content;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Runs on the thread that ran run, which need not be the UI thread; with a null observer the
     * result is dropped.
     */
    void onPostExecute(boolean isSuccess) {
        if (observer == null)
            return;

        if (isSuccess)
            observer.notifySupportMessageSendSuccess();
        else
            observer.notifySupportMessageSendError(error);
    }

    @Override
    public void run() {
        boolean success;
        try {
            // The returned body is ignored; only an IOException marks failure, and other
            // exceptions propagate without onPostExecute being called.
            sendRequest(email, message);
            success = true;
        } catch (IOException e) {
            error = e.toString();
            e.printStackTrace();
            success = false;
        }
        onPostExecute(success);
    }
}
