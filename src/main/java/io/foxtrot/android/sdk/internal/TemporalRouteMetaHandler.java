/*
 * Uploads temporal route metas for TEMPORAL_ROUTE_META operations. handle checks the operation
 * name and picks a path by version. Version 1 loads metas from the store by the ids in the
 * parameters, uploads them, and then deletes those ids. Version 2 parses the metas straight from
 * the parameters and uploads them. Both paths take the assignment from the parsed auth token and
 * return the upload future.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.RouteMetaIdSet;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.List;

public class TemporalRouteMetaHandler implements OperationHandler {

  private final TemporalRouteMetaStore metaStore;
  private final DataSyncApi remoteClient;
  private final ScheduledExecutor callbackExecutor;

  private TemporalRouteMetaHandler(TemporalRouteMetaStore metaStore, DataSyncApi remoteClient,
      ScheduledExecutor executor) {
    this.metaStore = metaStore;
    this.remoteClient = remoteClient;
    this.callbackExecutor = executor;
  }

  public static TemporalRouteMetaHandler create(TemporalRouteMetaStore queue,
      DataSyncApi remoteClient, ScheduledExecutor executor) {
    return new TemporalRouteMetaHandler(queue, remoteClient, executor);
  }

  @Override public ListenableFuture<Void> handle(Operation operation) {
    return dispatchByVersion(operation);
  }

  private ListenableFuture<Void> dispatchByVersion(Operation operation) {
    // A wrong operation name fails with IllegalArgumentException before any parsing or upload is
    // done.
    Preconditions.checkArgument(operation.getOperation()
        .equals(RouteOperation.TEMPORAL_ROUTE_META.getValue()), "Must be TEMPORAL_ROUTE_META operation");

    // Only versions 1 and 2 are accepted; any other version throws IllegalArgumentException from
    // the calling thread instead of returning a failed future.
    if (operation.getVersion() == 1) {
      return handleVersion1(operation);
    } else if (operation.getVersion() == 2) {
      return handleVersion2(operation);
    } else {
      throw new IllegalArgumentException("TEMPORAL_ROUTE_META version must be 1 or 2");
    }
  }

  /**
   * Handles version 2 of temporal route meta: the metas are carried in the operation parameters.
   */
  private ListenableFuture<Void> handleVersion2(Operation operation) {
    List<TemporalRouteMeta> temporalRouteList =
        ModelGson.parseTemporalRouteList(operation.getParameters()).getTemporalRouteMetas();

    // The auth token is parsed into an AssignmentRecord, and only its assignment is sent with the
    // upload.
    AssignmentRecord auth = ModelGson.parseCoordinates(operation.getAuthToken());

    return remoteClient.uploadRouteMetas(auth.getAssignment(), temporalRouteList);
  }

  /**
   * Handles version 1 of temporal route meta: the metas are loaded from the store by id and
   * deleted from it once uploaded.
   */
  private ListenableFuture<Void> handleVersion1(Operation operation) {
    final RouteMetaIdSet routeMetaIdSet = ModelGson.parseTemporalRouteIds(operation.getParameters());

    // Only the ids found in the store come back, so the list may be shorter than the id set or
    // empty.
    List<TemporalRouteMeta> routeMetas = metaStore.getByIds(routeMetaIdSet.getRouteMetaIds());
    if (routeMetas.isEmpty()) {
      // nothing to sync, so make the completion succeed
      return Futures.immediateFuture(null);
    }

    AssignmentRecord auth = ModelGson.parseCoordinates(operation.getAuthToken());
    ListenableFuture<Void> syncResult = remoteClient
        .uploadRouteMetas(auth.getAssignment(), routeMetas);

    // The deletion is attached to the upload future through callbackExecutor.transform rather than
    // run here, so it does not happen before the upload result exists.
    return callbackExecutor.transform(syncResult, new Function<Void, Void>() {
      @Override public Void apply(Void result) {

        return clearSentMetas(routeMetaIdSet, result);
      }
    });
  }

  /**
   * Deletes by the ids named in the operation, not by the metas actually found. For example, with
   * 3 ids requested and 2 found, all 3 ids are deleted once the 2 are uploaded. It returns null as
   * the Void result.
   */
  private Void clearSentMetas(RouteMetaIdSet routeMetaIdSet, Void result) {
    metaStore.deleteByIds(routeMetaIdSet.getRouteMetaIds());
    return null;
  }
}
