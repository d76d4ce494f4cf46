/*
 * Warning kinds that a FoxtrotRoutingWarning can carry. Each holds a string equal to its constant
 * name, and both getWarning and getWarningType return that string, so the two always agree.
 */
package io.foxtrot.android.sdk.state;

import javax.annotation.Nonnull;

public enum WarningState implements FoxtrotWarningType {
    NETWORK_OFFLINE("NETWORK_OFFLINE"),
    BAD_ROUTE_ID("BAD_ROUTE_ID"),
    BAD_WAYPOINT_ID("BAD_WAYPOINT_ID"),
    BAD_DELIVERY_ID("BAD_DELIVERY_ID"),
    MISSING_ATTEMPT("MISSING_ATTEMPT"),
    BAD_QUANTITY("BAD_QUANTITY");

    private final String warning;

    WarningState(String warning) {
        this.warning = warning;
    }

    @Nonnull
    public String getWarning() { return warning; }

    @Override
    public String getWarningType() { return getWarning(); }
}
