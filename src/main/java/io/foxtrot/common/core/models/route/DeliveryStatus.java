/*
 * Lists the four outcomes a delivery attempt can record, each carrying a string equal to its
 * constant name. Strings are parsed back into constants through a map built once when the enum
 * loads.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.android.sdk.internal.EnumMaps;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Map;

public enum DeliveryStatus {
    AUTHORIZE_REATTEMPT("AUTHORIZE_REATTEMPT"),
    VISIT_LATER("VISIT_LATER"),
    SUCCESSFUL("SUCCESSFUL"),
    FAILED("FAILED");

    private final static Map<String, DeliveryStatus> CACHE = EnumMaps.indexByName(DeliveryStatus.class);

    private final String status;

    DeliveryStatus(final String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Returns empty instead of throwing when s has no entry in CACHE, so callers must handle
     * unknown status strings themselves.
     */
    public static Optional<DeliveryStatus> fromString(final String s) {
        return Optional.ofNullable(CACHE.get(s));
    }
}
