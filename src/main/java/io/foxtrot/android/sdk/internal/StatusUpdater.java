/*
 * Sends a batch of location readings under a mobile key, together with a set of ReadingField
 * values, and completes its future when done.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.EnumSet;

public interface StatusUpdater
{
    ListenableFuture<Void> updateStatuses(final String mobileKey,
                                          final Collection<LocationReading> values,
                                          final EnumSet<LocationReading.ReadingField> fields);
}
