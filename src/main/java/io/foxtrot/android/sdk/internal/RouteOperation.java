/*
 * Lists the route operation kinds, each carrying a string value equal to its constant name, and
 * exposes the set of all those values.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Stream;

import java.util.Set;

public enum RouteOperation {
    IMPORT_ROUTE("IMPORT_ROUTE"),
    POLL_IMPORT_ROUTE_STATUS("POLL_IMPORT_ROUTE_STATUS"),
    FINISH_ROUTE("FINISH_ROUTE"),
    ADD_DELIVERY_ATTEMPTS("ADD_DELIVERY_ATTEMPTS"),
    MARK_DELIVERY_TO_VISIT_LATER("MARK_DELIVERY_TO_VISIT_LATER"),
    AUTHORIZE_DELIVERY_REATTEMPTS("AUTHORIZE_DELIVERY_REATTEMPTS"),
    UNDO_DELIVERY_ATTEMPTS("UNDO_DELIVERY_ATTEMPTS"),
    SEND_ANDROID_DEVICE_INFO("SEND_ANDROID_DEVICE_INFO"),
    SEND_DIAGNOSTIC("SEND_DIAGNOSTIC"),
    DEVICE_METRICS("DEVICE_METRICS"),
    TEMPORAL_ROUTE_META("TEMPORAL_ROUTE_META"),
    DELETE_ROUTE("DELETE_ROUTE"),
    SNAPSHOT_UPLOADED("SNAPSHOT_UPLOADED"),
    START_ROUTE("START_ROUTE"),
    ROUTE_ENDED_TIMESTAMP("ROUTE_ENDED_TIMESTAMP");

    /**
     * Static fields initialize after every constant exists, so values() is complete here. The set
     * is immutable, keeps declaration order and picks up new constants automatically.
     */
    private static Set<String> names = Stream.of(values()).map(RouteOperation::getValue).collect(ListCollector.toImmutableSet());
    /**
     * The string form of the operation; getNames collects these values rather than name().
     */
    private final String value;

    RouteOperation(String value) {
        this.value = value;
    }

    public static Set<String> getNames() {
        return names;
    }

    public String getValue() {
        return value;
    }
}
