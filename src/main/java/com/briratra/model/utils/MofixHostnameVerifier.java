/*
 * Hostname verifier that logs each checked host to logcat and hands every check to the
 * browser-compatible verifier from the Apache SSLSocketFactory, so accept or reject is always the
 * delegate's decision. Each of the four overloads logs with its own prefix, "hostname" through
 * "hostname3", under the SupportMessageSender class name as tag, which shows which overload ran.
 * WebUtils installs it on its HTTPS socket factory.
 */
package com.briratra.model.utils;

import android.util.Log;

import com.briratra.model.support.SupportMessageSender;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class MofixHostnameVerifier implements X509HostnameVerifier {

    private static final X509HostnameVerifier delegate = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    @Override
    public boolean verify(String host, SSLSession sslSession) {
        Log.d(SupportMessageSender.class.getName(), "hostname: " + host);
        return delegate.verify(host, sslSession);
    }

    @Override
    public void verify(String host, SSLSocket ssl) throws IOException {
        Log.d(SupportMessageSender.class.getName(), "hostname1: " + host);
        delegate.verify(host, ssl);
    }

    @Override
    public void verify(String host, X509Certificate cert) throws SSLException {
        Log.d(SupportMessageSender.class.getName(), "hostname2: " + host);
        delegate.verify(host, cert);
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        Log.d(SupportMessageSender.class.getName(), "hostname3: " + host);
        delegate.verify(host, cns, subjectAlts);
    }
}
