/*
 * Parses a fixed server route reply with RouteJson.routeFromJson into the SDK's OptimizedRoute,
 * then converts that with Route.Parse into the app's own Route model. It checks fields at each
 * level: route, termini, waypoint, delivery and attempt. Since one chain of values is traced
 * through both conversions, a break in either one fails this test.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.foxtrot.android.sdk.internal.GsonUtils;
import io.foxtrot.android.sdk.internal.RouteJson;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteFromServerJsonTest {

  // A GET /v2/route/{id} reply's data.route: times in epoch seconds.
  private static final String ROUTE = "{\"id\":501,\"client_id\":\"route-1\",\"name\":\"Morning\","
      + "\"version\":3,\"is_finalized\":false,\"start_time\":1700000000,\"is_optimizable\":true,"
      + "\"has_route_started\":false,\"remaining_route_polyline\":\"poly\","
      + "\"vehicle\":{\"vehicle_external_id\":\"TRUCK-7\",\"id\":9},"
      + "\"starting_warehouse\":{\"client_id\":\"wh-s\",\"name\":\"Depot\",\"address\":\"1 Depot Rd\","
      + "\"location\":{\"latitude\":52.5,\"longitude\":13.4}},"
      + "\"ending_warehouse\":{\"client_id\":\"wh-e\",\"name\":\"Yard\",\"address\":\"3 Yard Ln\",\"location\":{\"latitude\":52.6,\"longitude\":13.5}},"
      + "\"waypoints\":[{\"id\":77,\"client_id\":\"wp-1\",\"name\":\"Shop\",\"external_id\":\"cust-1\","
      + "\"address\":\"2 High St\",\"location\":{\"latitude\":52.51,\"longitude\":13.41},\"eta\":1700003600,"
      + "\"service_time\":300,\"operating_hours\":[{\"start\":1700000000,\"end\":1700007200}],"
      + "\"deliveries\":[{\"id\":88,\"client_id\":\"del-1\",\"product\":\"Boxes\",\"quantity\":2.0,"
      + "\"attempts\":[{\"id\":99,\"client_id\":\"att-1\",\"is_valid\":true,\"status\":\"FAILED\","
      + "\"route_version\":3,\"timestamp\":1700004000,\"notes\":\"closed\","
      + "\"delivery_code\":{\"code\":\"CLOSED\",\"message\":\"Shop closed\"}}]}]}]}";

  @Test
  public void serverRouteParsesIntoSdkRouteAndAppRoute() {
    // GsonUtils.parseObject first turns the string into a JSON object tree, and routeFromJson
    // reads from that tree rather than from the raw text.
    OptimizedRoute route = RouteJson.routeFromJson(GsonUtils.parseObject(ROUTE));

    // The SDK route's id is the client_id "route-1", not the numeric server id 501; the app ids
    // checked below ("wp-1", "del-1", "att-1") follow the same rule.
    assertEquals("route-1", route.getId());
    assertEquals(3, route.getOptimizedRouteVersion().getValue());
    OptimizedWaypoint waypoint = route.getWaypoints().get(0);
    // operating_hours holds one start/end pair, so exactly one time window results.
    assertEquals(1, waypoint.getTimeWindows().size());
    // Deliveries are read through an iterator, so only the first element the collection yields is
    // checked; the reply has just one.
    OptimizedDelivery delivery = waypoint.getDeliveries().iterator().next();
    OptimizedDeliveryAttempt attempt = delivery.getDeliveryAttempts().get(0);
    assertEquals(DeliveryStatus.FAILED, attempt.getStatus());
    assertEquals("CLOSED", attempt.getDeliveryCode().getCode());
    // JSON times are epoch seconds and the SDK keeps milliseconds, so 1700004000 becomes
    // 1700004000000.
    assertEquals(1700004000000L, attempt.getTimestamp().getMillis());

    // Route.Parse works from the already parsed OptimizedRoute, not from the JSON, so it only sees
    // what routeFromJson kept.
    Route app = Route.Parse(route);

    assertEquals("route-1", app.route_id);
    assertEquals("Morning", app.name);
    assertFalse(app.hasRouteStarted);
    assertTrue(app.isOptimizable);
    assertEquals("Depot", app.startingTerminus.name);
    // Compared with zero tolerance, so the ending warehouse latitude 52.6 must pass through both
    // conversions as the same double.
    assertEquals(52.6, app.endingTerminus.location.latitude, 0.0);
    Waypoint appWaypoint = app.waypoints.get(0);
    assertEquals("wp-1", appWaypoint.id);
    // service_time 300 stays in seconds in the app model; it is not converted to milliseconds like
    // the timestamps.
    assertEquals(300, appWaypoint.serviceTimeInSeconds);
    assertEquals(1, appWaypoint.timeWindows.size());
    Delivery appDelivery = appWaypoint.deliveries.get(0);
    assertEquals("del-1", appDelivery.id);
    assertEquals(2.0, appDelivery.quantity, 0.0);
    // latestAttempt points at att-1; with a single attempt, that is also the first entry of
    // deliveryAttempts.
    assertEquals("att-1", appDelivery.latestAttempt.id);
    DeliveryAttempt appAttempt = appDelivery.deliveryAttempts.get(0);
    assertEquals("Shop closed", appAttempt.deliveryCode.message);
    // The app attempt holds the status as DeliveryStatus.getStatus() rather than as the enum
    // constant.
    assertEquals(DeliveryStatus.FAILED.getStatus(), appAttempt.status);
    // 2023-11-14T23:20Z, shifted back three hours by CustomDate.
    assertEquals(20, appAttempt.timestamp.hour);
    // The three-hour shift moves the hour but stays within the same day, so the day is still 14.
    assertEquals(14, appAttempt.timestamp.day);
  }
}
