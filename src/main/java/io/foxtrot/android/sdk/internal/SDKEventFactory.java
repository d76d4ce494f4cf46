/*
 * A contract for turning SDK API calls and listener callbacks into SDKEvent records, with one
 * method per event type. LocalSDKEventFactory implements it and stamps each event with a time and
 * a sequence value.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.auth.controllers.LoginError;
import io.foxtrot.android.sdk.events.SDKEvent;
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

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public interface SDKEventFactory {
  /**
   * Attempts, reattempts and visit-later marks each come in waypoint, single-id and map-based
   * variants. The map forms record a whole batch in one event instead of one event per entry.
   */
  SDKEvent createAddDeliveryAttemptWaypointEvent(
      String waypointId, DeliveryAttempt deliveryAttempt
  );

  SDKEvent createAddDeliveryAttemptForDeliveryEvent(
      String deliveryId, DeliveryAttempt deliveryAttempt
  );

  SDKEvent createAddDeliveryAttemptsForDeliveriesEvent(
    Map<String, DeliveryAttempt> deliveryIdToDeliveryAttemptMap
  );

  /**
   * Unlike createAddDeliveryAttemptsForDeliveriesEvent, each key maps to a collection, so several
   * attempts per key fit into one event.
   */
  SDKEvent createAddDeliveryAttemptsEvent(
      Map<String, Collection<DeliveryAttempt>> deliveryIdToDeliveryAttemptsMap
  );

  SDKEvent createAddRouteEvent(Route route);

  SDKEvent createAllRoutesFinishedEvent();

  SDKEvent createAuthorizeDeliveryReattemptEvent(
      String deliveryId, DeliveryReattempt deliveryReattempt
  );

  SDKEvent createAuthorizeDeliveryReattemptsEvent (
      Map<String, DeliveryReattempt> deliveryIdToDeliveryReattemptMap
  );

  SDKEvent createAuthorizeReattemptWaypointEvent(
      String waypointId, DeliveryReattempt deliveryReattempt
  );

  SDKEvent createDeleteRouteEvent(String routeId);

  /**
   * This takes an EnumSet, so each ErrorState appears at most once per event.
   */
  SDKEvent createErrorStateListenerOnErrorsEvent(EnumSet<ErrorState> errors);

  SDKEvent createErrorStateWarningEvent(FoxtrotRoutingWarning warning);

  SDKEvent createFinishRouteEvent(String routeId);

  SDKEvent createGetImportedRouteNamesEvent();

  SDKEvent createIsLoggedInEvent();

  /**
   * LocalSDKEventFactory records this event with an empty payload.
   */
  SDKEvent createLoginCallbackOnErrorEvent(LoginError error);

  SDKEvent createLoginCallbackOnSuccessEvent(Driver driver);

  SDKEvent createLoginDcKeyEvent(Driver driver);

  /**
   * LocalSDKEventFactory puts only the driver into the payload.
   */
  SDKEvent createLoginDriverWithTokenEvent(Driver driver, String dcKey);

  SDKEvent createLogoutEvent();

  SDKEvent createMarkVisitLaterForDeliveriesEvent(
    Map<String, DeliveryVisitLater> deliveryIdToDeliveryVisitLaterMap
  );

  SDKEvent createMarkVisitLaterForDeliveryEvent(
      String deliveryId, DeliveryVisitLater deliveryVisitLater
  );

  SDKEvent createMarkVisitLaterWaypointEvent(
      String waypointId, DeliveryVisitLater deliveryVisitLater
  );

  /**
   * In LocalSDKEventFactory, argument-free methods like this one produce events with an empty
   * payload.
   */
  SDKEvent createRefreshAssignedRoutesEvent();

  /**
   * Register and unregister methods take the listener or callback object itself.
   * LocalSDKEventFactory records only its identity hash, so the same instance yields matching
   * values in both events.
   */
  SDKEvent createRegisterErrorStateListenerEvent(ErrorStateListener errorStateListener);

  SDKEvent createRegisterLoginCallbackEvent(LoginCallback loginCallback);

  SDKEvent createRegisterRouteStateListenerEvent(RouteStateListener routeStateListener);

  SDKEvent createResumeSessionEvent(Driver driver);

  /**
   * The route and its change flags travel together in a single event.
   */
  SDKEvent createRouteChangedEvent(
      OptimizedRoute route,
      EnumSet<RouteChangeInfo> routeChangeInfo
  );

  SDKEvent createStartRouteEvent(String routeId);

  SDKEvent createUndoDeliveryAttemptForDeliveryEvent(String deliveryId);

  /**
   * Bulk undo takes a Set, so each id is listed at most once.
   */
  SDKEvent createUndoDeliveryAttemptsForDeliveriesEvent(Set<String> deliveryIds);

  SDKEvent createUndoDeliveryAttemptWaypointEvent(String waypointId);

  SDKEvent createUnregisterErrorStateListenerEvent(ErrorStateListener errorStateListener);

  SDKEvent createUnregisterLoginCallbackEvent(LoginCallback loginCallback);

  SDKEvent createUnregisterRouteStateListenerEvent(RouteStateListener routeStateListener);
}
