/*
 * Storage contract for TemporalRouteMeta models keyed by long ids: save and get the stored model
 * back, fetch or delete by a set of ids, list the ids, clear all.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;

import java.util.List;
import java.util.Set;

public interface TemporalRouteMetaStore {
  TemporalRouteMeta save(TemporalRouteMeta temporalRouteMeta);
  void deleteByIds(Set<Long> ids);
  void clear();
  List<TemporalRouteMeta> getByIds(Set<Long> ids);
  Set<Long> getIds();
}
