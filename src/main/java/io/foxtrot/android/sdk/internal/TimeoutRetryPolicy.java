/*
 * Volley retry policy that uses the timeout, cast to int, with zero retries and backoff multiplier
 * 1.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.android.volley.DefaultRetryPolicy;

public class TimeoutRetryPolicy extends DefaultRetryPolicy {

    public TimeoutRetryPolicy(long timeoutMillis) {
        super(
            (int) timeoutMillis,
            0, // Don't retry if this failed
            1.0F
        );
    }
}
