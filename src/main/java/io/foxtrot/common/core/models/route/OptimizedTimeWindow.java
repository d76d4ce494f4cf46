/*
 * Redeclares start and end with the same non-null contract, so a time window can be passed
 * wherever the deprecated operating hours type is still expected.
 */
package io.foxtrot.common.core.models.route;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public interface OptimizedTimeWindow extends OptimizedOperatingHours {
    @Override
    @Nonnull
    DateTime getEnd();

    @Override
    @Nonnull
    DateTime getStart();
}
