/*
 * Parses the options of a diagnostic data request from JSON. fromJson reads the "requested_data"
 * string array into a set that switches the four include flags. It then overrides the builder()
 * defaults with any optional fields present. Absent fields keep 250 entries, VERBOSE, no event
 * details and a since-time of 0.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;

import java.util.Set;

public abstract class LogRequestOptions {
  public abstract boolean includeLogs();

  public abstract boolean includeRoutes();

  public abstract boolean includeDeviceInfo();

  public abstract boolean includeSdkEvents();

  public abstract int getNumLastLogEntries();

  public abstract VerbosityLevel getMinLogVerbosity();

  public abstract boolean isWithEventDetails();

  public abstract long getEventsSinceTime();

  abstract static class Builder {
    public abstract Builder setNumLastLogEntries(int numLastLogEntries);

    public abstract Builder setEventsSinceTime(long eventsSinceTime);

    public abstract Builder setMinLogVerbosity(VerbosityLevel minLogVerbosity);

    public abstract Builder setIncludeLogs(boolean includeLogs);

    public abstract Builder setIncludeRoutes(boolean includeRoutes);

    public abstract Builder setIncludeDeviceInfo(boolean includeDeviceInfo);

    public abstract Builder setIncludeSdkEvents(boolean includeSdkEvents);

    public abstract Builder setWithEventDetails(boolean withEventDetails);

    public abstract LogRequestOptions build();
  }

  // Builder preset with the default request options.
  static Builder builder() {
    // This leaves the four include flags unset; fromJson sets all four before calling build().
    return new DiagnosticRequestParamsValue.DiagnosticRequestParamsBuilder()
        .setNumLastLogEntries(250)
        .setMinLogVerbosity(VerbosityLevel.VERBOSE)
        .setWithEventDetails(false)
        .setEventsSinceTime(0);
  }

  public static LogRequestOptions fromJson(JsonObject json) {
    // JsonObject.get returns null for a missing key, so a request without "requested_data" throws
    // NullPointerException. An array or object element throws from getAsString. Duplicate strings
    // collapse into one set entry.
    final Set<String> requestedData =
        Stream.of(json.get("requested_data").getAsJsonArray())
            .map(JsonElement::getAsString)
            .collect(ListCollector.toImmutableSet());

    // A flag is true only if the exact SyncDataType value string appears in the set. Unrecognised
    // entries are ignored.
    final Builder builder = builder()
        .setIncludeLogs(requestedData.contains(SyncDataType.LOGS.getValue()))
        .setIncludeRoutes(requestedData.contains(SyncDataType.ROUTES.getValue()))
        .setIncludeDeviceInfo(requestedData.contains(SyncDataType.DEVICE_INFO.getValue()))
        .setIncludeSdkEvents(requestedData.contains(SyncDataType.SDK_EVENTS.getValue()));

    // Each optional field is applied only when its key is present. A present key with the wrong
    // JSON type throws from its getAs call.
    if (json.has("num_last_log_entries")) {
      builder.setNumLastLogEntries(json.get("num_last_log_entries").getAsInt());
    }
    // An integer with no matching VerbosityLevel falls back to VERBOSE, the same as the default,
    // instead of failing.
    if (json.has("min_log_verbosity")) {
      builder.setMinLogVerbosity(
          VerbosityLevel
              .getFromInt(json.get("min_log_verbosity").getAsInt())
              .orElse(VerbosityLevel.VERBOSE)
      );
    }
    if (json.has("with_event_details")) {
      builder.setWithEventDetails(json.get("with_event_details").getAsBoolean());
    }
    if (json.has("events_since_time")) {
      builder.setEventsSinceTime(json.get("events_since_time").getAsLong());
    }

    return builder.build();
  }
}
