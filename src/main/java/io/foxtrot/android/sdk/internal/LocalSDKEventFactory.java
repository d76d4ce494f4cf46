/*
 * Turns SDK API calls and listener callbacks into SDKEvent records. Each method puts its arguments
 * into a small ImmutableMap and serializes it with GsonUtils.mapToJsonString; argument-free
 * methods use an empty string instead. The result goes to LocalSDKEvent.create along with the
 * event type, the current Clocks.nowMillis() time, the fixed value 1, the literal "0.11.12" and
 * the next value from the shared SequenceSource. Every call draws exactly one sequence value, so
 * the order in which events are created fixes their sequence order.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.auth.controllers.LoginError;
import io.foxtrot.android.sdk.events.LocalSDKEvent;
import io.foxtrot.android.sdk.events.SDKEvent;
import io.foxtrot.android.sdk.events.SDKEventType;
import io.foxtrot.android.sdk.state.ErrorState;
import io.foxtrot.android.sdk.state.ErrorStateListener;
import io.foxtrot.android.sdk.state.FoxtrotRoutingWarning;
import io.foxtrot.android.sdk.state.RouteChangeInfo;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryReattempt;
import io.foxtrot.common.core.models.route.DeliveryVisitLater;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class LocalSDKEventFactory implements SDKEventFactory {
  /**
   * Arguments are evaluated left to right, so next() is called after the payload is built and
   * after the timestamp is read. A call that throws while building its payload therefore consumes
   * no sequence value.
   */
  private final SequenceSource sessionInfo;

  private LocalSDKEventFactory(SequenceSource sessionInfo) {
    this.sessionInfo = sessionInfo;
  }

  /**
   * This is the only way to get an instance, since the constructor is private. The given
   * SequenceSource is held by reference, not copied.
   */
  public static LocalSDKEventFactory create(SequenceSource sessionInfo) {
    return new LocalSDKEventFactory(sessionInfo);
  }

  /**
   * There are no arguments to record, so the payload is the empty string rather than a serialized
   * empty map.
   */
  @Override
  public SDKEvent createIsLoggedInEvent() {
    return LocalSDKEvent.create(
        SDKEventType.IS_LOGGED_IN,
        "",
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * ImmutableMap.of rejects null keys and values. A null driver throws NullPointerException here,
   * before any timestamp or sequence value is taken.
   */
  @Override
  public SDKEvent createLoginDcKeyEvent(Driver driver) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("driver", driver)
    );
    return LocalSDKEvent.create(
        SDKEventType.LOGIN_DC_KEY,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The payload holds only the driver; the dcKey argument is not serialized.
   */
  @Override
  public SDKEvent createLoginDriverWithTokenEvent(Driver driver, String dcKey) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("driver", driver)
    );
    return LocalSDKEvent.create(
        SDKEventType.LOGIN_DRIVER_WITH_TOKEN,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This uses the same payload shape as the login events: a one-entry map under "driver". Only the
   * event type tells them apart.
   */
  @Override
  public SDKEvent createResumeSessionEvent(Driver driver) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("driver", driver)
    );
    return LocalSDKEvent.create(
        SDKEventType.RESUME_SESSION,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * There is no payload; the event type alone records the logout.
   */
  @Override
  public SDKEvent createLogoutEvent() {
    return LocalSDKEvent.create(
        SDKEventType.LOGOUT,
        "",
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The payload is System.identityHashCode of the callback, not the object itself. A register and
   * a later unregister of the same instance carry the same number, which lets the two be paired,
   * but distinct objects can share an identity hash. A null callback gives 0 rather than an
   * exception.
   */
  @Override
  public SDKEvent createRegisterLoginCallbackEvent(LoginCallback loginCallback) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("callback_hashcode", System.identityHashCode(loginCallback))
    );
    return LocalSDKEvent.create(
        SDKEventType.REGISTER_LOGIN_CALLBACK,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This uses the same "callback_hashcode" key as the register event, so the two payloads compare
   * directly.
   */
  @Override
  public SDKEvent createUnregisterLoginCallbackEvent(LoginCallback loginCallback) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("callback_hashcode", System.identityHashCode(loginCallback))
    );
    return LocalSDKEvent.create(
        SDKEventType.UNREGISTER_LOGIN_CALLBACK,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The payload is empty; only the type, timestamp and sequence value identify this call.
   */
  @Override
  public SDKEvent createGetImportedRouteNamesEvent() {
    return LocalSDKEvent.create(
        SDKEventType.GET_IMPORTED_ROUTE_NAMES,
        "",
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The whole Route is serialized under "route", so the payload grows with the route. A null route
   * throws NullPointerException from ImmutableMap.of.
   */
  @Override
  public SDKEvent createAddRouteEvent(Route route) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("route", route)
    );
    return LocalSDKEvent.create(
        SDKEventType.ADD_ROUTE,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * Example: createStartRouteEvent("r1") builds the one-entry map routeId=r1, serializes it, then
   * stamps the time and takes the next sequence value.
   */
  @Override
  public SDKEvent createStartRouteEvent(String routeId) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("routeId", routeId)
    );
    return LocalSDKEvent.create(
        SDKEventType.START_ROUTE,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * Start, finish and delete all use the same "routeId" key, so these three events differ only by
   * type.
   */
  @Override
  public SDKEvent createFinishRouteEvent(String routeId) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("routeId", routeId)
    );
    return LocalSDKEvent.create(
        SDKEventType.FINISH_ROUTE,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  @Override
  public SDKEvent createDeleteRouteEvent(String routeId) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("routeId", routeId)
    );
    return LocalSDKEvent.create(
        SDKEventType.DELETE_ROUTE,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This is a two-entry map; both the waypoint id and the attempt must be non-null or
   * ImmutableMap.of throws. ImmutableMap keeps insertion order, so waypointId comes before
   * deliveryAttempt when GsonUtils walks the map.
   */
  @Override
  public SDKEvent createAddDeliveryAttemptWaypointEvent(
      String waypointId,
      DeliveryAttempt deliveryAttempt
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "waypointId", waypointId,
            "deliveryAttempt", deliveryAttempt
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.ADD_DELIVERY_ATTEMPT_WAYPOINT,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This has the same shape as the waypoint variant but is keyed "deliveryId", so the target kind
   * is visible both in the key and in the event type.
   */
  @Override
  public SDKEvent createAddDeliveryAttemptForDeliveryEvent(
      String deliveryId,
      DeliveryAttempt deliveryAttempt
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "deliveryId", deliveryId,
            "deliveryAttempt", deliveryAttempt
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.ADD_DELIVERY_ATTEMPT_FOR_DELIVERY,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The caller's map is nested as a single value under "attemptMap". An empty map is accepted;
   * only a null map is rejected by ImmutableMap.of.
   */
  @Override
  public SDKEvent createAddDeliveryAttemptsForDeliveriesEvent(
      Map<String, DeliveryAttempt> attemptMap)
  {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("attemptMap", attemptMap)
    );
    return LocalSDKEvent.create(
        SDKEventType.ADD_DELIVERY_ATTEMPTS_FOR_DELIVERIES,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This shares the "attemptMap" key with createAddDeliveryAttemptsForDeliveriesEvent, but each
   * value is a collection of attempts. Only the event type separates the two payload shapes.
   */
  @Override
  public SDKEvent createAddDeliveryAttemptsEvent(
      Map<String, Collection<DeliveryAttempt>> attemptMap)
  {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("attemptMap", attemptMap)
    );
    return LocalSDKEvent.create(
        SDKEventType.ADD_DELIVERY_ATTEMPTS,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The waypoint id is paired with the reattempt under "deliveryReattempt". A null for either
   * throws before the event is stamped.
   */
  @Override
  public SDKEvent createAuthorizeReattemptWaypointEvent(
      String waypointId,
      DeliveryReattempt deliveryReattempt
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "waypointId", waypointId,
            "deliveryReattempt", deliveryReattempt
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.AUTHORIZE_REATTEMPT_WAYPOINT,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This is the delivery-keyed counterpart of the waypoint reattempt event above, with the same
   * value key.
   */
  @Override
  public SDKEvent createAuthorizeDeliveryReattemptEvent(
      String deliveryId,
      DeliveryReattempt deliveryReattempt
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "deliveryId", deliveryId,
            "deliveryReattempt", deliveryReattempt
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.AUTHORIZE_DELIVERY_REATTEMPT_FOR_DELIVERY,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  @Override
  public SDKEvent createAuthorizeDeliveryReattemptsEvent(
    Map<String, DeliveryReattempt> reattemptMap)
  {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("reattemptMap", reattemptMap)
    );
    return LocalSDKEvent.create(
        SDKEventType.AUTHORIZE_DELIVERY_REATTEMPTS_FOR_DELIVERIES,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The visit-later waypoint, single-delivery and map variants follow the attempt pattern. The
   * value goes under "deliveryVisitLater", or under "visitLaterMap" for the map form.
   */
  @Override
  public SDKEvent createMarkVisitLaterWaypointEvent(
      String waypointId,
      DeliveryVisitLater deliveryVisitLater
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "waypointId", waypointId,
            "deliveryVisitLater", deliveryVisitLater
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.MARK_DELIVERY_TO_VISIT_LATER_WAYPOINT,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  @Override
  public SDKEvent createMarkVisitLaterForDeliveryEvent(
      String deliveryId,
      DeliveryVisitLater deliveryVisitLater
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "deliveryId", deliveryId,
            "deliveryVisitLater", deliveryVisitLater
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.MARK_DELIVERY_TO_VISIT_LATER_FOR_DELIVERY,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  @Override
  public SDKEvent createMarkVisitLaterForDeliveriesEvent(
      Map<String, DeliveryVisitLater> visitLaterMap
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("visitLaterMap", visitLaterMap)
    );
    return LocalSDKEvent.create(
        SDKEventType.MARK_DELIVERIES_TO_VISIT_LATER_FOR_DELIVERIES,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * Undo events carry only identifiers, not the attempt being undone.
   */
  @Override
  public SDKEvent createUndoDeliveryAttemptWaypointEvent(String waypointId) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("waypointId", waypointId)
    );
    return LocalSDKEvent.create(
        SDKEventType.UNDO_DELIVERY_ATTEMPT_WAYPOINT,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  @Override
  public SDKEvent createUndoDeliveryAttemptForDeliveryEvent(String deliveryId) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("deliveryId", deliveryId)
    );
    return LocalSDKEvent.create(
        SDKEventType.UNDO_DELIVERY_ATTEMPT_FOR_DELIVERY,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The id set is nested under "deliveryIds". An empty set still produces an event, just with no
   * ids.
   */
  @Override
  public SDKEvent createUndoDeliveryAttemptsForDeliveriesEvent(
    Set<String> deliveryIds
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("deliveryIds", deliveryIds)
    );
    return LocalSDKEvent.create(
        SDKEventType.UNDO_DELIVERY_ATTEMPTS_FOR_DELIVERIES,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * Listener events put the identity hash under "listener_hashcode", as the login-callback events
   * do. A null listener gives hash 0 rather than an exception.
   */
  @Override
  public SDKEvent createRegisterRouteStateListenerEvent(RouteStateListener routeStateListener) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("listener_hashcode", System.identityHashCode(routeStateListener))
    );
    return LocalSDKEvent.create(
        SDKEventType.REGISTER_ROUTE_STATE_LISTENER,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This pairs with the register event through the identical identity hash of the same listener
   * instance.
   */
  @Override
  public SDKEvent createUnregisterRouteStateListenerEvent(RouteStateListener routeStateListener) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("listener_hashcode", System.identityHashCode(routeStateListener))
    );
    return LocalSDKEvent.create(
        SDKEventType.UNREGISTER_ROUTE_STATE_LISTENER,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * Route and error listener events share the "listener_hashcode" key, so only the event type
   * tells them apart.
   */
  @Override
  public SDKEvent createRegisterErrorStateListenerEvent(ErrorStateListener errorStateListener) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("listener_hashcode", System.identityHashCode(errorStateListener))
    );
    return LocalSDKEvent.create(
        SDKEventType.REGISTER_ERROR_STATE_LISTENER,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  @Override
  public SDKEvent createUnregisterErrorStateListenerEvent(ErrorStateListener errorStateListener) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("listener_hashcode", System.identityHashCode(errorStateListener))
    );
    return LocalSDKEvent.create(
        SDKEventType.UNREGISTER_ERROR_STATE_LISTENER,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * There are no arguments, so the payload is empty.
   */
  @Override
  public SDKEvent createRefreshAssignedRoutesEvent() {
    return LocalSDKEvent.create(
        SDKEventType.REFRESH_ASSIGNED_ROUTES,
        "",
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * This uses the same "driver" payload shape as the login and resume events.
   */
  @Override
  public SDKEvent createLoginCallbackOnSuccessEvent(Driver driver) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("driver", driver)
    );
    return LocalSDKEvent.create(
        SDKEventType.LOGIN_CALLBACK_ON_SUCCESS,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The LoginError argument is not serialized. The payload stays empty, and only the event type
   * marks this case.
   */
  @Override
  public SDKEvent createLoginCallbackOnErrorEvent(LoginError error) {
    return LocalSDKEvent.create(
        SDKEventType.LOGIN_CALLBACK_ON_ERROR,
        "",
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The EnumSet is serialized under "errors". An empty set is accepted and still produces an
   * event.
   */
  @Override
  public SDKEvent createErrorStateListenerOnErrorsEvent(EnumSet<ErrorState> errors) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("errors", errors)
    );
    return LocalSDKEvent.create(
        SDKEventType.ERROR_STATE_LISTENER_ON_ERRORS,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * A single warning goes under "warning"; a null warning throws from ImmutableMap.of.
   */
  @Override
  public SDKEvent createErrorStateWarningEvent(FoxtrotRoutingWarning warning) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of("warning", warning)
    );
    return LocalSDKEvent.create(
        SDKEventType.ERROR_STATE_LISTENER_ON_WARNING,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * Each change event carries a full serialized copy of the optimized route next to its change
   * flags, so payload size follows route size.
   */
  @Override
  public SDKEvent createRouteChangedEvent(
      OptimizedRoute route,
      EnumSet<RouteChangeInfo> routeChangeInfo
  ) {
    String payloadJson = GsonUtils.mapToJsonString(
        ImmutableMap.of(
            "route", route,
            "routeChangeInfo", routeChangeInfo
        )
    );
    return LocalSDKEvent.create(
        SDKEventType.ROUTE_STATE_LISTENER_ON_ROUTE_CHANGED,
        payloadJson,
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }

  /**
   * The payload is empty, like the other argument-free events.
   */
  @Override
  public SDKEvent createAllRoutesFinishedEvent() {
    return LocalSDKEvent.create(
        SDKEventType.ROUTE_STATE_LISTENER_ON_ALL_ROUTES_FINISHED,
        "",
        Clocks.nowMillis(),
        1,
        "0.11.12",
        sessionInfo.next()
    );
  }
}
