/*
 * Immutable LogRequestOptions describing what a diagnostic request asks to send: which kinds of
 * data to include, how many recent log entries, the minimum verbosity, whether event details are
 * wanted and from what time events are taken. Instances come only from the nested builder, whose
 * build() checks that every property was set. equals() and hashCode() are value based, and
 * equals() compares against any LogRequestOptions through its accessors.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.models.VerbosityLevel;

import java.util.Objects;

final class DiagnosticRequestParamsValue extends LogRequestOptions {

  private final boolean shouldSendLogs;
  private final boolean shouldSendRoutes;
  private final boolean shouldSendDeviceInfo;
  private final boolean shouldSendSdkEvents;
  private final int numLogs;
  /**
   * Never null, because both the builder's setter and build() reject a missing value; equals() and
   * hashCode() rely on this to call it directly.
   */
  private final VerbosityLevel minLogVerbosity;
  private final boolean withEventDetails;
  private final long eventsSinceTime;

  private DiagnosticRequestParamsValue(boolean shouldSendLogs, boolean shouldSendRoutes,
      boolean shouldSendDeviceInfo, boolean shouldSendSdkEvents, int numLogs,
      VerbosityLevel minLogVerbosity, boolean withEventDetails, long eventsSinceTime) {
    this.shouldSendLogs = shouldSendLogs;
    this.shouldSendRoutes = shouldSendRoutes;
    this.shouldSendDeviceInfo = shouldSendDeviceInfo;
    this.shouldSendSdkEvents = shouldSendSdkEvents;
    this.numLogs = numLogs;
    this.minLogVerbosity = minLogVerbosity;
    this.withEventDetails = withEventDetails;
    this.eventsSinceTime = eventsSinceTime;
  }

  @Override
  public boolean includeLogs() {
    return shouldSendLogs;
  }

  @Override
  public boolean includeRoutes() {
    return shouldSendRoutes;
  }

  @Override
  public boolean includeDeviceInfo() {
    return shouldSendDeviceInfo;
  }

  @Override
  public boolean includeSdkEvents() {
    return shouldSendSdkEvents;
  }

  @Override
  public int getNumLastLogEntries() {
    return numLogs;
  }

  @Override
  public VerbosityLevel getMinLogVerbosity() {
    return minLogVerbosity;
  }

  @Override
  public boolean isWithEventDetails() {
    return withEventDetails;
  }

  @Override
  public long getEventsSinceTime() {
    return eventsSinceTime;
  }

  @Override
  public String toString() {
    return "DiagnosticRequestParams{shouldSendLogs=" + shouldSendLogs + ", shouldSendRoutes=" + shouldSendRoutes
        + ", shouldSendDeviceInfo=" + shouldSendDeviceInfo + ", shouldSendSDKEvents=" + shouldSendSdkEvents
        + ", numLogs=" + numLogs + ", minLogVerbosity=" + minLogVerbosity + ", withEventDetails=" + withEventDetails
        + ", eventsSinceTime=" + eventsSinceTime + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LogRequestOptions, not only this class, and compares each property through the
    // other object's getters; minLogVerbosity uses equals() and the rest use ==.
    if (o instanceof LogRequestOptions) {
      LogRequestOptions that = (LogRequestOptions) o;
      return shouldSendLogs == that.includeLogs()
          && shouldSendRoutes == that.includeRoutes()
          && shouldSendDeviceInfo == that.includeDeviceInfo()
          && shouldSendSdkEvents == that.includeSdkEvents()
          && numLogs == that.getNumLastLogEntries()
          && minLogVerbosity.equals(that.getMinLogVerbosity())
          && withEventDetails == that.isWithEventDetails()
          && eventsSinceTime == that.getEventsSinceTime();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in each field in turn by XOR and then multiplies by 1000003; booleans map to 1231 or
    // 1237, the same values Boolean.hashCode uses.
    int h = 1000003;
    h ^= shouldSendLogs ? 1231 : 1237;
    h *= 1000003;
    h ^= shouldSendRoutes ? 1231 : 1237;
    h *= 1000003;
    h ^= shouldSendDeviceInfo ? 1231 : 1237;
    h *= 1000003;
    h ^= shouldSendSdkEvents ? 1231 : 1237;
    h *= 1000003;
    h ^= numLogs;
    h *= 1000003;
    h ^= minLogVerbosity.hashCode();
    h *= 1000003;
    h ^= withEventDetails ? 1231 : 1237;
    h *= 1000003;
    // Folds the long into an int the way Long.hashCode does: for eventsSinceTime = 4294967297
    // (2^32 + 1) the high word 1 XORs the low word 1, so the cast gives 0.
    h ^= (int) (eventsSinceTime ^ (eventsSinceTime >>> 32));
    return h;
  }

  /**
   * Holds each property in a boxed field so that null means not yet set; primitive fields would
   * default to false or 0 and hide a missing value.
   */
  static final class DiagnosticRequestParamsBuilder extends LogRequestOptions.Builder {

    private Boolean shouldSendLogs;
    private Boolean shouldSendRoutes;
    private Boolean shouldSendDeviceInfo;
    private Boolean shouldSendSdkEvents;
    private Integer numLogs;
    private VerbosityLevel minLogVerbosity;
    private Boolean withEventDetails;
    private Long eventsSinceTime;

    @Override
    public Builder setIncludeLogs(boolean shouldSendLogs) {
      this.shouldSendLogs = shouldSendLogs;
      return this;
    }

    @Override
    public Builder setIncludeRoutes(boolean shouldSendRoutes) {
      this.shouldSendRoutes = shouldSendRoutes;
      return this;
    }

    @Override
    public Builder setIncludeDeviceInfo(boolean shouldSendDeviceInfo) {
      this.shouldSendDeviceInfo = shouldSendDeviceInfo;
      return this;
    }

    @Override
    public Builder setIncludeSdkEvents(boolean shouldSendSdkEvents) {
      this.shouldSendSdkEvents = shouldSendSdkEvents;
      return this;
    }

    @Override
    public Builder setNumLastLogEntries(int numLastLogEntries) {
      this.numLogs = numLastLogEntries;
      return this;
    }

    @Override
    public Builder setMinLogVerbosity(VerbosityLevel minLogVerbosity) {
      // Rejects null at once with a NullPointerException, so build() reports minLogVerbosity
      // missing only when this setter was never called.
      Objects.requireNonNull(minLogVerbosity, "Null minLogVerbosity");
      this.minLogVerbosity = minLogVerbosity;
      return this;
    }

    @Override
    public Builder setWithEventDetails(boolean withEventDetails) {
      this.withEventDetails = withEventDetails;
      return this;
    }

    @Override
    public Builder setEventsSinceTime(long timeMs) {
      this.eventsSinceTime = timeMs;
      return this;
    }

    /**
     * Gathers the names of all unset properties before failing, so one exception lists them
     * together, for example "Missing required properties: numLogs eventsSinceTime" when only those
     * two were never set.
     */
    @Override
    public LogRequestOptions build() {
      String missing = "";
      if (shouldSendLogs == null) {
        missing += " shouldSendLogs";
      }
      if (shouldSendRoutes == null) {
        missing += " shouldSendRoutes";
      }
      if (shouldSendDeviceInfo == null) {
        missing += " shouldSendDeviceInfo";
      }
      if (shouldSendSdkEvents == null) {
        missing += " shouldSendSDKEvents";
      }
      if (numLogs == null) {
        missing += " numLogs";
      }
      if (minLogVerbosity == null) {
        missing += " minLogVerbosity";
      }
      if (withEventDetails == null) {
        missing += " withEventDetails";
      }
      if (eventsSinceTime == null) {
        missing += " eventsSinceTime";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing here cannot throw, because each boxed field was checked for null above.
      return new DiagnosticRequestParamsValue(shouldSendLogs, shouldSendRoutes, shouldSendDeviceInfo,
          shouldSendSdkEvents, numLogs, minLogVerbosity, withEventDetails, eventsSinceTime);
    }
  }

}
