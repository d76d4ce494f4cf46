/*
 * A DBFlow model of one time window linked to a waypoint by id. Start and end are stored as Date
 * and converted back to DateTime through Clocks.fromDate. equals and hashCode compare only start
 * and end, so windows for different waypoints with the same times are equal.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.Date;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public class FlowOperatingHours extends BaseModel implements OptimizedTimeWindow {

  /**
   * create does not set this field.
   */
  long id;

  String waypoint;

  Date start;

  Date end;

  // For DBFlow...
  @Deprecated
  public FlowOperatingHours() {
  }

  /**
   * Date keeps only the instant. The DateTime's zone is dropped and reading goes through
   * Clocks.fromDate.
   */
  private FlowOperatingHours(DateTime start, DateTime end) {
    this.start = start.toDate();
    this.end = end.toDate();
  }

  public static FlowOperatingHours create(DateTime start, DateTime end) {
    return new FlowOperatingHours(start, end);
  }

  public FlowOperatingHours copy() {
    // Rebuilds from the converted start and end only, so the copy carries no waypoint id; callers
    // attach one with setWaypointId.
    return FlowOperatingHours.create(getStart(), getEnd());
  }

  @Nonnull @Override
  public DateTime getStart() {
    return Clocks.fromDate(start);
  }

  @Nonnull @Override
  public DateTime getEnd() {
    return Clocks.fromDate(end);
  }

  public FlowOperatingHours setWaypointId(String waypointId) {
    this.waypoint = waypointId;
    return this;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FlowOperatingHours)) {
      return false;
    }
    FlowOperatingHours that = (FlowOperatingHours) o;
    return Objects.equal(start, that.start) && Objects.equal(end, that.end);
  }

  @Override public int hashCode() {
    return Objects.hashCode(start, end);
  }
}
