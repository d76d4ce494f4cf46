// Stand-in for the crash-reporting library's static entry point (com.bugsnag.android): init makes
// the shared Client, getClient returns it.
package com.bugsnag.android;

import android.content.Context;

public final class Bugsnag {
    private static volatile Client client;

    private Bugsnag() {
    }

    public static synchronized Client init(Context context, Configuration config) {
        client = new Client(context, config);
        return client;
    }

    public static Client getClient() {
        if (client == null) {
            throw new IllegalStateException("Bugsnag.init must be called first");
        }
        return client;
    }
}
