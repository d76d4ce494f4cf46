/*
 * Persists string settings in the "session-agnostic-settings" SharedPreferences file and uses it
 * to keep one installation nonce. The nonce is created randomly on first request, saved as a
 * decimal string, and parsed back on every later call, so it stays stable until the file is
 * cleared.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import io.foxtrot.android.sdk.models.KeyValue;
import io.foxtrot.android.sdk.models.KeyValueImpl;
import io.foxtrot.deps.annimon.stream.Optional;

public class SessionSettings implements NonceSource {

    private final SharedPreferences prefs;

    private SessionSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SessionSettings create(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("session-agnostic-settings", Context.MODE_PRIVATE);
        return new SessionSettings(prefs);
    }

    public KeyValue put(String key, String value) {
        // apply writes asynchronously, but the value is visible to later reads on this object at
        // once.
        prefs.edit()
                .putString(key, value)
                .apply();
        return KeyValueImpl.create(key, value);
    }

    public Optional<String> get(String key) {
        return Optional.ofNullable(prefs.getString(key, null));
    }

    @Override
    public int getInstallationNonce() {
        Optional<String> savedNonce = get("installationNonce");
        if (savedNonce.isPresent()) {
            // The stored string is always written by the branch below, so it parses back to the
            // same int.
            return Integer.parseInt(savedNonce.get());
        } else {
            int nonce = RandomUtils.nextInt();
            put("installationNonce", String.valueOf(nonce));
            return nonce;
        }
    }
}
