/*
 * Records a route's client id and version together with a time in milliseconds. It is built only
 * through Builder, which uses the current clock when no time was given. The row id stays null
 * until the adapter stores the number SQLite assigns on insert.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;

/**
 * A route's client id and version at a moment, kept in the `TemporalRouteMeta` table until it is
 * sent to the server as a route activity. The id is assigned by the table on first save.
 */
public class TemporalRouteMeta extends BaseModel {

  /**
   * Null before the first save, and TemporalRouteMetaAdapter.exists treats that as a new row.
   */
  Long id;

  String clientId;

  Integer routeVersion;

  Long timestamp;

  // For DBFlow...
  @Deprecated
  public TemporalRouteMeta() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public Long getId() {
    return id;
  }

  public String getClientId() {
    return clientId;
  }

  public Integer getRouteVersion() {
    return routeVersion;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public static final class Builder {
    private String clientId;
    private Integer routeVersion;
    private Long timestamp;

    private Builder() {
    }

    public Builder setClientId(String clientId) {
      this.clientId = clientId;
      return this;
    }

    public Builder setRouteVersion(Integer routeVersion) {
      this.routeVersion = routeVersion;
      return this;
    }

    public Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    /**
     * Without a timestamp the meta is stamped with the current time.
     */
    public TemporalRouteMeta build() {
      TemporalRouteMeta meta = new TemporalRouteMeta();
      meta.clientId = clientId;
      meta.routeVersion = routeVersion;
      // The boxed field tells an unset time apart from zero: setTimestamp(0) keeps 0 instead of
      // the current time.
      meta.timestamp = timestamp != null ? timestamp : Clocks.nowMillis();
      return meta;
    }
  }
}
