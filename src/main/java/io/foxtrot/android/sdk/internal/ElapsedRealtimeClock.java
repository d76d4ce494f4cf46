/*
 * Supplies nanoseconds since boot from the Android elapsed-realtime counter, which keeps counting
 * during sleep.
 */
package io.foxtrot.android.sdk.internal;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Ticker {
    @Override
    public long elapsedNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
