package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.RouteWithOperatingHours;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.Receipt;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Performs a computeDurations with the provided delivery attempts against the API, and then stores the
 * created foxIds in the local database for tracking.
 */
public class AddDeliveryAttemptsHandler implements OperationHandler {
    private final DatabaseExecutor database;
    private final FlowRouteStore deliveryStore;
    private final RouteRepository deliveryApi;
    private final ScheduledExecutor executor;

    private AddDeliveryAttemptsHandler(
            DatabaseExecutor database,
            FlowRouteStore deliveryStore,
            RouteRepository deliveryApi,
            ScheduledExecutor executor
    ) {
        this.database = database;
        this.deliveryStore = deliveryStore;
        this.deliveryApi = deliveryApi;
        this.executor = executor;
    }

    public static AddDeliveryAttemptsHandler create(
            DatabaseExecutor database,
            FlowRouteStore store,
            RouteRepository api,
            ScheduledExecutor executor
    ) {
        return new AddDeliveryAttemptsHandler(database, store, api, executor);
    }

    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        return handleAsync(operation);
    }

    ListenableFuture<Void> handleAsync(Operation operation) {
        // Decoding and the precondition checks run inside the submitted task, so handle itself
        // does no parsing before it returns a future.
        return executor.submitNested(() -> addDeliveryAttempts(operation));
    }

    private ListenableFuture addDeliveryAttempts(Operation operation) throws Exception {
        // Only ADD_DELIVERY_ATTEMPTS operations at version 1 are accepted. Anything else throws
        // IllegalArgumentException before the auth token or parameters are decoded.
        Preconditions.checkArgument(
                operation.getOperation().equals(RouteOperation.ADD_DELIVERY_ATTEMPTS.getValue()),
                "Must be ADD_DELIVERY_ATTEMPTS operation"
        );
        Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");
        return addAttempts(ModelGson.parseCoordinates(operation.getAuthToken()), ModelGson.parseReceipt(operation.getParameters()));
    }


    /**
     * Keys that carry no foxId of their own are filled in from the local store. Each value is
     * wrapped with RouteWithOperatingHours::of before it is sent, and the API's reply is written
     * back as key-to-foxId updates.
     */
    private ListenableFuture<Void> addAttempts(AssignmentRecord assignment, Receipt receipt) {
        // Step 1: Load the locally stored foxIds for the TimestampedKeys in the receipt.
        Map<String, Long> oldFoxIds = loadFoxIds(database, deliveryStore, receipt.getAttempts().keySet());

        // Step 2: Resolve the TimestampedKeys we received in the receipt to a Multimap keyed by foxId
        // that can be passed to the API.
        Multimap works =
                Multimaps2.mapValues(
                        resolveFoxIds(receipt.getAttempts(), oldFoxIds),
                        RouteWithOperatingHours::of
                );

        // If this provisioned no deliveries, don't bother calling the API.
        if (works.isEmpty()) {
            return Futures.immediateFuture(null);
        }

        // Step 3: Call computeDurations.
        final ListenableFuture durations =
                deliveryApi.computeDurations(assignment.getAssignment(), works);

        // Step 4: Save the result returned by computeDurations().
        return executor.transform(durations, (Function<Map, Void>) this::saveFoxIdsTask);
    }

    /**
     * Adapter so saveFoxIds fits the Function<Map, Void> passed to transform. The raw Map from
     * computeDurations is taken to be key strings to foxIds.
     */
    private Void saveFoxIdsTask(Map foxIds) {
        saveFoxIds(foxIds);
        return null;
    }

    /**
     * Resolves the foxId of each entry's TimestampedKey, from the key itself or else from the locally
     * loaded foxIds, and keys the values by it. Entries that resolve to no foxId are dropped.
     *
     * @param withMissingIds values keyed by TimestampedKeys that may lack a foxId
     * @param oldFoxIds foxIds loaded from the local store, by key
     * @return the values keyed by foxId
     */
    static <T> Multimap<Long, T> resolveFoxIds(
            Multimap<TimestampedKey, T> withMissingIds,
            Map<String, Long> oldFoxIds
    ) {
        return Stream.of(withMissingIds.entries())
                .flatMap(e -> resolveEntries(oldFoxIds, e))
                .collect(ListCollector.toImmutableMultimap(IndexedStreams.Pair2::getFirst, IndexedStreams.Pair2::getSecond));
    }

    /**
     * Yields at most one pair per entry. Example: a key "a" whose own getFoxId() is empty,
     * with oldFoxIds {"a": 42}, gives (42, value). If there is no stored id either, the entry
     * yields nothing.
     */
    private static <T> Stream<IndexedStreams.Pair2<Long, T>> resolveEntries(Map<String, Long> oldFoxIds, Map.Entry<TimestampedKey, T> e) {
        final TimestampedKey oldKey = e.getKey();
        return IndexedStreams.optionalToStream(
                OptionalUtils.orElseOptional(oldKey.getFoxId(), Optional.ofNullable(oldFoxIds.get(oldKey.getKey())))
                        .map(newId -> pairWithId(e, newId))
        );
    }

    /**
     * The foxId goes first because resolveFoxIds uses getFirst as the multimap key.
     */
    private static <T> IndexedStreams.Pair2<Long, T> pairWithId(Map.Entry<TimestampedKey, T> e, Long newId) {
        return IndexedStreams.Pair2.of(newId, e.getValue());
    }

    /**
     * Fox ids are stripped so the lookup is by plain key, and keys that differ only in
     * fox id collapse into one. If the lookup throws MessageException the result is empty, and
     * entries then resolve only from their own key.
     */
    static Map<String, Long> loadFoxIds(DatabaseExecutor database,
                                        FlowRouteStore store,
                                        Set<TimestampedKey> keys) {
        try {
            Set<String> ids = Stream.of(keys)
                    .map(TimestampedKey::getKey)
                    .collect(ListCollector.toImmutableSet());
            return database.runInTransaction(d -> {
                return loadFoxIdMap(store, ids, d);
            });
        } catch (MessageException ignore) {
            return Collections.emptyMap();
        }
    }

    // Only deliveries that already have a foxId are kept.
    private static ImmutableMap loadFoxIdMap(FlowRouteStore store, Set<String> set, DatabaseDefinition definition) {
        return (ImmutableMap) Stream.of(store.getDeliveries(set))
                .filter(AddDeliveryAttemptsHandler::hasFoxId)
                .collect(ListCollector.toImmutableMap(Map.Entry::getKey, AddDeliveryAttemptsHandler::getFoxId2));
    }

    private static boolean hasFoxId(Map.Entry it) {
        return ((FlowDelivery) it.getValue()).getFoxId() != null;
    }

    private static Long getFoxId2(Map.Entry it) {
        return ((FlowDelivery) it.getValue()).getFoxId();
    }

    /**
     * The API's reply is applied through updateSequences inside runInTransaction, only after
     * computeDurations has completed.
     */
    private void saveFoxIds(Map<String, Long> foxIds) {
        database.runInTransaction(d -> { saveFoxIdsIn(foxIds, d); });
    }

    private void saveFoxIdsIn(Map<String, Long> foxIds, DatabaseDefinition definition) {
        this.deliveryStore.updateSequences(foxIds);
    }
}
