/*
 * Status updater that sends nothing: every call ignores its route id, readings and fields and
 * returns an already-completed future holding null, so callers waiting on it proceed at once.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.EnumSet;

public class NoOpStopSubmitter implements StatusUpdater {
    public static NoOpStopSubmitter create() {
        return new NoOpStopSubmitter();
    }

    @Override
    public ListenableFuture<Void> updateStatuses(String routeId,
                                                 Collection<LocationReading> readings,
                                                 EnumSet<LocationReading.ReadingField> fields) {
        return Futures.immediateFuture(null);
    }
}
