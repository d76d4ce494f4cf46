/*
 * Deprecated read-only interval of two non-null times; OptimizedTimeWindow extends it with the
 * same getters.
 */
package io.foxtrot.common.core.models.route;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

@Deprecated
public interface OptimizedOperatingHours {
    @Nonnull
    DateTime getEnd();

    @Nonnull
    DateTime getStart();
}
