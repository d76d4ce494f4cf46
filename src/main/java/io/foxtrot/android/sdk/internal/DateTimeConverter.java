/*
 * Maps an elapsed-realtime reading in nanoseconds to an optional Joda DateTime.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

import org.joda.time.DateTime;

public interface DateTimeConverter {
  Optional<DateTime> toDateTime(long elapsedRealtimeNanos);
}
