/*
 * Declares the write side of delivery tracking, one operation per action. Every method takes the
 * driver's AssignmentRecord and returns a ListenableFuture<Void> that completes once the action is
 * handled. Single-delivery methods take a delivery id. The plural ones take a map keyed by
 * delivery id, so one call covers many deliveries.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryReattempt;
import io.foxtrot.common.core.models.route.DeliveryVisitLater;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Records the driver's route and delivery actions and queues them for the server.
 */
public interface DeliveryStatusReporter {

    ListenableFuture<Void> markDelivered(AssignmentRecord assignmentRecord, String deliveryId);

    ListenableFuture<Void> cancelAttempt(AssignmentRecord assignmentRecord, String deliveryId);

    /**
     * Records one attempt for one delivery. recordAttempts does the same for many deliveries, one
     * attempt each.
     */
    ListenableFuture<Void> recordAttempt(AssignmentRecord assignmentRecord, String deliveryId, DeliveryAttempt attempt);

    ListenableFuture<Void> recordAttempts(AssignmentRecord assignmentRecord, Map<String, DeliveryAttempt> deliveryAttemptMap);

    /**
     * Unlike recordAttempts, each key here maps to a collection, so one delivery can receive
     * several attempts in a single call.
     */
    ListenableFuture<Void> recordBatchAttempts(AssignmentRecord assignmentRecord, Map<String, Collection<DeliveryAttempt>> attempts);

    ListenableFuture<Void> recordVisitLater(AssignmentRecord assignmentRecord, String deliveryId, DeliveryVisitLater visitLater);

    ListenableFuture<Void> recordVisitsLater(AssignmentRecord assignmentRecord, Map<String, DeliveryVisitLater> deliveryVisitLaterMap);

    ListenableFuture<Void> recordReattempt(AssignmentRecord assignmentRecord, String deliveryId, DeliveryReattempt reattempt);

    ListenableFuture<Void> recordReattempts(AssignmentRecord assignmentRecord, Map<String, DeliveryReattempt> deliveryAuthorizeReattemptMap);

    ListenableFuture<Void> cancelReattempt(AssignmentRecord assignmentRecord, String deliveryId);

    /**
     * The set form of markDelivered. Because ids come as a Set, a delivery id can appear only once
     * per call.
     */
    ListenableFuture<Void> markAllDelivered(AssignmentRecord assignmentRecord, Set<String> deliveryIds);

    /**
     * Each cancel method takes only the delivery id, not the record it undoes.
     */
    ListenableFuture<Void> cancelVisitLater(AssignmentRecord assignmentRecord, String deliveryId);
}
