/*
 * Builds the Volley HTTP stack used for requests and chooses it by platform level. On levels above
 * Lollipop the default stack is returned unchanged. On Lollipop and below it loads one X.509
 * certificate from a raw resource, places it in an empty in-memory key store, and builds a TLS
 * socket factory whose trust manager trusts only that certificate. Any failure along the way is
 * logged and the default stack is used instead.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.os.Build;

import io.foxtrot.android.sdk.R;
import io.foxtrot.deps.android.volley.toolbox.HurlStack;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HurlStackFactory {

    public static HurlStack createHurlStack(Context applicationContext, Logger logger) {
        // The check is strict, so API level 21 itself still takes the custom-trust path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return new HurlStack();
        }

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(applicationContext.getResources().openRawResource(R.raw.usertrustrsa));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closed in finally so the resource stream is released even when certificate
                // parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream initializes an empty store, and setCertificateEntry
            // throws KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            // The null first argument means Volley applies no URL rewriting, and the socket
            // factory trusts only the single bundled certificate.
            return new HurlStack(null, context.getSocketFactory());
        } catch (NoSuchAlgorithmException | IOException | CertificateException | KeyStoreException | KeyManagementException e) {
            logger.error("Could not load intermediate CA USERTrust RSA", e);
            return new HurlStack();
        }
    }
}
