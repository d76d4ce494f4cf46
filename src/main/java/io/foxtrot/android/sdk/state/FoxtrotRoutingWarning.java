/*
 * Value object for a routing warning: a WarningState plus string details. It is what
 * ErrorStateDispatcherImpl posts to each listener's onWarning. Two warnings are equal when both
 * type and details match, and hashCode uses the same two fields.
 */
package io.foxtrot.android.sdk.state;

import io.foxtrot.android.sdk.exceptions.FoxtrotWarning;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;

public class FoxtrotRoutingWarning implements FoxtrotWarning {
    private final WarningState warningState;
    private final Map<String, String> details;

    public FoxtrotRoutingWarning(WarningState warningState, Map<String, String> details) {
        this.warningState = warningState;
        // Stored as an immutable copy, so later changes to the caller's map do not show and
        // getDetails cannot be modified. Guava's copyOf rejects a null map and null keys or
        // values.
        this.details = ImmutableMap.copyOf(details);
    }

    @Override
    public WarningState getType() {
        return warningState;
    }

    @Override
    public Map<String, String> getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // instance.
        if (o == null || getClass() != o.getClass()) return false;
        FoxtrotRoutingWarning that = (FoxtrotRoutingWarning) o;
        return warningState == that.warningState &&
                Objects.equals(details, that.details);
    }

    @Override
    public int hashCode() {
        return Objects.hash(warningState, details);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("warningState", warningState)
                .add("details", details)
                .toString();
    }
}
