/*
 * setUp starts the ApiServer seeded with one driver and one route (id 500, client id route-a) that
 * has one waypoint and one delivery. It then points the config's API URL at that server and builds
 * the network services, the DBFlow-backed stores, the operation queue and the consumer from
 * SdkModule2 and ServiceModule2. The driver is logged in and the route fetched and stored, so
 * DeliveryRouteManager has a local route to record on. The consumer is gated by the online flag,
 * which stays false except inside sendWhenOnline, so operations stay queued until a test sends
 * them.
 */
package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttempt;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.state.ErrorState;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.ErrorStateListener;
import io.foxtrot.android.sdk.state.FoxtrotRoutingWarning;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.MoreExecutors;
import io.foxtrot.standin.ApiServer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The operation pipeline as ServiceModule2 wires it: attempts and undos recorded through
 * DeliveryRouteManager are queued, and the consumer sends them through their handlers to the
 * stand-in server; the server's attempt id is stored back on the local attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationPipelineTest {

  /**
   * Single-quoted JSON, which Gson's JsonParser accepts leniently: driver drv-1 with login token
   * login-1, and route 500 route-a whose waypoint wp-1 has delivery del-1 (server id 600). The
   * tests look these up by the same ids.
   */
  private static final String SEED = "{'drivers':[{'id':'drv-1','name':'Ann','login_token':'login-1',"
      + "'api_key':'ak-1','dc_ext_id':'dc-7','routes':[{'id':500,'client_id':'route-a','name':'Morning',"
      + "'start_time':1765000000,'starting_warehouse':{'client_id':'wh-1','location':{'latitude':1,'longitude':2}},"
      + "'ending_warehouse':{'client_id':'wh-1','location':{'latitude':1,'longitude':2}},"
      + "'waypoints':[{'client_id':'wp-1','name':'Stop 1','external_id':'c-1','location':{'latitude':3,'longitude':4},"
      + "'deliveries':[{'id':600,'client_id':'del-1','product':'Box'}]}]}]}]}";

  /**
   * Same id and name as the seeded driver, so findByDriver with the seed's login token matches it.
   */
  private static final Driver DRIVER = Driver.builder().setId("drv-1").setName("Ann").build();

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Every warning given to WarningSink; the tests assert it stays empty.
   */
  private final List<FoxtrotRoutingWarning> warnings = new ArrayList<>();
  private ApiServer server;

  /**
   * Stops the server and tears down DBFlow, so the next setUp starts from a new server and a
   * reinitialised database.
   */
  @After
  public void tearDown() {
    server.stop();
    FlowManager.destroy();
  }

  private FlowRouteStore routes;
  private PendingOperationRepository queue;
  private DefaultNetworkOperationConsumerController consumer;
  private DeliveryRouteManager manager;
  private ScheduledExecutor executor;
  private RouteRepository routeApi;
  /**
   * The consumer reads this through online::get; only sendWhenOnline sets it true, and only for
   * one pass.
   */
  private final AtomicBoolean online = new AtomicBoolean(false);
  private AssignmentRecord record;

  @Before
  public void setUp() throws Exception {
    // Started on port 0; the address it actually listens on is read back through baseUrl() below.
    server = ApiServer.start(0, JsonParser.parseString(SEED).getAsJsonObject());
    ConfigHolder config = ConfigHolder.getInstance(context, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk);
    // Made before the endpoints and services are built from this config, so the URL they are built
    // with is the server's.
    config.overrideWith(ImmutableMap.of("sdk.foxtrot.api.url", server.baseUrl()));
    SdkModule2 network = new SdkModule2(Optional.empty());
    ReportSender sender = network.provideServiceClient(context, new QuietLogger());
    Selection endpoints = network.provideApiEndpoints(config);
    RequestTimeout timeout = network.provideNetworkConfig(config);
    // One thread runs the services' and the manager's work, so tasks submitted to it run in order;
    // sendWhenOnline relies on that to wait for earlier work.
    executor = ScheduledExecutor.of(
        MoreExecutors.listeningDecorator(Executors.newSingleThreadScheduledExecutor()));
    DriverRouteService<DeviceInfo> driverApi =
        network.provideDeviceInfoService(sender, endpoints, executor, timeout);
    routeApi = network.provideDeliveryService(sender, endpoints, null, executor, timeout);

    // One DatabaseExecutor is shared by the route store, the queue, the syncer, the handlers, the
    // consumer and the manager, so they all work on the same database.
    DatabaseExecutor database = FlowDatabaseExecutor.create(context);
    routes = FlowRouteStore2.create(database);
    queue = PendingOperationStore.create(database, new QuietLogger());
    Broadcaster broadcaster = ListenerBroadcaster.create();
    ServiceModule2 module = new ServiceModule2();
    RouteSyncer syncer = module.provideOperationRouter(database, queue,
        module.provideSequenceSource(SharedPreferencesSequenceSource.create(context)), routes,
        broadcaster, NO_STATE);
    OperationHandlerFactory handlers = module.provideRouteHandler(database, routes, syncer,
        driverApi, routeApi, NO_ROUTES, executor, null, null, null, null, null);
    // The cast exposes doWork, which sendWhenOnline calls directly; PASS_THROUGH makes any error
    // handed to the consumer fail the test.
    consumer = (DefaultNetworkOperationConsumerController) module.provideOperationConsumer(queue,
        database, executor, PASS_THROUGH, config, broadcaster, NO_STATE, online::get,
        new QuietLogger(), endpoints, routes);
    // Gives the consumer the route handlers built above as its source, the path by which queued
    // route operations go to the server.
    consumer.registerSources(module.provideRouteOperationConsumerSource(handlers));

    // The driver logs in and the route arrives, as the route refresh stores it.
    DriverAssignment driver =
        DriverAssignment.create(DRIVER, await(driverApi.findByDriver(DRIVER, "login-1")).getKey());
    record = AssignmentRecord.create(Optional.empty(), driver);
    // get() relies on the server knowing route 500, as the seed says; storing it gives
    // recordAttempt a local waypoint wp-1.
    routes.createFlowRouteFromDetails(await(routeApi.findRoute(driver, 500)).get());
    manager = DeliveryRouteManager.create(database, routes, syncer, executor,
        new WarningSink(), PASS_THROUGH, NO_ROUTES, Optional::empty);
  }

  @Test
  public void routeTheServerDoesNotKnowIsAbsent() throws Exception {
    // The server answers 404; the client gives an absent route, not a failure.
    assertFalse(await(routeApi.findRoute(record.getAssignment(), 404040L)).isPresent());
  }

  @Test
  public void queuedAttemptIsSentByTheConsumerAndTheServerIdStoredBack() throws Exception {
    // Queues one ADD_DELIVERY_ATTEMPTS operation for route-a; the flush this triggers runs while
    // offline and sends nothing.
    await(manager.recordAttempt(record, "wp-1",
        DeliveryAttempt.builder().setStatus(DeliveryStatus.SUCCESSFUL).setNotes("porch").build()));
    assertTrue(warnings.isEmpty());
    // Reads up to 10 of route-a's queued operations; they are still queued when the consumer runs
    // below.
    List<Operation> queued = queue.peekOperations("route-a", 10);
    assertEquals(1, queued.size());
    assertEquals("ADD_DELIVERY_ATTEMPTS", queued.get(0).getOperation());

    assertTrue(sendWhenOnline());

    // An empty queue means the consumer sent the operation and removed it.
    assertTrue(queue.getAllIds().isEmpty());
    JsonObject sent = serverAttempt();
    assertEquals("porch", sent.get("notes").getAsString());
    // Route-a's first waypoint, first delivery, first attempt: the same path serverAttempt walks
    // on the server side.
    FlowDeliveryAttempt local = routes.findByToken("route-a").get().getFlowWaypoints().get(0)
        .getFlowDeliveries().get(0).getAttempts().get(0);
    // The local id went to the server as client_id, and the server's numeric id came back as the
    // local foxId.
    assertEquals(sent.get("client_id").getAsString(), local.getId());
    assertNotNull(local.getFoxId());
    assertEquals(sent.get("id").getAsLong(), local.getFoxId().longValue());
  }

  @Test
  public void undoneAttemptIsUndoneOnTheServerByTheDeliverysServerId() throws Exception {
    // A FAILED attempt is recorded and sent first, so the server holds a valid attempt to undo.
    await(manager.recordAttempt(record, "wp-1",
        DeliveryAttempt.builder().setStatus(DeliveryStatus.FAILED).build()));
    assertTrue(sendWhenOnline());
    assertTrue(serverAttempt().get("is_valid").getAsBoolean());

    // Queues UNDO_DELIVERY_ATTEMPTS for route-a, which a second online pass then sends.
    await(manager.cancelReattempt(record, "wp-1"));
    assertEquals("UNDO_DELIVERY_ATTEMPTS", queue.peekOperations("route-a", 10).get(0).getOperation());
    assertTrue(sendWhenOnline());

    assertTrue(warnings.isEmpty());
    assertTrue(queue.getAllIds().isEmpty());
    // The attempt is still listed on the server after the undo, now with is_valid false.
    assertFalse(serverAttempt().get("is_valid").getAsBoolean());
  }

  /**
   * Queueing flushes the consumer, which skips the queue while offline. Once that pass has run on
   * the executor, one pass is run online.
   */
  private boolean sendWhenOnline() throws Exception {
    // Awaiting a no-op on the single-thread executor waits out the offline pass queued earlier, so
    // that pass cannot run after online is set.
    await(executor.submit(() -> null));
    online.set(true);
    try {
      // The tests expect true from a pass that sent the queued operations.
      return await(consumer.doWork());
    } finally {
      // Reset in finally, so later flushes stay offline even if doWork throws.
      online.set(false);
    }
  }

  private JsonObject serverAttempt() {
    // Walks the server's dump: first route, its route object, first waypoint, first delivery,
    // first attempt; an empty array on that path throws IndexOutOfBoundsException.
    return server.state().dump().getAsJsonArray("routes").get(0).getAsJsonObject()
        .getAsJsonObject("route").getAsJsonArray("waypoints").get(0).getAsJsonObject()
        .getAsJsonArray("deliveries").get(0).getAsJsonObject()
        .getAsJsonArray("attempts").get(0).getAsJsonObject();
  }

  /** Volley answers on the main looper, which Robolectric runs only when told. */
  private static <T> T await(ListenableFuture<T> future) throws Exception {
    // Spins for at most 10 seconds, idling the main looper every 5 ms; get then waits at most 1
    // more second and throws TimeoutException if the future is still not done.
    long end = System.currentTimeMillis() + 10000;
    while (!future.isDone() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(5);
    }
    return future.get(1, TimeUnit.SECONDS);
  }

  /**
   * Ignores every state-change notification.
   */
  private static final StateChangeNotifier NO_STATE = new StateChangeNotifier() {
    @Override public void notifyLocationStateChanged() {}
    @Override public void notifyOperationQueueChanged() {}
    @Override public void notifyNewLogEntries() {}
  };

  /**
   * Ignores listeners, refreshes and finishing.
   */
  private static final RouteStateDispatcher NO_ROUTES = new RouteStateDispatcher() {
    @Override public void registerListener(RouteStateListener listener) {}
    @Override public void unregisterListener(RouteStateListener listener) {}
    @Override public void refreshRoutes() {}
    @Override public void finishAllRoutes() {}
  };

  /**
   * runGuarded returns the action untouched, so its failures reach await; handleError throws
   * AssertionError, so any error reported to it fails the test.
   */
  private static final ErrorHandler PASS_THROUGH = new ErrorHandler() {
    @Override public <T> ListenableFuture<T> runGuarded(ListenableFuture<T> action,
        ListeningExecutor executor, boolean rethrow) {
      return action;
    }
    @Override public void handleError(Throwable ex, boolean segregate) {
      throw new AssertionError(ex);
    }
  };

  /**
   * An inner class, so it writes to this test instance's warnings list; all other calls are
   * ignored.
   */
  private class WarningSink implements ErrorStateDispatcher {
    @Override public void registerListener(ErrorStateListener listener) {}
    @Override public void notifyWarning(FoxtrotRoutingWarning warningState) { warnings.add(warningState); }
    @Override public void addErrors(EnumSet<ErrorState> errors) {}
    @Override public void unregisterListener(ErrorStateListener errorStateListener) {}
    @Override public void removeErrors(EnumSet<ErrorState> errors) {}
  }

  /**
   * Drops every message.
   */
  private static class QuietLogger implements Logger {
    @Override public void noise(String message) {}
    @Override public void warn(String message, Throwable cause) {}
    @Override public void verbose(String message) {}
    @Override public void error(String message, Throwable cause) {}
    @Override public void info(String message) {}
    @Override public void warn(String message) {}
    @Override public void error(String message) {}
  }
}
