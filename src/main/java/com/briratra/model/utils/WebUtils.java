/*
 * Builds an Apache HttpClient whose only registered scheme is https on port 443, using the default
 * SSL socket factory with MofixHostnameVerifier installed. The client has a single-connection
 * manager, a 3000 ms connect timeout and a 5000 ms read timeout.
 */
package com.briratra.model.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebUtils {

    public static HttpClient getMofixHttpClient() {
        MofixHostnameVerifier hostnameVerifier = new MofixHostnameVerifier();
        DefaultHttpClient client = new DefaultHttpClient();

        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(hostnameVerifier);
        registry.register(new Scheme("https", socketFactory, 443));
        // Holds one connection at a time, which fits SupportMessageSender's pattern of one request
        // per client followed by shutdown.
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        HttpParams params = client.getParams();

        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        // The first client only supplies the params object; the timeouts set on it carry into the
        // returned client, which shares it with the connection manager.
        return new DefaultHttpClient(mgr, client.getParams());
    }
}
