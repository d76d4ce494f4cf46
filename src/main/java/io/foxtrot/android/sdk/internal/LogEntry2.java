/*
 * An abstract log-entry value holding a millisecond timestamp, a DateTime, a sync flag and a JSON
 * payload. Instances come from the abstract Builder, whose concrete implementation builder()
 * returns.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.gson.JsonObject;

import org.joda.time.DateTime;

public abstract class LogEntry2 {
  public abstract long getTimestamp();

  public abstract DateTime getDateTime();

  public abstract boolean isSynced();

  public abstract JsonObject getPayload();

  /**
   * Always hands out a fresh DiagnosticRequestValue.DiagnosticRequestValueBuilder.
   */
  public static Builder builder() {
    return new DiagnosticRequestValue.DiagnosticRequestValueBuilder();
  }

  /**
   * Each setter returns the builder for chaining, and build() produces the finished LogEntry2.
   */
  public abstract static class Builder {
    public abstract Builder setTimestamp(long timestamp);

    public abstract Builder setPayload(JsonObject payload);

    public abstract Builder setDateTime(DateTime dateTime);

    public abstract Builder setSynced(boolean synced);

    public abstract LogEntry2 build();
  }
}
