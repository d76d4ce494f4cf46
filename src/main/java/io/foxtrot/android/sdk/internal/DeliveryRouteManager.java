package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.FoxtrotRoutingWarning;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.WarningState;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.common.core.models.route.AbstractDeliveryAttempt;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryReattempt;
import io.foxtrot.common.core.models.route.DeliveryVisitLater;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.google.guava.base.Joiner;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.Maps;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.collect.Multimaps;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Failures from unknown ids never reach the caller as a failed future. They become non-fatal
 * warnings, and the returned future resolves with null. Some ids are checked on the calling thread
 * before anything is submitted, others inside the task run on the executor.
 */
public class DeliveryRouteManager implements DeliveryStatusReporter {
    private final DatabaseExecutor routeStore;
    private final FlowRouteStore deliveryStore;
    private final RouteSyncer routeWriter;
    private final ScheduledExecutor executor;
    private final ErrorHandler futureFactory;
    private final CurrentProvider locationProvider;
    private final ErrorStateDispatcher warningSink;
    private final RouteStateDispatcher stateSink;

    private DeliveryRouteManager(
            final DatabaseExecutor routeStore,
            final FlowRouteStore deliveryStore,
            final RouteSyncer routeWriter,
            final ScheduledExecutor executor,
            final ErrorStateDispatcher warningSink,
            final ErrorHandler factory,
            final RouteStateDispatcher stateSink,
            final CurrentProvider locationProvider
    ) {
        this.routeStore = routeStore;
        this.deliveryStore = deliveryStore;
        this.routeWriter = routeWriter;
        this.executor = executor;
        this.warningSink = warningSink;
        this.futureFactory = factory;
        this.stateSink = stateSink;
        this.locationProvider = locationProvider;
    }

    public static DeliveryRouteManager create(
            final DatabaseExecutor routeStore,
            final FlowRouteStore deliveryStore,
            final RouteSyncer routeWriter,
            final ScheduledExecutor executor,
            final ErrorStateDispatcher warningSink,
            final ErrorHandler futureFactory,
            final RouteStateDispatcher stateSink,
            final CurrentProvider locationProvider
    ) {

        return new DeliveryRouteManager(
                routeStore,
                deliveryStore,
                routeWriter,
                executor,
                warningSink,
                futureFactory,
                stateSink,
                locationProvider
                                       );
    }

    /**
     * Finishes the route with the given id on the executor and refreshes the route state.
     * <p>
     * An unknown route id results in a non-fatal {@link WarningState#BAD_ROUTE_ID} warning.
     *
     * @param deliveryId The id of the route.
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> markDelivered(
            final AssignmentRecord assignmentRecord,
            final String deliveryId
                                               ) {
        // The route work runs on the executor. Only a MessageException thrown by it becomes the
        // BAD_ROUTE_ID warning; any other failure is left to runGuarded.
        final ListenableFuture<Void> ignoreFuture =
                executor.submit(() -> finishRoute2(deliveryId, assignmentRecord));

        final ListenableFuture<Void> safeFuture = executor.catching(
                ignoreFuture,
                MessageException.class,
                e -> finishRouteFailed(deliveryId, e)
                                                                   );

        return futureFactory.runGuarded(safeFuture, executor, false);
    }

    private Void finishRoute2(final String deliveryId, final AssignmentRecord assignmentRecord)
            throws Exception {
        // The refresh follows the transaction call, so it is skipped whenever the transaction
        // throws.
        routeStore.runInTransaction(transaction -> { finishRouteInTx(deliveryId, assignmentRecord, transaction); });
        stateSink.refreshRoutes();
        return null;
    }

    private void finishRouteInTx(final String routeId, final AssignmentRecord routeModel, DatabaseDefinition transaction) {
        // The lookup runs first, so a failing id stops the transaction before the delete or the
        // new creation entry is written.
        deliveryStore.removeRoute(routeId);
        routeWriter.deleteRoute(routeModel, routeId);
        // Deletion precedes enqueueing the creation. Both use the same route id and assignment,
        // and the creation is stamped with the current time.
        routeWriter.enqueueRouteCreation(routeModel, routeId, Clocks.now());
    }

    /**
     * Returning null lets the caught future complete normally with its Void result.
     */
    private Void finishRouteFailed(final String routeId, final MessageException __) {
        warningSink.notifyWarning(new FoxtrotRoutingWarning(
                WarningState.BAD_ROUTE_ID,
                ImmutableMap.of("finishRoute()", routeId)
        ));

        return null;
    }

    /**
     * Deletes the route with the given id on the executor and refreshes the route state.
     * <p>
     * An unknown route id results in a non-fatal {@link WarningState#BAD_ROUTE_ID} warning.
     *
     * @param deliveryId The id of the route.
     *
     * @return a ListenableFuture that resolves with null
     */
    @Override
    public ListenableFuture<Void> cancelAttempt(final AssignmentRecord assignmentRecord, final String deliveryId) {
        final ListenableFuture<Void> future =
                executor.submit(() -> deleteRoute2(deliveryId, assignmentRecord));

        final ListenableFuture<Void> safeFuture = executor.catching(
                future,
                MessageException.class,
                e -> deleteRouteFailed(deliveryId, e)
                                                          );

        return futureFactory.runGuarded(safeFuture, executor, false);
    }

    private Void deleteRoute2(final String routeId, final AssignmentRecord assignmentRecord)
            throws Exception {
        routeStore.runInTransaction(transaction -> { deleteRouteInTx(routeId, assignmentRecord, transaction); });
        stateSink.refreshRoutes();
        return null;
    }

    private void deleteRouteInTx(final String routeId, final AssignmentRecord assignmentRecord, DatabaseDefinition transaction) {
        // The lookup precedes the removal, so an unknown id raises before anything changes.
        deliveryStore.findByToken(routeId).orElseThrow(MessageException::new);
        routeWriter.removeRouteIfPresent(assignmentRecord, routeId);
    }

    private Void deleteRouteFailed(final String routeId, final MessageException __) {
        warningSink.notifyWarning(new FoxtrotRoutingWarning(
                WarningState.BAD_ROUTE_ID,
                ImmutableMap.of("deleteRoute()", routeId)
        ));

        return null;
    }

    /**
     * Records the attempt for every delivery that the given id resolves to.
     * <p>
     * An unknown id results in a non-fatal {@link WarningState#BAD_WAYPOINT_ID} warning.
     *
     * @param assignmentRecord the assignment to which the attempt should be added
     * @param deliveryId       the id of the delivery to record the attempt
     * @param attempt          the DeliveryAttempt describing the attempt
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> recordAttempt(
            final AssignmentRecord assignmentRecord,
            final String deliveryId,
            final DeliveryAttempt attempt
                                               ) {
        // The id is resolved here on the calling thread. An unknown id is therefore reported
        // before any task is submitted, and the caller receives an already completed future.
        try {
            final Set<String> sourceIds = deliveryStore.getDeliveryIds(deliveryId);
            // Every resolved source delivery gets the same attempt instance. An id that resolves
            // to an empty set still submits a task, with no attempts in it.
            final Map<String, DeliveryAttempt> attempts = Maps.toMap(sourceIds, d -> attemptFor(attempt, d));
            return saveAttempts(assignmentRecord, Multimaps.forMap(attempts));
        } catch (final MessageException __) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_WAYPOINT_ID,
                    ImmutableMap.of("addDeliveryAttempt()", deliveryId)
            ));

            return Futures.immediateFuture(null);
        }
    }

    /**
     * The id argument is unused; the same attempt is returned for every key.
     */
    private static DeliveryAttempt attemptFor(final DeliveryAttempt sourceAttempt, final String __) {
        return sourceAttempt;
    }

    /**
     * Records one attempt per delivery. Each delivery in the map gets the DeliveryAttempt
     * paired with its id in {@code deliveryAttemptMap}.
     * <p>
     * Unknown ids result in a non-fatal {@link WarningState#BAD_DELIVERY_ID} warning.
     *
     * @param assignmentRecord      the assignment to which the attempt should be added
     * @param deliveryAttemptMap a map of deliveryIds to DeliveryAttempts
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> recordAttempts(
            final AssignmentRecord assignmentRecord,
            final Map<String, DeliveryAttempt> deliveryAttemptMap
                                                ) {
        try {
            // validateIds only checks that every key is known and returns the caller's map
            // unchanged. Multimaps.forMap gives a live view of that map, which is not copied until
            // the executor task runs.
            final Multimap<String, DeliveryAttempt> attempts = Multimaps.forMap(validateIds(deliveryAttemptMap));
            return saveAttempts(assignmentRecord, attempts);
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_DELIVERY_ID,
                    ImmutableMap.of("addDeliveryAttemptForDeliveries()", Joiner.on(",").join(deliveryAttemptMap.keySet()))
            ));

            return Futures.immediateFuture(null);
        }
    }

    /**
     * Records several attempts per delivery.
     * <p>
     * The attempts of each delivery are checked against the delivery's quantity: several
     * attempts must all specify a quantity and their sum cannot exceed the delivery's quantity,
     * a single attempt cannot exceed it, and an empty collection is rejected.
     * <p>
     * Unknown ids result in a non-fatal {@link WarningState#BAD_DELIVERY_ID} warning, invalid
     * quantities in a non-fatal {@link WarningState#BAD_QUANTITY} warning.
     *
     * @param resourceId                        the assignment to which the attempts should be added
     * @param getDeliveriesInTransactionRequest a map of deliveryIds to their attempts
     */
    @Override
    public ListenableFuture<Void> recordBatchAttempts(
            final AssignmentRecord resourceId,
            final Map<String, Collection<DeliveryAttempt>> getDeliveriesInTransactionRequest
                                                     ) {
        try {
            // Loads the deliveries so each attempt collection can be checked against its
            // delivery's quantity. An unknown id raises here, on the calling thread.
            final Map<String, FlowDelivery> deliveries = deliveryStore.getDeliveries(getDeliveriesInTransactionRequest.keySet());
            final Map<String, Collection<DeliveryAttempt>> checked = validateQuantities(
                    deliveries,
                    getDeliveriesInTransactionRequest
                                                                                       );
            return saveAttempts(resourceId, Multimaps2.fromMap(checked));
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_DELIVERY_ID,
                    ImmutableMap.of("addDeliveryAttempts()", Joiner.on(",").join(getDeliveriesInTransactionRequest.keySet()))
            ));
        } catch (IllegalArgumentException e) {
            // ImmutableMap rejects null values, so an exception without a message falls back to
            // the exception's class name.
            final String message = e.getMessage() == null ? "IllegalArgumentException" : e.getMessage();
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_QUANTITY,
                    ImmutableMap.of(
                            "addDeliveryAttempts()", Joiner.on(",").join(getDeliveriesInTransactionRequest.keySet()),
                            "message", message
                    )
            ));
        }

        // Reached only after one of the catch blocks; the success path returns from inside the
        // try.
        return Futures.immediateFuture(null);
    }

    /**
     * Submits persistence to the executor. The future returned is the one passed through
     * runGuarded with false.
     */
    private ListenableFuture<Void> saveAttempts(
            final AssignmentRecord assignmentRecord,
            final Multimap<String, DeliveryAttempt> attemptMap
                                               ) {
        final ListenableFuture<Void> submit =
                executor.submit(() -> saveAttemptsInTx(attemptMap, assignmentRecord));
        return futureFactory.runGuarded(submit, executor, false);
    }

    private Void saveAttemptsInTx(
            final Multimap<String, DeliveryAttempt> attemptMap,
            final AssignmentRecord assignmentRecord
                                 ) throws Exception {
        // The multimap is copied when the task runs on the executor. The transaction therefore
        // sees the entries as they are at that moment, not at submission.
        runInTransaction(ImmutableMultimap.copyOf(attemptMap), attemptsWithHours -> persistAttempts(assignmentRecord, attemptsWithHours));
        stateSink.refreshRoutes();
        return null;
    }

    private void persistAttempts(final AssignmentRecord assignmentRecord, final Multimap<String, AttemptWithOperatingHours> attemptsWithHours) {
        final ImmutableMultimap<String, DeliveryAttemptRecord> attemptWithOperatingHoursMap =
                ImmutableMultimap.copyOf(attemptsWithHours);
        // Attempts reach the route writer only here, through enqueueDeliveryMetas, for
        // recordAttempt, recordAttempts and recordBatchAttempts.
        routeWriter.enqueueDeliveryMetas(assignmentRecord, attemptWithOperatingHoursMap);
    }

    private <T> Map<String, T> validateIds(final Map<String, T> deliveryAttemptMap) throws MessageException {
        deliveryStore.getDeliveries(deliveryAttemptMap.keySet());
        return deliveryAttemptMap;
    }

    /**
     * Every entry is checked before the same map is returned. One IllegalArgumentException aborts
     * the whole batch, so no delivery's attempts are saved.
     */
    private <T extends AbstractDeliveryAttempt> Map<String, Collection<T>> validateQuantities(
            final Map<String, FlowDelivery> deliveries,
            final Map<String, Collection<T>> deliveryAttempts
                                                                                      ) throws IllegalArgumentException {
        Stream.of(deliveryAttempts).forEach(ea -> checkEntryQuantity(deliveries, ea));

        return deliveryAttempts;
    }

    /**
     * Example with a delivery quantity of 10. Attempts of 4 and 6 pass, because the comparison is
     * strictly greater. Attempts of 4 and 7 fail with a sum of 11. A single attempt of 12 fails,
     * while a single attempt without a quantity passes. Several attempts where one lacks a
     * quantity fail.
     */
    private void checkEntryQuantity(Map<String, FlowDelivery> deliveries, Map.Entry<String, ? extends Collection<? extends AbstractDeliveryAttempt>> entry) {
        final Double deliveryQuantity = deliveries.get(entry.getKey()).getQuantity();
        final Collection<? extends AbstractDeliveryAttempt> attempts = entry.getValue();

        if (attempts.size() > 1) {
            // Checked before summing, so sumQuantity never unboxes a null quantity. The sum starts
            // at 0.0.
            requireQuantities(attempts);
            if (Stream.of(attempts)
                    .reduce(0.0, DeliveryRouteManager::sumQuantity) > deliveryQuantity) {
                throw new IllegalArgumentException("Attempts' summed quantity cannot exceed delivery quantity");
            }
        } else if (attempts.isEmpty()) {
            throw new IllegalArgumentException("Cannot attempt delivery with an empty DeliveryAttempt collection");
        } else {
            final Double quantity = attempts.iterator().next().getQuantity();
            // A null quantity on a single attempt is allowed and skips the comparison.
            if (quantity != null && quantity > deliveryQuantity)
                throw new IllegalArgumentException("Attempt Quantity cannot exceed delivery quantity");
        }
    }

    private static Double sumQuantity(Double value, AbstractDeliveryAttempt abstractDeliveryAttempt) {
        return value + abstractDeliveryAttempt.getQuantity();
    }

    private <T extends AbstractDeliveryAttempt> void requireQuantities(final Collection<T> attempts) {
        if (Stream.of(attempts).anyMatch(DeliveryRouteManager::hasNullQuantity)) {
            throw new IllegalArgumentException("Cannot specify multiple partial quantities where one is missing or null");
        }
    }

    private static boolean hasNullQuantity(AbstractDeliveryAttempt t) {
        return t.getQuantity() == null;
    }

    /**
     * Records the visit-later for every delivery that the given id resolves to.
     * <p>
     * An unknown id results in a non-fatal {@link WarningState#BAD_WAYPOINT_ID} warning.
     *
     * @param assignmentRecord The assignment being performed
     * @param deliveryId       The id that is resolved to the deliveries
     *
     * @return a ListenableFuture that resolves with null
     */
    @Override
    public ListenableFuture<Void> recordVisitLater(
            final AssignmentRecord assignmentRecord,
            final String deliveryId,
            final DeliveryVisitLater visitLater
                                                  ) {
        try {
            final Set<String> sourceIds = deliveryStore.getDeliveryIds(deliveryId);
            // As in recordAttempt, every resolved delivery shares one visit-later instance, and an
            // unknown id is reported before submission.
            final Map<String, DeliveryVisitLater> visits = Maps.toMap(sourceIds, d -> visitLaterFor(visitLater, d));
            return saveVisitsLater(assignmentRecord, Multimaps.forMap(visits));
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_WAYPOINT_ID,
                    ImmutableMap.of("markDeliveryToVisitLater()", deliveryId)
            ));

            return Futures.immediateFuture(null);
        }
    }

    private ListenableFuture<Void> saveVisitsLater(
            final AssignmentRecord assignmentRecord,
            final Multimap<String, DeliveryVisitLater> visitLaters
                                                  ) {
        final ListenableFuture<Void> submit =
                executor.submit(() -> saveVisitsLaterInTx(visitLaters, assignmentRecord));
        return futureFactory.runGuarded(submit, executor, false);
    }

    private Void saveVisitsLaterInTx(
            Multimap<String, DeliveryVisitLater> visitLaters,
            AssignmentRecord assignmentRecord)
            throws Exception {
        // Same behaviour as saveAttemptsInTx: the copy is taken when the task runs, and the
        // refresh comes after the transaction returns.
        runInTransaction(ImmutableMultimap.copyOf(visitLaters), visitsWithHours -> persistVisitsLater(assignmentRecord, visitsWithHours));
        stateSink.refreshRoutes();
        return null;
    }

    private void persistVisitsLater(AssignmentRecord assignmentRecord, Multimap<String, AttemptWithOperatingHours> map) {
        // Rebuilds the entries into a new multimap, keyed and valued as in the input, before
        // handing them to the writer.
        final Multimap<String, AttemptWithOperatingHours> attemptWithOperatingHoursMap =
                Stream.of(map.entries())
                        .collect(ListCollector.toImmutableMultimap(
                                DeliveryRouteManager::visitKeyOf,
                                DeliveryRouteManager::visitOf
                                                                  ));

        // Visit-laters are enqueued as delivery records. Attempts go through enqueueDeliveryMetas
        // and reattempts through enqueueDeliveryReplace.
        routeWriter.enqueueDeliveryRecords(assignmentRecord, attemptWithOperatingHoursMap);
    }

    private static String visitKeyOf(Map.Entry<String, AttemptWithOperatingHours> entry) {
        return entry.getKey();
    }

    private static AttemptWithOperatingHours visitOf(Map.Entry<String, AttemptWithOperatingHours> entry) {
        return entry.getValue();
    }

    /**
     * Records one visit-later per delivery. Each delivery in the map gets the
     * DeliveryVisitLater paired with its id in {@code deliveryVisitLaterMap}.
     * <p>
     * Unknown ids result in a non-fatal {@link WarningState#BAD_DELIVERY_ID} warning.
     *
     * @param assignmentRecord        the assignment to which the visit-laters should be added
     * @param deliveryVisitLaterMap a map of deliveryIds to DeliveryVisitLaters
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> recordVisitsLater(
            final AssignmentRecord assignmentRecord,
            final Map<String, DeliveryVisitLater> deliveryVisitLaterMap
                                                   ) {
        try {
            final Multimap<String, DeliveryVisitLater> visits = Multimaps.forMap(validateIds(deliveryVisitLaterMap));
            return saveVisitsLater(assignmentRecord, visits);
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_DELIVERY_ID,
                    ImmutableMap.of(
                            "markDeliveriesToVisitLaterForDeliveries()",
                            Joiner.on(",").join(deliveryVisitLaterMap.keySet())
                    )
            ));

            return Futures.immediateFuture(null);
        }
    }

    /**
     * Records the reattempt for every delivery that the given id resolves to.
     * <p>
     * An unknown id results in a non-fatal {@link WarningState#BAD_WAYPOINT_ID} warning.
     *
     * @param assignmentRecord      the assignment in which the reattempt will be performed
     * @param deliveryId    - the deliveryId
     * @param reattempt - the reattempt
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> recordReattempt(
            final AssignmentRecord assignmentRecord,
            final String deliveryId,
            final DeliveryReattempt reattempt
                                                 ) {
        try {
            final Set<String> sourceIds = deliveryStore.getDeliveryIds(deliveryId);
            // As in recordAttempt, every resolved delivery shares one reattempt instance.
            final Map<String, DeliveryReattempt> reattempts = Maps.toMap(sourceIds, d -> reattemptFor(reattempt, d));
            return saveReattempts(assignmentRecord, Multimaps.forMap(reattempts));
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_WAYPOINT_ID,
                    ImmutableMap.of("authorizeReattempt()", deliveryId)
            ));

            return Futures.immediateFuture(null);
        }
    }

    private ListenableFuture<Void> saveReattempts(
            final AssignmentRecord assignmentRecord,
            final Multimap<String, DeliveryReattempt> reattempts
                                                 ) {
        final ListenableFuture<Void> submit =
                executor.submit(() -> saveReattemptsInTx(reattempts, assignmentRecord));
        return futureFactory.runGuarded(submit, executor, false);
    }

    private Void saveReattemptsInTx(Multimap<String, DeliveryReattempt> reattempts, AssignmentRecord assignmentRecord) throws Exception {
        runInTransaction(ImmutableMultimap.copyOf(reattempts), reattemptsWithHours -> persistReattempts(assignmentRecord, reattemptsWithHours));
        stateSink.refreshRoutes();
        return null;
    }

    private void persistReattempts(final AssignmentRecord assignmentRecord, final Multimap<String, AttemptWithOperatingHours> withOperatingHours) {
        final Multimap<String, AttemptWithOperatingHours> attemptWithOperatingHoursMap =
                Stream.of(withOperatingHours.entries())
                        .collect(ListCollector.toImmutableMultimap(
                                DeliveryRouteManager::reattemptKeyOf,
                                DeliveryRouteManager::reattemptOf
                                                                  ));

        // Reattempts are the only entries handed to enqueueDeliveryReplace.
        routeWriter.enqueueDeliveryReplace(assignmentRecord, attemptWithOperatingHoursMap);
    }

    private static String reattemptKeyOf(Map.Entry<String, AttemptWithOperatingHours> entry) {
        return entry.getKey();
    }

    private static AttemptWithOperatingHours reattemptOf(Map.Entry<String, AttemptWithOperatingHours> entry) {
        return entry.getValue();
    }

    /**
     * Records one reattempt per delivery. Each delivery in the map gets the
     * DeliveryReattempt paired with its id in {@code deliveryAuthorizeReattemptMap}.
     * <p>
     * Unknown ids result in a non-fatal {@link WarningState#BAD_DELIVERY_ID} warning.
     *
     * @param assignmentRecord            the assignment to which the reattempts should be added
     * @param deliveryAuthorizeReattemptMap a map of deliveryIds to DeliveryReattempts
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> recordReattempts(
            final AssignmentRecord assignmentRecord,
            final Map<String, DeliveryReattempt> deliveryAuthorizeReattemptMap
                                                  ) {
        try {
            final Multimap<String, DeliveryReattempt> reattempts =
                    Multimaps.forMap(validateIds(deliveryAuthorizeReattemptMap));
            return saveReattempts(assignmentRecord, reattempts);
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_DELIVERY_ID,
                    ImmutableMap.of(
                            "authorizeReattemptsForDeliveries()",
                            Joiner.on(",").join(deliveryAuthorizeReattemptMap.keySet())
                    )
            ));

            return Futures.immediateFuture(null);
        }
    }

    /**
     * Undoes the latest attempt of every delivery that the given id resolves to.
     * <p>
     * An unknown id results in a non-fatal {@link WarningState#BAD_WAYPOINT_ID} warning.
     *
     * @param assignmentRecord The assignment being performed
     * @param deliveryId       The id that is resolved to the deliveries
     *
     * @return a ListenableFuture that resolves with null
     */
    @Override
    public ListenableFuture<Void> cancelReattempt(final AssignmentRecord assignmentRecord, final String deliveryId) {
        try {
            // Resolves the id to its source deliveries and undoes the latest attempt of each. An
            // unknown id raises on the calling thread, before anything is submitted.
            return markAllDeliveredInternal(assignmentRecord, deliveryStore.getDeliveryIds(deliveryId));
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_WAYPOINT_ID,
                    ImmutableMap.of("undoDeliveryAttempt()", deliveryId)
            ));

            return Futures.immediateFuture(null);
        }
    }

    /**
     * Undoes the latest attempt of each of the given deliveries.
     * <p>
     * Unknown ids result in a non-fatal {@link WarningState#BAD_DELIVERY_ID} warning.
     *
     * @param assignmentRecord         the assignment for which the attempts should be undone
     * @param deliveryIds a set of deliveryIds whose attempts should be undone.
     *
     * @return a ListenableFuture
     */
    @Override
    public ListenableFuture<Void> markAllDelivered(
            final AssignmentRecord assignmentRecord,
            final Set<String> deliveryIds
                                                  ) {
        try {
            // Unknown ids raise synchronously from markAllDeliveredInternal, so this catch runs
            // before any task exists.
            return markAllDeliveredInternal(assignmentRecord, deliveryIds);
        } catch (MessageException e) {
            warningSink.notifyWarning(new FoxtrotRoutingWarning(
                    WarningState.BAD_DELIVERY_ID,
                    ImmutableMap.of("undoDeliveryAttemptForDeliveries()", Joiner.on(",").join(deliveryIds))
            ));

            return Futures.immediateFuture(null);
        }
    }

    /**
     * Starts the route with the given id on the executor. The route update is only enqueued,
     * and the route state only refreshed, when the store reports a change.
     * <p>
     * An unknown route id results in a non-fatal {@link WarningState#BAD_ROUTE_ID} warning.
     *
     * @param deliveryId The id of the route.
     *
     * @return a ListenableFuture that resolves with null
     */
    @Override
    public ListenableFuture<Void> cancelVisitLater(final AssignmentRecord assignmentRecord, final String deliveryId) {
        // Runs startRoute2, which marks the route started. A MessageException from it becomes a
        // BAD_ROUTE_ID warning.
        final ListenableFuture<Void> future =
                executor.submit(() -> startRoute2(deliveryId, assignmentRecord));

        final ListenableFuture<Void> safeFuture = executor.catching(
                future,
                MessageException.class,
                e -> startRouteFailed(deliveryId, e)
                                                          );

        return futureFactory.runGuarded(safeFuture, executor, false);
    }

    private Void startRoute2(final String id, final AssignmentRecord assignmentRecord)
            throws Exception {
        // Unlike finishRoute2 and deleteRoute2, no refresh follows here. startRouteInTx refreshes
        // by itself, and only when the route changed.
        routeStore.runInTransaction(transaction -> { startRouteInTx(id, assignmentRecord, transaction); });
        return null;
    }

    private void startRouteInTx(final String routeId, final AssignmentRecord assignmentRecord, DatabaseDefinition transaction) {
        // A false return means nothing changed, so neither the update is enqueued nor the state
        // refreshed.
        if (!deliveryStore.hasRoute(routeId)) {
            return;
        }
        routeWriter.enqueueRouteUpdate(assignmentRecord, routeId, Clocks.now());
        stateSink.refreshRoutes();
    }

    private Void startRouteFailed(final String routeId, final MessageException __) {
        warningSink.notifyWarning(new FoxtrotRoutingWarning(
                WarningState.BAD_ROUTE_ID,
                ImmutableMap.of("startRoute()", routeId)
        ));

        return null;
    }

    private ListenableFuture<Void> markAllDeliveredInternal(
            final AssignmentRecord assignmentRecord,
            final Set<String> sourceDeliveryIds
                                                           ) {
        // Called only for its exception, and the result is discarded. An unknown id throws on the
        // calling thread, where the public methods catch it before any task is submitted.
        deliveryStore.getDeliveries(sourceDeliveryIds);
        final ListenableFuture<Void> deliveryListenableFuture =
                executor.submit(() -> markAllDeliveredTx(sourceDeliveryIds, assignmentRecord));

        // An IllegalArgumentException from the undo check goes to handleError, and the future
        // resolves with null instead of failing.
        final ListenableFuture<Void> safeFuture = executor.catching(
                deliveryListenableFuture,
                IllegalArgumentException.class,
                e -> ignoreIllegalArgument(e)
                                                          );

        return futureFactory.runGuarded(safeFuture, executor, false);
    }

    private Void markAllDeliveredTx(Set<String> sourceDeliveryIds, AssignmentRecord assignmentRecord)
            throws Exception {
        // Every delivery is checked, in a separate transaction, before the write transaction
        // opens. If any delivery lacks an attempt, none of them is undone.
        checkDeliveriesUndoable(sourceDeliveryIds);
        routeStore.runInTransaction(transaction -> { markAllDeliveredInTx(sourceDeliveryIds, assignmentRecord, transaction); });
        stateSink.refreshRoutes();
        return null;
    }

    private void markAllDeliveredInTx(Set<String> sourceDeliveryIds, AssignmentRecord assignmentRecord, DatabaseDefinition transaction) {
        // Removes one attempt per id, then enqueues a single batch entry covering all of the ids.
        Stream.of(sourceDeliveryIds).forEach(deliveryStore::getDelivery);
        routeWriter.enqueueRouteBatch(assignmentRecord, sourceDeliveryIds);
    }

    private Void ignoreIllegalArgument(final IllegalArgumentException e) {
        futureFactory.handleError(e, false);
        return null;
    }

    /**
     * The time and location are read once, before the transaction, so every attempt in one call
     * shares the same timestamp and reading.
     */
    private <I extends AbstractDeliveryAttempt> void runInTransaction(
            Multimap<String, I> deliveryToAttempts,
            Consumer<Multimap<String, AttemptWithOperatingHours>> consumer
                                                                     ) {
        final DateTime now = Clocks.now();
        final Optional<LocationReading> location = locationProvider.find();

        routeStore.runInTransaction(transaction -> { applyInTransaction(
                deliveryToAttempts,
                now,
                location,
                consumer,
                transaction
                                                                     ); });
    }

    /**
     * The multimap is converted and handed to the consumer within the same transaction callback.
     */
    private void applyInTransaction(
            Multimap<String, ? extends AbstractDeliveryAttempt> deliveryToAttempts,
            DateTime now,
            Optional<LocationReading> location,
            Consumer<Multimap<String, AttemptWithOperatingHours>> consumer,
            DatabaseDefinition transaction
                                   ) {
        Multimap<String, AttemptWithOperatingHours> attemptWithOperatingHoursMap =
                buildAttemptsWithHours(deliveryToAttempts, now, location);
        consumer.accept(attemptWithOperatingHoursMap);
    }

    private void checkDeliveriesUndoable(Set<String> deliveryIds) {
        Consumer<FlowDelivery> deliveryConsumer = DeliveryRouteManager::checkHasAttempt;
        this.forEachDelivery(deliveryIds, deliveryConsumer);
    }

    private static void checkHasAttempt(FlowDelivery d) {
        final String deliveryId = d.getId();
        // Throws IllegalArgumentException when the latest attempt is null. The message names the
        // delivery id.
        Preconditions.checkArgument(
                Optional.ofNullable(d.getLatestAttempt()).isPresent(),
                "Delivery %s must have an attempt to be undone.",
                deliveryId
                                   );
    }

    private void forEachDelivery(Set<String> deliveryIds, final Consumer<FlowDelivery> deliveryConsumer) {
        routeStore.runInTransaction(transaction -> { forEachDeliveryInTx(deliveryIds, deliveryConsumer, transaction); });
    }

    private void forEachDeliveryInTx(final Set<String> deliveryIds, final Consumer<FlowDelivery> deliveryConsumer, DatabaseDefinition transaction) {
        // Only deliveries returned by the lookup are visited.
        Collection<FlowDelivery> deliveries = deliveryStore.getDeliveries(deliveryIds).values();
        Stream.of(deliveries).forEach(deliveryConsumer::accept);
    }


    private <T extends AbstractDeliveryAttempt> Multimap<String, AttemptWithOperatingHours> buildAttemptsWithHours(
            final Multimap<String, T> sourceDeliveryToAttempt,
            final DateTime assignmentTime,
            final Optional<LocationReading> location
                                                                                                                  ) {
        // Runs its own runInTransaction, which is nested inside runInTransaction when reached
        // from applyInTransaction.
        return routeStore.runInTransaction(transaction -> { return buildAttemptsWithHoursInTx(sourceDeliveryToAttempt, assignmentTime, location, transaction); });
    }

    private Multimap<String, AttemptWithOperatingHours> buildAttemptsWithHoursInTx(
            Multimap sourceDeliveryToAttempt, DateTime assignmentTime,
            Optional<LocationReading> location, DatabaseDefinition transaction) {
        return deliveryStore.attachOperatingHours(
                sourceDeliveryToAttempt,
                assignmentTime,
                location.map(LocationReading::getLocation)
                                                                                                      );
    }


    /**
     * The id argument is unused; the same reattempt is returned for every key.
     */
    private static DeliveryReattempt reattemptFor(final DeliveryReattempt sourceReattempt, final String __) {
        return sourceReattempt;
    }

    /**
     * The id argument is unused; the same visit-later is returned for every key.
     */
    private static DeliveryVisitLater visitLaterFor(final DeliveryVisitLater sourceVisitLater, final String __) {
        return sourceVisitLater;
    }
}
