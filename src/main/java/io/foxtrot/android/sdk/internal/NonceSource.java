package io.foxtrot.android.sdk.internal;

/**
 * SessionSettings persists the value, so later calls return the same nonce.
 */
public interface NonceSource {

    // Nonce to identify an installation of this app
    int getInstallationNonce();
}
