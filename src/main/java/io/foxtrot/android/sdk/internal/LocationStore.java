/*
 * Contract for storing location readings under long row ids: fetch recent id-reading pairs, count
 * all rows or an id range, find oldest or newest ids per token, and delete.
 */
package io.foxtrot.android.sdk.internal;

import android.util.Pair;

import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Collection;
import java.util.List;

public interface LocationStore {
    List<Pair<Long, LocationReading>> getRecent(int limit);

    long count();

    void delete(Collection<Long> ids);

    int deleteByAuthToken(String nonce);

    Optional<Long> getOldestId(String nonce);

    Optional<Long> getNewestId(String nonce);

    long countInRange(Long oldest, Long newest);
}
