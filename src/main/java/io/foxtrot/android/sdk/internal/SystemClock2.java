/*
 * Gives UTC wall time through one shared instance, and maps System.nanoTime readings to wall time
 * through an epoch fixed at class initialization.
 */
package io.foxtrot.android.sdk.internal;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SystemClock2 implements Clock
{
    private static final SystemClock2 instance = new SystemClock2();

    public static SystemClock2 getInstance()
    {
        return instance;
    }

    private final DateTime epoch;

    private SystemClock2()
    {
        this.epoch = DateTime.now(DateTimeZone.UTC).minus(TimeUnit.NANOSECONDS.toMillis(System.nanoTime()));
    }

    @Override
    public DateTime now()
    {
        return DateTime.now(DateTimeZone.UTC);
    }

    /**
     * Example: if nanoTime read 2,000,000,000 at construction, passing 3,000,000,000 gives the
     * construction time plus one second. Sub-millisecond parts are dropped.
     */
    public DateTime plusNanos(final long nanos)
    {
        return epoch.plus(TimeUnit.NANOSECONDS.toMillis(nanos));
    }
}
