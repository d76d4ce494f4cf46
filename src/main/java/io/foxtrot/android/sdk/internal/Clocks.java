/*
 * Holds one process-wide Clock in an AtomicReference, starting as SystemClock2.getInstance(). now
 * and nowMillis read whatever clock is current, so a setClock call changes every later reading in
 * any thread. The conversion helpers pin the zone to UTC and do not depend on the clock.
 */
package io.foxtrot.android.sdk.internal;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class Clocks {
    private static final AtomicReference<Clock> clock = new AtomicReference<>(SystemClock2.getInstance());

    public static Clock getClock() {
        return (Clock) clock.get();
    }

    public static void setClock(Clock newClock) {
        clock.set(newClock);
    }

    public static DateTime now() {
        return ((Clock) clock.get()).now();
    }

    public static long nowMillis() {
        return now().getMillis();
    }

    /**
     * The DateTime is always built in UTC, whatever the device zone is. Only the zone is fixed
     * here; the instant itself is unchanged.
     */
    public static DateTime fromMillis(long millis) {
        return new DateTime(millis, DateTimeZone.UTC);
    }

    public static DateTime fromDate(Date date) {
        return new DateTime(date.getTime(), DateTimeZone.UTC);
    }

    public static Date toDate(DateTime dateTime) {
        return dateTime.toDate();
    }

    /**
     * Null passes through as null, where toDate would throw on a null argument.
     */
    public static Date toNullableDate(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return toDate(dateTime);
    }
}
