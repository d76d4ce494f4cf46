/*
 * Looks up a LocationReading and returns an empty Optional when there is none.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.annimon.stream.Optional;

public interface CurrentProvider
{
    public Optional<LocationReading> find();
}
