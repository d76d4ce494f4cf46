/*
 * Immutable LogEntry2 holding one diagnostic request: its numeric id, when it was made, whether it
 * is complete and its JSON parameters. The LogEntry2 accessors map onto these fields, so
 * getTimestamp() returns the request id and isSynced() returns the completion flag, and the
 * builder's setters map the same way. Instances come only from the builder, which throws if any
 * property is unset.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.gson.JsonObject;

import java.util.Objects;

import org.joda.time.DateTime;

final class DiagnosticRequestValue extends LogEntry2 {

  private final long requestId;
  private final DateTime requestTimestamp;
  private final boolean complete;
  private final JsonObject params;

  private DiagnosticRequestValue(long requestId, DateTime requestTimestamp, boolean complete, JsonObject params) {
    this.requestId = requestId;
    this.requestTimestamp = requestTimestamp;
    this.complete = complete;
    this.params = params;
  }

  /**
   * Returns the request id, not a time; the builder's setTimestamp() fills this same field.
   */
  @Override
  public long getTimestamp() {
    return requestId;
  }

  @Override
  public DateTime getDateTime() {
    return requestTimestamp;
  }

  @Override
  public boolean isSynced() {
    return complete;
  }

  @Override
  public JsonObject getPayload() {
    return params;
  }

  @Override
  public String toString() {
    return "DiagnosticRequest{requestId=" + requestId + ", requestTimestamp=" + requestTimestamp
        + ", complete=" + complete + ", params=" + params + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any LogEntry2 through its accessors; requestTimestamp and params are non-null
    // by the builder's checks, so calling equals on them cannot throw, and Joda's DateTime.equals
    // also requires the same chronology and zone, not only the same instant.
    if (o instanceof LogEntry2) {
      LogEntry2 that = (LogEntry2) o;
      return requestId == that.getTimestamp()
          && requestTimestamp.equals(that.getDateTime())
          && complete == that.isSynced()
          && params.equals(that.getPayload());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // XORs in each field and multiplies by 1000003 between fields, with the long id folded high
    // word into low word before mixing.
    int h = 1000003;
    h ^= (int) (requestId ^ (requestId >>> 32));
    h *= 1000003;
    h ^= requestTimestamp.hashCode();
    h *= 1000003;
    h ^= complete ? 1231 : 1237;
    h *= 1000003;
    h ^= params.hashCode();
    return h;
  }

  static final class DiagnosticRequestValueBuilder extends LogEntry2.Builder {

    private Long requestId;
    private DateTime requestTimestamp;
    private Boolean complete;
    private JsonObject params;

    @Override
    public Builder setTimestamp(long requestId) {
      this.requestId = requestId;
      return this;
    }

    @Override
    public Builder setDateTime(DateTime dateTime) {
      Objects.requireNonNull(dateTime, "Null requestTimestamp");
      this.requestTimestamp = dateTime;
      return this;
    }

    @Override
    public Builder setSynced(boolean complete) {
      this.complete = complete;
      return this;
    }

    @Override
    public Builder setPayload(JsonObject params) {
      Objects.requireNonNull(params, "Null params");
      this.params = params;
      return this;
    }

    /**
     * Lists every unset property before throwing, for example "Missing required properties:
     * complete params" when only the id and date were set.
     */
    @Override
    public LogEntry2 build() {
      String missing = "";
      if (requestId == null) {
        missing += " requestId";
      }
      if (requestTimestamp == null) {
        missing += " requestTimestamp";
      }
      if (complete == null) {
        missing += " complete";
      }
      if (params == null) {
        missing += " params";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new DiagnosticRequestValue(requestId, requestTimestamp, complete, params);
    }
  }

}
