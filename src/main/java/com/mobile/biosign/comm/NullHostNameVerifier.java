/*
 * Delegates hostname checks to the platform's default HTTPS verifier, captured once at class load,
 * logs an info line only when that verifier accepts, and returns its verdict unchanged.
 */
package com.mobile.biosign.comm;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public  class NullHostNameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean verified = PLATFORM_VERIFIER.verify(hostname, session);
        if (verified) {
            Log.i("RestUtilImpl", "Approving certificate for " + hostname);
        }
        return verified;
    }
}
