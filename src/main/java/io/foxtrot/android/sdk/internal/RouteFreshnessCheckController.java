/*
 * Reconciles the stored routes for the selected assignment with the route keys the server lists.
 * Each pass lists the keys and diffs them against the stored keys. It fetches and rewrites, in a
 * transaction, each key that is new or has a higher sequence, and it deletes stored routes that
 * had a fox id and are no longer listed. A pass that changed anything tells the route state
 * dispatcher to finish all routes. Broadcast updates can change the interval, and start and cancel
 * broadcasts call flush.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.collect.Iterables;
import io.foxtrot.deps.google.guava.collect.Maps;
import io.foxtrot.deps.google.guava.collect.Sets;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Periodically checks for stale routes and refreshes them in the local store.
 */
public class RouteFreshnessCheckController extends PeriodicWorker implements Syncable {

  private final DatabaseExecutor routeDataSource;
  private final FlowRouteStore routeRepository;
  /**
   * Checked per route id: a pending operation blocks both the refresh and the deletion of that
   * route.
   */
  private final PendingOperationRepository excludedRoutes;
  private final RouteRepository routeInfoProvider;
  private final Selection sessionProvider;
  private final RouteStateDispatcher routeUpdateNotifier;
  private final ScheduledExecutor asyncTransformer;
  private final ConnectivityChecker networkState;
  /**
   * Holds the last applied config, so updateConfig reschedules only when setIfChanged reports a
   * new value.
   */
  private final AtomicReference<FreshnessConfig> configRef;
  /**
   * Used only for vanished routes; stale refreshes do not consult it.
   */
  private final IgnoredRouteFilter ignoredRouteFilter;

  private RouteFreshnessCheckController(FreshnessConfig config, DatabaseExecutor routeDataSource,
                                        FlowRouteStore routeRepository,
                                        PendingOperationRepository excludedRoutes,
                                        RouteRepository routeInfoProvider,
                                        Selection sessionProvider,
                                        ErrorHandler errorHandler,
                                        RouteStateDispatcher routeUpdateNotifier,
                                        ScheduledExecutor asyncTransformer,
                                        ConnectivityChecker networkState,
                                        Logger logger,
                                        IgnoredRouteFilter ignoredRouteFilter) {

    // The first period comes from the starting config; later changes go through updateConfig and
    // reschedule.
    super("Route Freshness Checker", asyncTransformer, errorHandler, config.getFreshnessIntervalInMillis(), logger);
    this.routeDataSource = routeDataSource;
    this.routeRepository = routeRepository;
    this.excludedRoutes = excludedRoutes;
    this.routeInfoProvider = routeInfoProvider;
    this.sessionProvider = sessionProvider;
    this.routeUpdateNotifier = routeUpdateNotifier;
    this.asyncTransformer = asyncTransformer;
    this.networkState = networkState;
    this.configRef = new AtomicReference<>(config);
    this.ignoredRouteFilter = ignoredRouteFilter;
  }

  public static Syncable create(FreshnessConfig config,
                                DatabaseExecutor dataSource,
                                FlowRouteStore routeRepository,
                                PendingOperationRepository excludedRoutes,
                                RouteRepository routeInfoProvider,
                                Selection sessionProvider,
                                ErrorHandler errorHandler,
                                ScheduledExecutor asyncTransformer,
                                Broadcaster broadcaster,
                                RouteStateDispatcher routeUpdateNotifier,
                                ConnectivityChecker networkState,
                                Logger logger,
                                IgnoredRouteFilter ignoredRouteFilter) {

    final RouteFreshnessCheckController controller = new RouteFreshnessCheckController(
        config,
        dataSource,
        routeRepository,
        excludedRoutes,
        routeInfoProvider,
        sessionProvider,
        errorHandler,
        routeUpdateNotifier,
        asyncTransformer,
        networkState,
        logger,
        ignoredRouteFilter);

    // Start and cancel both flush the worker, while each update reads the interval again from the
    // broadcast reader.
    broadcaster.addListener(new SyncListener() {
      @Override
      public void onStart() {
        controller.flush();
      }

      @Override
      public void onUpdate(KeyValueReader keyValueReader) {
        controller.updateConfig(parseConfig(keyValueReader));
      }

      @Override
      public void onCancel() {
        controller.flush();
      }
    });

    return controller;
  }

  private void updateConfig(FreshnessConfig config) {
    // Only a changed config reschedules and logs, so repeated broadcasts with the same interval
    // leave the current schedule as it is.
    if (AtomicReferences.setIfChanged(configRef, config)) {
      reschedule(config.getFreshnessIntervalInMillis());
      logger.info(StringUtils.format("Updated config for CheckRouteFreshnessController. %s", String.valueOf(config)));
    }
  }

  public static FreshnessConfig parseConfig(KeyValueReader reader) {
    // No default is given: with a ConfigHolder reader, a missing path throws here instead of
    // keeping the old interval.
    final Long checkIntervalInMillis = reader.getLong2(
        "sdk.route_freshness.check_route_freshness_interval_in_millis"
    );
    return FreshnessConfig.builder()
        .setIntervalMillis(checkIntervalInMillis)
        .build();
  }


  @Override
  public ListenableFuture<Boolean> syncAsync() {
    // Guarded as the loop's passes are: callers drop the future, so failures reach the ErrorHandler.
    return scheduler.runGuarded(doWork(), asyncTransformer, false);
  }

  @Override
  protected ListenableFuture<Boolean> doWork() {
    // Skips when offline and when a pass is already running, resolving to false without touching
    // the store.
    if (!networkState.isConnected() || running.get()) {
      logger.verbose("Skipping route freshness check.");
      return Futures.immediateFuture(false);
    }

    // The Void pass result is mapped to false, so this future never reports true even when routes
    // were updated.
    return asyncTransformer.transform(runIteration(), (final Void result) -> false);
  }

  private ListenableFuture<Void> runIteration() {
    // With no selected assignment, the pass completes at once with a null result.
    return sessionProvider.getModel()
        .map(this::checkRoute)
        .orElse(Futures.<Void>immediateFuture(null));
  }

  private ListenableFuture<Void> checkRoute(final AssignmentRecord record) {
    // Three stages chain here: list the route keys for the assignment, diff and refresh them, then
    // notify if any refresh or deletion reported true.
    ListenableFuture<List<RouteKey>> routeIdsFuture = routeInfoProvider.listRoutes(record.getAssignment());

    ListenableFuture<List<Boolean>> routeStatuses = asyncTransformer.transformAsync(routeIdsFuture,
        routeIds -> checkRoutes(record, routeIds));

    return asyncTransformer.transform(routeStatuses, (List<Boolean> resultList) -> notifyIfChanged(resultList));
  }

  private ListenableFuture checkRoutes(final AssignmentRecord record, final List<RouteKey> newRouteIds) throws Exception {
    // The previous ids must be read before removeRoutes replaces them, because they are the baseline
    // for both the stale and the missing diff.
    final Set<RouteKey> previousRouteIds = routeRepository.getKeys();
    // A set, so duplicate keys in the server list collapse before the diff.
    ImmutableSet<RouteKey> newRouteIdsSet = ImmutableSet.copyOf(newRouteIds);

    routeRepository.removeRoutes(newRouteIdsSet);

    // Stale keys are handled in ascending getTime order; each gives a future that is true only
    // when its route was rewritten.
    final ImmutableList<ListenableFuture<Boolean>> staleArrivals = Stream.of(
        filterStaleRoutes(previousRouteIds, newRouteIdsSet))
        .sortBy(RouteKey::getTime)
        .map(routeKey -> checkRouteEntry(record, routeKey))
        .collect(ListCollector.toImmutableList());

    // Ids that had a fox id before and are absent from the new list.
    final ImmutableList<ListenableFuture<Boolean>> missingArrivals = Stream.of(diffRouteIds(previousRouteIds, newRouteIdsSet))
        .map(routeId -> checkRouteId(record, routeId))
        .collect(ListCollector.toImmutableList());

    // allAsList fails as a whole if any single check fails; otherwise it keeps one Boolean per
    // check in list order, stale checks first.
    return Futures.allAsList(Iterables.concat(staleArrivals, missingArrivals));
  }

  private ListenableFuture<Boolean> checkRouteEntry(AssignmentRecord record, RouteKey arrivalInfo) {
    return checkStaleRoute(record, arrivalInfo);
  }

  /**
   * A vanished id is never fetched. Its local route is only deleted, and only when allowed and not
   * ignored.
   */
  private ListenableFuture<Boolean> checkRouteId(AssignmentRecord record, String arrivalId) {
    if (canFetchRoute(arrivalId, record)) {
      // The delete runs on the calling thread before the already completed future is returned.
      routeRepository.deleteRoute(arrivalId);
      return Futures.immediateFuture(true);
    } else {
      return Futures.immediateFuture(false);
    }
  }

  private Void notifyIfChanged(List<Boolean> booleans) {
    // An empty list, as when nothing was stale or missing, sends no notification.
    final boolean anyUpdated = Stream.of(booleans).anyMatch(RouteFreshnessCheckController::isTrue);
    if (anyUpdated) {
      routeUpdateNotifier.finishAllRoutes();
    }
    return null;
  }

  private static boolean isTrue(Boolean value) {
    // Unboxing throws NullPointerException if a check ever yields a null Boolean.
    return value;
  }

  /**
   * Example: previous {A(id), B(id), C(no id)} and new {A} give {B}. C drops out because it has no
   * fox id.
   */
  private Set<String> diffRouteIds(Set<RouteKey> previousIds, Set<RouteKey> newIds) {
    final Set<String> oldSet = Stream.of(previousIds)
        .filter(RouteFreshnessCheckController::hasRouteId)
        .map(RouteKey::getModel)
        .map(TimestampedKey::getKey)
        .collect(ListCollector.toImmutableSet());
    final Set<String> newSet = Stream.of(newIds)
        .map(RouteKey::getModel)
        .map(TimestampedKey::getKey)
        .collect(ListCollector.toImmutableSet());

    // Sets.difference returns a view, but both inputs are immutable, so the result does not
    // change.
    return Sets.difference(oldSet, newSet);
  }

  private static boolean hasRouteId(RouteKey entry) {
    return entry.getModel().getFoxId().isPresent();
  }

  private static String routeIdOf(RouteKey routeKey) {
    return routeKey.getModel().getKey();
  }

  private Set<RouteKey> filterStaleRoutes(Set<RouteKey> existingRoutes, Set<RouteKey> newRoutes) {
    // uniqueIndex throws IllegalArgumentException if two stored keys share the same route key
    // string, so stored keys must be unique by route id.
    final Map<String, RouteKey> existingRouteIndex = Maps.uniqueIndex(existingRoutes, RouteFreshnessCheckController::routeIdOf);
    return Stream.of(newRoutes)
        .filter(routeInfo -> isStale(existingRouteIndex, routeInfo))
        .collect(ListCollector.toImmutableSet());
  }

  private static boolean isStale(Map<String, RouteKey> existingRouteIndex, RouteKey routeInfo) {
    final RouteKey existing = existingRouteIndex.get(routeInfo.getModel().getKey());
    // Example: a stored sequence of 3 and a listed sequence of 5 is stale; a listed 3 or 2 is not;
    // an id with no stored entry is always stale.
    return existing == null || existing.getSequence() < routeInfo.getSequence();
  }

  private ListenableFuture<Boolean> checkStaleRoute(AssignmentRecord record, RouteKey routeKey) {
    final String routeId = routeKey.getModel().getKey();
    final ListenableFuture<Optional<RouteDetails>> routeResponse;

    // Checked before the fetch, so no request goes out for an excluded or deselected route;
    // updateRoute checks again because the selection or pending operations can change while the
    // request is in flight.
    if (!canUpdateRoute(routeId, record)) {
      return Futures.immediateFuture(false);
    }

    // getFoxId().get() throws NoSuchElementException when the key has no fox id.
    routeResponse = routeInfoProvider.findRoute(record.getAssignment(), routeKey.getModel().getFoxId().get());

    // An empty response maps to false, meaning nothing was stored for this key.
    ListenableFuture<Boolean> arrivalUpdate = asyncTransformer.transform(routeResponse, (routeInfo) -> {
      if (routeInfo.isPresent()) {
        final RouteDetails model = routeInfo.get();
        // The write runs inside a database transaction, and its Boolean result becomes the value
        // of the future.
        return routeDataSource.runInTransaction(tx -> {
          return updateRoute(model, record, tx);
        });
      } else {
        return false;
      }
    });

    return arrivalUpdate;
  }

  private Boolean updateRoute(RouteDetails route, AssignmentRecord record, DatabaseDefinition tx) {
    if (canUpdateRoute(route.getId(), record)) {
      logger.info(StringUtils.format("Updating stale route: %s, foxId: %d",
          route.getId(), route.getFoxId()));
      routeRepository.createFlowRouteFromDetails(route);
      return true;
    } else {
      return false;
    }
  }

  private boolean canUpdateRoute(String arrivalId, AssignmentRecord record) {
    // A route can be updated only while the record is still selected and no pending operation
    // exists for that id.
    return sessionProvider.matches(record) && !excludedRoutes.hasOperation(arrivalId);
  }

  private boolean canFetchRoute(String arrivalId, AssignmentRecord record) {
    // Deleting a vanished route also requires that its id is absent from the ignored-route filter.
    return canUpdateRoute(arrivalId, record) && !ignoredRouteFilter.exists(arrivalId);
  }

}
