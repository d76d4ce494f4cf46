/*
 * Source of the current time as a DateTime. SystemClock2 implements it with UTC time.
 */
package io.foxtrot.android.sdk.internal;

import org.joda.time.DateTime;

public interface Clock
{
    DateTime now();
}
