/*
 * Full view of a stored snapshot, adding the data the repository needs to decide when it may be
 * queued for upload.
 */
package io.foxtrot.android.sdk.route.snapshot;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Set;

import org.joda.time.DateTime;

public interface ExtendedRouteSnapshot extends RouteSnapshot {

    DateTime getSnapshotTime();

    Set<String> getRouteOperationsIds();

    Optional<Long> getMinLocationId();

    Optional<Long> getMaxLocationId();

    String getAuthToken();

    Boolean isFlushNotifyQueued();

    Optional<Long> getFoxId();
}
