/*
 * Drains a stored queue of pending network operations on each periodic worker tick. When the
 * device is connected, a tick reads the queue groups and moves the current route's groups to the
 * front. It then peeks the head operation of each group and runs it through the handler that the
 * OperationSource registered for its name supplies. The per-group futures are combined, and the
 * tick reports true when any of them yields true. On success an operation is deleted and
 * announced. On failure the exception type decides between counting a retry and dropping the
 * operation. The current OperationConfig sits in an atomic reference that broadcast updates
 * replace, and every handler lookup and retry decision reads it.
 */
package io.foxtrot.android.sdk.internal;

import static io.foxtrot.android.sdk.internal.StringUtils.format;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs as a PeriodicWorker whose doWork is driven at the configured check interval; applyConfig
 * calls reschedule when that interval changes.
 */
public class DefaultNetworkOperationConsumerController extends PeriodicWorker implements
    NetworkOperationConsumerController {

  private final PendingOperationRepository pendingOperationDao;
  private final DatabaseExecutor databaseManager;
  private final ScheduledExecutor futureExecutor;

  private final Broadcaster operationEventDispatcher;
  private final StateChangeNotifier stateTracker;
  private final ErrorHandler errorReporter;
  private final FlowRouteStore activeRouteProvider;

  private final ConnectivityChecker networkState;

  /**
   * Read at each handler lookup and each retry check, so a replaced config applies from the next
   * operation on.
   */
  private final AtomicReference<OperationConfig> operationConfig =
      new AtomicReference<>();
  /**
   * Operation name to the source that owns it; registerSources keeps names unique across sources,
   * and findOperationHandler throws for a name never registered here.
   */
  private final ConcurrentHashMap<String, OperationSource> operationSources =
      new ConcurrentHashMap<>();
  /**
   * Consulted only to decide whether a FullException is passed to the error handler.
   */
  private final Selection authTokenVerifier;

  private DefaultNetworkOperationConsumerController(
      PendingOperationRepository pendingOperationDao,
      DatabaseExecutor databaseManager,
      ScheduledExecutor futureExecutor,
      ErrorHandler errorReporter,
      OperationConfig operationConfig,
      Broadcaster operationEventDispatcher,
      StateChangeNotifier stateTracker,
      ConnectivityChecker networkState,
      Logger logger,
      Selection authTokenVerifier,
      FlowRouteStore activeRouteProvider) {
    // The interval is taken once here for the first schedule; later values arrive through
    // applyConfig.
    super(
        "NetworkOperationConsumer",
        futureExecutor,
        errorReporter,
        operationConfig.getCheckPendingOperationIntervalInMillis(),
        logger);
    this.pendingOperationDao = pendingOperationDao;
    this.databaseManager = databaseManager;
    this.futureExecutor = futureExecutor;
    this.operationEventDispatcher = operationEventDispatcher;
    this.stateTracker = stateTracker;
    this.errorReporter = errorReporter;
    this.activeRouteProvider = activeRouteProvider;
    this.operationConfig.set(operationConfig);

    this.networkState = networkState;
    this.authTokenVerifier = authTokenVerifier;
  }

  /**
   * The constructor is private, so every instance comes through here and gets wired to the
   * broadcaster: config updates are applied, and a stop or a switch to enabled calls flush.
   */
  public static NetworkOperationConsumerController create(
      PendingOperationRepository pendingOperationDao,
      DatabaseExecutor databaseManager,
      ScheduledExecutor futureExecutor,
      ErrorHandler errorReporter,
      OperationConfig operationConfig,
      Broadcaster operationEventDispatcher,
      StateChangeNotifier stateTracker,
      ConnectivityChecker networkState,
      Logger logger,
      Selection authTokenVerifier,
      FlowRouteStore activeRouteProvider) {
    DefaultNetworkOperationConsumerController controller =
        new DefaultNetworkOperationConsumerController(
            pendingOperationDao,
            databaseManager,
            futureExecutor,
            errorReporter,
            operationConfig,
            operationEventDispatcher,
            stateTracker,
            networkState,
            logger,
            authTokenVerifier,
            activeRouteProvider);
    operationEventDispatcher.addListener(new SyncListener() {
      @Override
      public void onUpdate(KeyValueReader config) {
        controller.applyConfig(readConfig(config));
      }

      @Override
      public void onStop() {
        controller.flush();
      }

      @Override
      public void onEnabledChanged(boolean enabled) {
        // A switch to disabled does nothing here; only becoming enabled triggers a flush.
        if (enabled) {
          controller.flush();
        }
      }
    });
    return controller;
  }

  /**
   * Reschedules and logs only when setIfChanged reports a replacement; OperationConfig.equals
   * covers all four fields, so a repeated identical config leaves the schedule alone.
   */
  private void applyConfig(OperationConfig update) {
    if (AtomicReferences.setIfChanged(operationConfig, update)) {
      reschedule(update.getCheckPendingOperationIntervalInMillis());
      logger.info(format(
          "Updated config for NetworkOperationConsumerController. %s", String.valueOf(update)));
    }
  }

  /**
   * Reads four sdk.operation keys and sets every builder field, so none of the Builder defaults
   * survive on this path.
   */
  public static OperationConfig readConfig(
      KeyValueReader keyValueReader) {
    long checkPendingOperationIntervalInMillis = keyValueReader.getLong2(
        "sdk.operation.check_pending_operation_interval_in_millis");

    int maxRetryOnPendingOperation = keyValueReader.getInteger(
        "sdk.operation.max_retry_on_pending_operation");

    long importRouteCheckStatusIntervalInMillis = keyValueReader.getLong2(
        "sdk.operation.import_route.check_status_interval_in_millis");

    int importRouteCheckStatusMaxIteration = keyValueReader.getInteger(
        "sdk.operation.import_route.check_status_max_iteration");

    return OperationConfig.builder()
        .setCheckPendingOperationIntervalInMillis(checkPendingOperationIntervalInMillis)
        .setMaxRetryOnPendingOperation(maxRetryOnPendingOperation)
        .setImportRouteCheckStatusIntervalInMillis(importRouteCheckStatusIntervalInMillis)
        .setImportRouteCheckStatusMaxIteration(importRouteCheckStatusMaxIteration)
        .build();
  }

  @Override
  protected ListenableFuture<Boolean> doWork() {
    // An offline tick touches neither the queue nor the database and reports false.
    if (networkState.isConnected()) {
      return runIteration();
    } else {
      logger.verbose("No network. Skipping pending network operation processing.");
      return Futures.immediateFuture(false);
    }
  }

  /**
   * Yields false when there are no queue groups, and otherwise true when at least one group's head
   * operation produced true.
   */
  ListenableFuture<Boolean> runIteration() {
    if (running.get()) {
      // Drop all pending operations.
      pendingOperationDao.clearAll();
      return Futures.immediateFuture(false);
    }

    List<String> queueGroups = pendingOperationDao
        .getQueueGroups();
    if (queueGroups.isEmpty()) {
      return Futures.immediateFuture(false);
    }
    // One future per queue group, in prioritized order; allAsList fails as a whole if any of them
    // fails.
    ListenableFuture<List<Boolean>> listListenableFuture = Futures.allAsList(
        Stream.of(prioritizeActiveRoute(queueGroups))
            .map(this::consumeOperation)
            .collect(ListCollector.toImmutableList()));
    return futureExecutor.transform(
        listListenableFuture,
        DefaultNetworkOperationConsumerController::anyOperationSucceeded);
  }

  /**
   * Keeps a true from any group, whether the operation was handled or dropped, so the tick as a
   * whole reports true.
   */
  private static Boolean anyOperationSucceeded(List<Boolean> operationResults) {
    return Stream.of(operationResults)
        .anyMatch(DefaultNetworkOperationConsumerController::isSuccess);
  }

  private static boolean isSuccess(Boolean operationResult) {
    return operationResult;
  }

  /**
   * Moves the route's aux group to the front and then the route's own group, so the own group ends
   * at index 0 and the aux group at index 1. For example, [a, R, b, aux(R)] becomes [aux(R), a, R,
   * b] and then [R, aux(R), a, b]. The work is done on a copy; with no current route the list
   * comes back unchanged.
   */
  private List<String> prioritizeActiveRoute(List<String> queueGroups) {
    Optional<String> maybeRouteId = activeRouteProvider.findCurrent()
        .map(FlowRoute::getId);
    if (!maybeRouteId.isPresent()) {
      return queueGroups;
    }

    List<String> queueGroupCopy = new ArrayList<>(queueGroups);
    Stream.of(
        DefaultRouteSyncer.withAuxSuffix(maybeRouteId.get()),
        maybeRouteId.get())
        .forEach(p -> moveToFront(queueGroupCopy, p));
    return queueGroupCopy;
  }

  /**
   * Does nothing when the name is absent, so a route with no queued work leaves the order as it
   * was; remove(Object) drops only the first equal entry.
   */
  private static void moveToFront(List<String> queueGroupCopy, String name) {
    if (!queueGroupCopy.contains(name)) {
      return;
    }
    queueGroupCopy.remove(name);
    queueGroupCopy.add(0, name);
  }

  /**
   * Peeks at most one operation per group, so each group advances by at most one operation per
   * tick.
   */
  private ListenableFuture<Boolean> consumeOperation(String queueGroup) {
    List<Operation> operations = databaseManager
        .runInTransaction((transaction) -> { return loadPendingOperations(queueGroup, transaction); });
    if (operations.isEmpty()) {
      return Futures.immediateFuture(false);
    } else {
      return runPendingOperation(operations.get(0));
    }
  }

  private List loadPendingOperations(
      String queueGroup, DatabaseDefinition transaction) {
    return pendingOperationDao.peekOperations(queueGroup, 1);
  }

  /**
   * A name never registered throws in findOperationHandler, and a registered name with no handler
   * throws here. Both are thrown synchronously out of runIteration rather than becoming a failed
   * future, so onOperationFailure never sees them.
   */
  private ListenableFuture<Boolean> runPendingOperation(Operation pendingOperation) {
    OperationHandler operationHandler = findOperationHandler(pendingOperation.getOperation())
        .<RuntimeException>orElseThrow(
            () -> unknownOperationError(pendingOperation));
    return executeOperation(operationHandler, pendingOperation);
  }

  private static RuntimeException unknownOperationError(Operation pendingOperation) {
    return new RuntimeException("Programming Error; Unknown Operation: "
        + pendingOperation.getOperation());
  }

  private Optional<OperationHandler> findOperationHandler(
      String operation) {
    if (!operationSources.containsKey(operation)) {
      throw new RuntimeException("Programming error. Operation " + operation
          + " was never registered");
    }
    // The source builds its handler on each call from the config snapshot current at that moment.
    return operationSources.get(operation).findHandler(operation, operationConfig.get());
  }

  @Override
  public void registerSources(OperationSource operationSource) {
    // Rejects a source whose names overlap any already registered, which includes registering the
    // same source twice; in that case nothing is added.
    if (!Collections.disjoint(operationSource.getOperationNames(), operationSources.keySet())) {
      throw new RuntimeException(
          "Programming Error: NetworkOperationSources have overlapping keys");
    }
    Stream.of(operationSource.getOperationNames())
        .forEach(p -> registerSource(operationSource, p));
  }

  private void registerSource(OperationSource operationSource, String operation) {
    operationSources.put(operation, operationSource);
  }

  private ListenableFuture<Boolean> executeOperation(
      OperationHandler operationHandler,
      Operation pendingOperation) {
    // The handler runs first; on success its operation is deleted and announced and the future
    // yields true. Any failure from either step then goes to onOperationFailure.
    ListenableFuture<Void> operationFuture =
        futureExecutor.submitNested(() -> invokeHandler(pendingOperation, operationHandler));

    ListenableFuture<Boolean> markCompletedFuture = futureExecutor.transform(
        operationFuture,
        (status) -> onOperationSuccess(pendingOperation, status));

    // Catching Throwable also covers failures thrown inside onOperationSuccess, so a failed delete
    // is classified like a handler error.
    return futureExecutor.catching(markCompletedFuture, Throwable.class,
        (throwable) -> onOperationFailure(pendingOperation, throwable));
  }

  private ListenableFuture invokeHandler(
      Operation pendingOperation, OperationHandler operationHandler) throws Exception {
    logger.verbose("Consuming pending operation: " + pendingOperation.toString());
    return operationHandler.handle(pendingOperation);
  }

  /**
   * Deletes the row, then broadcasts the operation name, a queue-changed signal and the operation
   * id as a changed name, and always yields true.
   */
  private Boolean onOperationSuccess(Operation pendingOperation, Void ignored) {
    logger.verbose("Success! Deleting pending operation: " + pendingOperation.toString());
    pendingOperationDao.deleteByIds(Collections.singleton(pendingOperation.getId()));
    operationEventDispatcher.notifyMessage(pendingOperation.getOperation());
    stateTracker.notifyOperationQueueChanged();
    operationEventDispatcher.notifyNamesChanged(ImmutableSet.of(pendingOperation.getId()));
    return true;
  }

  private Boolean onOperationFailure(
      Operation pendingOperation,
      Throwable throwable) {
    // The error is broadcast for every type, then rethrown so the catch clauses below can sort it
    // by type; the first matching clause wins.
    try {
      operationEventDispatcher.notifyError(pendingOperation.getOperation(), throwable);
      throw throwable;
    } catch (CausedException e) {
      // With the default limit of 100, an operation whose retry count is 99 is failing for the
      // 100th time: 99 + 1 >= 100, so it is deleted and reported. At a count of 98 it is only
      // incremented to 99 and kept for a later tick.
      if ((pendingOperation.getNumRetry() + 1)
          >= operationConfig.get().getMaxRetryOnPendingOperation()) {
        logger.warn(
            format(
                "Failed with NetworkException, exceed maximum number retry: %d",
                operationConfig.get().getMaxRetryOnPendingOperation()),
            e);
        pendingOperationDao.deleteByIds(Collections.singleton(pendingOperation.getId()));
        stateTracker.notifyOperationQueueChanged();
        operationEventDispatcher.notifyNamesChanged(ImmutableSet.of(pendingOperation.getId()));
        errorReporter.handleError(e, false);
      } else {
        logger.warn(
            format("Failed with NetworkException, will retry later: %s",
                pendingOperation.toString()),
            e);
        pendingOperationDao.incrementRetries(Collections.singleton(pendingOperation.getId()));
      }
      // Both branches yield false, so this failure adds no true to anyOperationSucceeded.
      return false;
    } catch (FullException e) {
      logger.error("Failed with UnauthorizedException, will not retry: "
          + pendingOperation.toString());
      pendingOperationDao.deleteByIds(Collections.singleton(pendingOperation.getId()));
      stateTracker.notifyOperationQueueChanged();
      operationEventDispatcher.notifyNamesChanged(ImmutableSet.of(pendingOperation.getId()));
      // The operation is dropped either way; the error is reported only when the operation's own
      // token matches the verifier.
      if (isAuthorized(pendingOperation)) {
        errorReporter.handleError(e, false);
      }
      // Yields true although the operation failed, so a dropped operation counts like a success in
      // anyOperationSucceeded.
      return true;
    } catch (BasicException e) {
      logger.error("Failed with MissingDataException, will not retry: "
          + pendingOperation.toString());
      pendingOperationDao.deleteByIds(Collections.singleton(pendingOperation.getId()));
      stateTracker.notifyOperationQueueChanged();
      operationEventDispatcher.notifyNamesChanged(ImmutableSet.of(pendingOperation.getId()));
      return true;
    } catch (Throwable t) {
      logger.error(
          format("Failed with %s, will not retry: %s",
              t.getClass().getSimpleName(), pendingOperation.toString()));
      pendingOperationDao.deleteByIds(Collections.singleton(pendingOperation.getId()));
      stateTracker.notifyOperationQueueChanged();
      operationEventDispatcher.notifyNamesChanged(ImmutableSet.of(pendingOperation.getId()));
      errorReporter.handleError(t, false);
      return true;
    }
  }

  private boolean isAuthorized(Operation pendingOperation) {
    return authTokenVerifier.matchesName(
        extractAuthToken(pendingOperation));
  }

  /**
   * Handles two stored JSON shapes: one with an auth_token field that is parsed directly, and one
   * whose token is read from the assignment of the parsed coordinates.
   */
  private String extractAuthToken(Operation pendingOperation) {
    JsonObject json = pendingOperation.getAuthToken();
    if (json.has("auth_token")) {
      return ModelGson.parseAuthToken(json);
    } else {
      return ModelGson.parseCoordinates(json).getAssignment().getAuthToken();
    }
  }

}
