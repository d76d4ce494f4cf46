/*
 * Exercises FoxtrotSDK end to end against a local ApiServer seeded with one driver, a warehouse
 * for centre dc-7 and one route, "route-a". The tests cover login, route listeners, route changes
 * pushed from the server, delivery attempts and reattempts, added and deleted routes, snapshots,
 * resumed sessions and a server restarted from its seed. setUp only points the config at the
 * server and grants permissions; each test calls FoxtrotSDK.setup itself, mostly through
 * loginHearingTheRoute, which returns once a listener heard the route as NEW_ROUTE. Listeners
 * report on a main-looper handler, so await and idleFor idle the main looper while polling.
 * Server-side results come from server.state().dump(), and servedRoute picks a route out of it by
 * client id.
 */
package io.foxtrot.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.auth.controllers.LoginError;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshot;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncListener;
import io.foxtrot.android.sdk.state.ErrorState;
import io.foxtrot.android.sdk.state.ErrorStateListener;
import io.foxtrot.android.sdk.state.FoxtrotRoutingWarning;
import io.foxtrot.android.sdk.state.RouteChangeInfo;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.android.sdk.state.WarningState;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.Delivery;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryReattempt;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.common.core.models.route.Waypoint;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.guava.base.Supplier;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.standin.ApiServer;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * FoxtrotSDK.setup builds the graph; its public calls then reach the stand-in server through it.
 */
@RunWith(RobolectricTestRunner.class)
public class FoxtrotSdkGraphTest {

    /**
     * One warehouse object serves both as centre dc-7's warehouse and as the seeded route's start
     * and end.
     */
    private static final String DEPOT = "{'client_id':'wh-1','name':'Depot','address':'1 Road',"
            + "'location':{'latitude':52.3,'longitude':4.8}}";
    /**
     * The seeded route has a client_id but no numeric id; tests read the server's id back through
     * servedRoute. Its start_time of 1765000000 s is the same instant as the 1765000000000L ms
     * given to the added route.
     */
    private static final String SEED = "{'config':{},'warehouses':{'dc-7':" + DEPOT + "},'drivers':[{'id':'drv-1','name':'Ann','login_token':'login-1',"
            + "'api_key':'ak-1','dc_ext_id':'dc-7','routes':[{'client_id':'route-a','name':'Morning',"
            + "'start_time':1765000000,'starting_warehouse':" + DEPOT + ",'ending_warehouse':" + DEPOT + ","
            + "'waypoints':[{'client_id':'wp-1','name':'Stop 1','external_id':'c-1','location':{'latitude':52.37,'longitude':4.89},"
            + "'operating_hours':[],'deliveries':[{'client_id':'del-1','product':'Box','quantity':1}]}]}]}]}";

    /**
     * The id and name match the seeded driver; isLoggedIn and resumeSession are checked against
     * this value.
     */
    private static final Driver DRIVER = Driver.builder().setId("drv-1").setName("Ann").build();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ApiServer server;

    /** What a listener heard, in order: a route's name with its change info, or "all finished". */
    private class Heard extends RouteStateListener {
        /**
         * Entries are the route name followed by the EnumSet's text, for example "Morning
         * [NEW_ROUTE]", the exact strings the tests match. The list is concurrent because tests
         * read it while polling.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Holds the last route heard, so tests can start, finish or inspect it by its id.
         */
        volatile String routeId;
        volatile OptimizedRoute route;

        @Override public Handler getHandler() { return main; }
        @Override public void onRouteChanged(@Nonnull OptimizedRoute route, @Nonnull EnumSet<RouteChangeInfo> info) {
            routeId = route.getId();
            this.route = route;
            calls.add(route.getName() + " " + info);
        }
        @Override public void onAllRoutesFinished() { calls.add("all finished"); }
    }

    @Before
    public void setUp() throws Exception {
        // The reset also runs before the test, in case an earlier test left the SDK or database
        // behind.
        forgetSdk();
        server = ApiServer.start(0, JsonParser.parseString(SEED).getAsJsonObject());
        // The packaged settings name a fixed port: point them, and the settings the server sends
        // after login, at this server.
        JsonObject urls = new JsonObject();
        for (String key : new String[] {"sdk.foxtrot.api.url", "sdk.timeseries.api.url", "sdk.pubsub.origin"}) {
            urls.addProperty(key, server.baseUrl());
        }
        // The config the server sends after login carries the same URLs, so login does not point
        // the SDK back at the packaged port.
        server.state().changeConfig(urls);
        Application app = RuntimeEnvironment.getApplication();
        // The same three URLs also override the packaged config, which the SDK reads before login.
        ConfigHolder.getInstance(app, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk).overrideWith(ImmutableMap.of(
                "sdk.foxtrot.api.url", server.baseUrl(), "sdk.timeseries.api.url", server.baseUrl(),
                "sdk.pubsub.origin", server.baseUrl()));
        shadowOf(app).grantPermissions(FoxtrotSDK.getRequiredPermissions().toArray(new String[0]));
        // A device has an Android ID (Robolectric's has none); the pub/sub client sends it as uuid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        forgetSdk();
    }

    /** The SDK and its database are process-wide, built around one test's application. */
    private static void forgetSdk() throws Exception {
        Field instance = FoxtrotSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Destroying FlowManager drops the database setup, so the next setup builds it again for
        // its own application.
        FlowManager.destroy();
    }

    /** Sets up, registers a listener and logs in; returns once the listener heard the route. */
    private Heard loginHearingTheRoute() throws Exception {
        FoxtrotSDK.setup(RuntimeEnvironment.getApplication(), "ak-1");
        Heard heard = new Heard();
        // The listener is registered before login, so the route brought by login's sync arrives as
        // NEW_ROUTE.
        FoxtrotSDK.getInstance().registerRouteStateListener(heard);
        AtomicBoolean loggedIn = new AtomicBoolean();
        FoxtrotSDK.getInstance().registerLoginCallback(new LoginCallback() {
            @Override public void onSuccess(Driver driver) { loggedIn.set(true); }
            @Override public Handler getHandler() { return main; }
        });
        FoxtrotSDK.getInstance().loginDriverWithToken(DRIVER, "login-1");
        // Returns once the route is heard; that comes after login, so the SDK is logged in by
        // then.
        await(() -> heard.calls.contains("Morning [NEW_ROUTE]"));
        return heard;
    }

    @Test
    public void listenerRegisteredLaterHearsTheCurrentRoute() throws Exception {
        Heard first = loginHearingTheRoute();
        // The count is taken before the second listener registers, to show that registering it
        // sends the first listener nothing.
        int heardByFirst = first.calls.size();
        Heard later = new Heard();
        FoxtrotSDK.getInstance().registerRouteStateListener(later);
        await(() -> !later.calls.isEmpty());
        // A listener registered after the route is known hears it at once, marked
        // LISTENER_REGISTERED.
        assertEquals("Morning [LISTENER_REGISTERED]", later.calls.get(0));
        assertEquals(heardByFirst, first.calls.size());
        // Logout happens before tearDown stops the server.
        FoxtrotSDK.getInstance().logout();
    }

    @Test
    public void finishingTheOnlyRouteTellsAllRoutesFinished() throws Exception {
        Heard first = loginHearingTheRoute();
        // Clearing the list means only calls that follow starting and finishing can satisfy the
        // wait.
        first.calls.clear();
        FoxtrotSDK.getInstance().startRoute(first.routeId);
        FoxtrotSDK.getInstance().finishRoute(first.routeId);
        await(() -> first.calls.contains("all finished"));
        FoxtrotSDK.getInstance().logout();
    }

    @Test
    public void publicCallsReachTheServerThroughTheGraph() throws Exception {
        FoxtrotSDK.setup(RuntimeEnvironment.getApplication(), "ak-1");
        FoxtrotSDK sdk = FoxtrotSDK.getInstance();
        // A route call before login throws IllegalStateException instead of being queued.
        try {
            sdk.startRoute("route-a");
            fail("a route call before login is refused");
        } catch (IllegalStateException expected) {
        }

        List<OptimizedRoute> routes = new CopyOnWriteArrayList<>();
        sdk.registerRouteStateListener(new RouteStateListener() {
            @Override public Handler getHandler() { return main; }
            @Override public void onRouteChanged(@Nonnull OptimizedRoute route, @Nonnull EnumSet<RouteChangeInfo> info) {
                routes.add(route);
            }
        });
        AtomicBoolean loggedIn = new AtomicBoolean();
        sdk.registerLoginCallback(new LoginCallback() {
            @Override public void onSuccess(Driver driver) { loggedIn.set(true); }
            @Override public Handler getHandler() { return main; }
        });
        sdk.loginDriverWithToken(DRIVER, "login-1");
        await(loggedIn::get);
        assertTrue(sdk.isLoggedIn(DRIVER));

        // The login's sync brings the assigned route; a change on the server comes with its push,
        // which the server sends under the pub/sub key it gave at login.
        await(() -> !routes.isEmpty());
        // The last entry is the latest state heard, since each change appends the whole route.
        assertEquals("Morning", routes.get(routes.size() - 1).getName());
        JsonObject rename = new JsonObject();
        rename.addProperty("name", "Evening");
        // changeRoute takes the server's numeric id, read from the served route; the change
        // reaches the listener through the pub/sub push.
        server.state().changeRoute(servedRoute("route-a").get("id").getAsLong(), rename);
        await(() -> "Evening".equals(routes.get(routes.size() - 1).getName()));
        OptimizedRoute route = routes.get(routes.size() - 1);

        try {
            sdk.addDeliveryAttempt(route.getWaypoints().get(0).getId(),
                    DeliveryAttempt.builder().setStatus(DeliveryStatus.VISIT_LATER).build());
            // VISIT_LATER is refused by addDeliveryAttempt with IllegalArgumentException, so no
            // attempt is recorded for it.
            fail("VISIT_LATER goes through markDeliveryToVisitLater");
        } catch (IllegalArgumentException expected) {
        }
        sdk.startRoute(route.getId());
        sdk.addDeliveryAttempt(route.getWaypoints().get(0).getId(),
                DeliveryAttempt.builder().setStatus(DeliveryStatus.SUCCESSFUL).build());
        sdk.finishRoute(route.getId());
        // Waits until the server has the route started and finalized with exactly one attempt, the
        // SUCCESSFUL one; the refused VISIT_LATER must have left nothing.
        await(() -> {
            JsonObject served = servedRoute("route-a");
            JsonElement attempts = served.getAsJsonArray("waypoints").get(0).getAsJsonObject()
                    .getAsJsonArray("deliveries").get(0).getAsJsonObject().get("attempts");
            return served.get("has_route_started").getAsBoolean() && served.get("is_finalized").getAsBoolean()
                    && attempts.getAsJsonArray().size() == 1;
        });

        sdk.logout();
        assertFalse(sdk.isLoggedIn(DRIVER));
        // The logout flush sends the route activities recorded while the route changed.
        await(() -> server.state().dump().getAsJsonArray("route_activities").size() > 0);
        // After logout, a refresh must bring no further route changes within a second.
        int heard = routes.size();
        sdk.refreshAssignedRoutes();
        idleFor(1000);
        assertEquals(heard, routes.size());
    }

    @Test
    public void routeAddedWithoutWarehousesIsServedWithTheCentresWarehouse() throws Exception {
        Heard heard = loginHearingTheRoute();
        FoxtrotSDK sdk = FoxtrotSDK.getInstance();
        // The added route names no warehouses; the server fills them in from the driver's centre
        // dc-7, whose warehouse is named "Depot".
        String id = sdk.addRoute(Route.builder().setName("Added").setStartTime(new DateTime(1765000000000L))
                .addWaypoint(Waypoint.builder().setName("Stop 9").setCustomerId("c-9")
                        .setLocation(Location.create(52.1, 4.1))
                        .addDelivery(Delivery.builder().setProduct("Bag").setQuantity(1.0).build()).build())
                .build());
        // getImportedRouteNames maps a route's name to the id addRoute returned, once the import
        // has gone through.
        await(() -> id.equals(sdk.getImportedRouteNames().get("Added")));
        await(() -> servedRoute(id) != null);
        assertEquals("Depot", servedRoute(id).getAsJsonObject("starting_warehouse").get("name").getAsString());

        JsonObject rename = new JsonObject();
        rename.addProperty("name", "Renamed");
        server.state().changeRoute(servedRoute(id).get("id").getAsLong(), rename);
        // startsWith is used because only the new name matters, not which change-info flags come
        // with it.
        await(() -> heard.calls.stream().anyMatch(call -> call.startsWith("Renamed ")));

        sdk.deleteRoute(id);
        // Deleting removes the id from the imported names once the delete has gone through.
        await(() -> !sdk.getImportedRouteNames().containsValue(id));
        sdk.logout();
        // Across the whole flow, no message logged under the FoxtrotSDK tag may mention an
        // Exception.
        assertTrue(ShadowLog.getLogsForTag("FoxtrotSDK").stream().noneMatch(item -> item.msg.contains("Exception")));
    }

    /** The route the server serves under a client id, or null. */
    private JsonObject servedRoute(String clientId) {
        for (JsonElement entry : server.state().dump().getAsJsonArray("routes")) {
            // Each dumped entry wraps its route under "route".
            JsonObject route = entry.getAsJsonObject().getAsJsonObject("route");
            if (route.get("client_id").getAsString().equals(clientId)) {
                return route;
            }
        }
        // A client id the server does not serve gives null; the waits above rely on this to poll
        // until the route appears.
        return null;
    }

    @Test
    public void resumeSessionResumesOnlyALiveSession() throws Exception {
        loginHearingTheRoute();
        FoxtrotSDK sdk = FoxtrotSDK.getInstance();
        List<Object> results = new CopyOnWriteArrayList<>();
        sdk.registerLoginCallback(new LoginCallback() {
            @Override public void onSuccess(Driver driver) { results.add(driver); }
            @Override public void onError(LoginError error) { results.add(error); }
            @Override public Handler getHandler() { return main; }
        });
        // While the session is still live, resumeSession succeeds and reports the same driver.
        sdk.resumeSession(DRIVER);
        await(() -> !results.isEmpty());
        assertEquals(DRIVER, results.get(0));
        assertTrue(sdk.isLoggedIn(DRIVER));

        sdk.logout();
        // After logout there is no session to resume, so the second result is INVALID_RESUME_STATE
        // and the driver stays logged out.
        sdk.resumeSession(DRIVER);
        await(() -> results.size() == 2);
        assertEquals(LoginError.INVALID_RESUME_STATE, results.get(1));
        assertFalse(sdk.isLoggedIn(DRIVER));
    }

    @Test
    public void finishedRouteSnapshotIsUploadedAndNoLongerPending() throws Exception {
        Heard heard = loginHearingTheRoute();
        FoxtrotSDK sdk = FoxtrotSDK.getInstance();
        List<RouteSnapshot> uploaded = new CopyOnWriteArrayList<>();
        sdk.registerRouteSnapshotSyncListener(new RouteSnapshotSyncListener() {
            @Override public void onUploadComplete(RouteSnapshot snapshot) { uploaded.add(snapshot); }
            @Override public Handler getHandler() { return main; }
        });
        sdk.startRoute(heard.routeId);
        // finishRoute returns the snapshot at once; its upload completes later through the
        // listener.
        RouteSnapshot snapshot = sdk.finishRoute(heard.routeId);
        await(() -> uploaded.contains(snapshot));
        JsonArray held = server.state().dump().getAsJsonArray("snapshots");
        assertEquals(1, held.size());
        // The server stores the snapshot's id as body.snapshot_client_id.
        assertEquals(snapshot.getId(), held.get(0).getAsJsonObject().getAsJsonObject("body")
                .get("snapshot_client_id").getAsString());
        // The snapshot leaves the pending list only after its upload, which is why this is
        // awaited.
        await(() -> !sdk.getPendingRouteSnapshots().contains(snapshot));
        sdk.logout();
    }

    @Test
    public void reattemptReachesTheServerAndABatchWithAnUnknownDeliveryIsRefused() throws Exception {
        Heard heard = loginHearingTheRoute();
        FoxtrotSDK sdk = FoxtrotSDK.getInstance();
        List<Object> errors = hearErrors();
        String deliveryId = heard.route.getWaypoints().get(0).getDeliveries().iterator().next().getId();
        // A FAILED attempt and then an authorized reattempt must appear on the server in that
        // order.
        sdk.addDeliveryAttemptForDelivery(deliveryId, DeliveryAttempt.builder().setStatus(DeliveryStatus.FAILED).build());
        sdk.authorizeDeliveryReattemptForDelivery(deliveryId, DeliveryReattempt.builder().build());
        await(() -> "[\"FAILED\",\"AUTHORIZE_REATTEMPT\"]".equals(serverStatuses()));

        // The batch mixes the valid delivery with an unknown id.
        sdk.authorizeDeliveryReattemptsForDeliveries(ImmutableMap.of(
                deliveryId, DeliveryReattempt.builder().build(), "no-such-delivery", DeliveryReattempt.builder().build()));
        await(() -> errors.contains(WarningState.BAD_DELIVERY_ID));
        idleFor(1000);
        // After a second the served statuses are unchanged, so the valid entry in the batch was
        // not sent either: the whole batch was refused.
        assertEquals("[\"FAILED\",\"AUTHORIZE_REATTEMPT\"]", serverStatuses());
        sdk.logout();
    }

    @Test
    public void refreshAgainstAServerThatForgotTheKeyAsksForLogin() throws Exception {
        loginHearingTheRoute();
        FoxtrotSDK sdk = FoxtrotSDK.getInstance();
        List<Object> errors = hearErrors();
        int port = server.port();
        server.stop();
        // Restarted on the same port from the seed, the server no longer knows the session key
        // given at login.
        server = ApiServer.start(port, JsonParser.parseString(SEED).getAsJsonObject());
        // Not throttled: the 30 s window counts from this SDK's last refresh, and there was none.
        sdk.refreshAssignedRoutes();
        // The refresh fails with LOGIN_REQUIRED and the SDK drops the login.
        await(() -> errors.contains(ErrorState.LOGIN_REQUIRED));
        assertFalse(sdk.isLoggedIn(DRIVER));
    }

    /** Registers an ErrorStateListener; returns the warning types and errors it hears. */
    private List<Object> hearErrors() {
        List<Object> heard = new CopyOnWriteArrayList<>();
        FoxtrotSDK.getInstance().registerErrorStateListener(new ErrorStateListener() {
            @Override public Handler getHandler() { return main; }
            // Warnings are recorded by type, so tests can match values such as
            // WarningState.BAD_DELIVERY_ID.
            @Override public void onWarning(@Nonnull FoxtrotRoutingWarning warning) { heard.add(warning.getType()); }
            @Override public void onErrors(@Nonnull EnumSet<ErrorState> errors) { heard.addAll(errors); }
        });
        return heard;
    }

    /** The statuses of the served delivery's attempts, as JSON. */
    private String serverStatuses() {
        JsonArray statuses = new JsonArray();
        // Statuses are collected in the order the server holds them, giving strings such as
        // ["FAILED","AUTHORIZE_REATTEMPT"].
        servedRoute("route-a").getAsJsonArray("waypoints").get(0).getAsJsonObject().getAsJsonArray("deliveries").get(0)
                .getAsJsonObject().getAsJsonArray("attempts")
                .forEach(a -> statuses.add(a.getAsJsonObject().get("status")));
        return statuses.toString();
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        // Fails after 30 s; fail throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idleFor(50);
        }
    }

    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The loop body runs at least once, so even idleFor(0) idles the main looper one time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
