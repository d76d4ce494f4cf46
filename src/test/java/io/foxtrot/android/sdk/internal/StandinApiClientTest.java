package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.models.route.RouteWithOperatingHours;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.MoreExecutors;
import io.foxtrot.deps.pubnub.api.PubNub;
import io.foxtrot.deps.pubnub.api.callbacks.SubscribeCallback;
import io.foxtrot.deps.pubnub.api.models.consumer.PNStatus;
import io.foxtrot.deps.pubnub.api.models.consumer.pubsub.PNMessageResult;
import io.foxtrot.deps.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import io.foxtrot.standin.ApiServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's API clients, built as SdkModule2 builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StandinApiClientTest {

  private static final String SEED = "{'drivers':[{'id':'drv-1','name':'Ann','login_token':'login-1',"
      + "'api_key':'ak-1','dc_ext_id':'dc-7','routes':[{'id':500,'client_id':'route-a','name':'Morning',"
      + "'start_time':1765000000,'waypoints':[{'client_id':'wp-1','name':'Stop 1','external_id':'c-1',"
      + "'deliveries':[{'id':600,'client_id':'del-1','product':'Box'}]}]}]}]}";

  private static final Driver DRIVER = Driver.builder().setId("drv-1").setName("Ann").build();

  private ApiServer server;
  private ConfigHolder config;
  private DriverRouteService<DeviceInfo> driverApi;
  private RouteRepository routeApi;

  @Before
  public void setUp() throws Exception {
    server = ApiServer.start(0, JsonParser.parseString(SEED).getAsJsonObject());
    Context context = RuntimeEnvironment.getApplication();
    config = ConfigHolder.getInstance(context, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk);
    config.overrideWith(ImmutableMap.of("sdk.foxtrot.api.url", server.baseUrl(),
        "sdk.pubsub.origin", server.baseUrl()));
    SdkModule2 module = new SdkModule2(Optional.empty());
    ReportSender sender = module.provideServiceClient(context, new QuietLogger());
    Selection endpoints = module.provideApiEndpoints(config);
    RequestTimeout timeout = module.provideNetworkConfig(config);
    ScheduledExecutor executor = ScheduledExecutor.of(
        MoreExecutors.listeningDecorator(Executors.newSingleThreadScheduledExecutor()));
    driverApi = module.provideDeviceInfoService(sender, endpoints, executor, timeout);
    routeApi = module.provideDeliveryService(sender, endpoints, null, executor, timeout);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void seedTokenGivesDriverKeyAndWrongTokenIsUnauthorized() throws Exception {
    StringPair session = await(driverApi.findByDriver(DRIVER, "login-1"));
    assertEquals("dc-7", session.getValue());
    assertTrue(server.state().dump().toString().contains(session.getKey()));
    try {
      await(driverApi.findByDriver(DRIVER, "wrong"));
      fail();
    } catch (ExecutionException e) {
      assertTrue(e.getCause() instanceof FullException);
    }
  }

  @Test
  public void listsAndFetchesTheDriversRoutesAndUnknownRouteIsAbsent() throws Exception {
    DriverAssignment assignment = login();
    List<RouteKey> keys = await(routeApi.listRoutes(assignment));
    assertEquals(1, keys.size());
    assertEquals("route-a", keys.get(0).getModel().getKey());
    long routeId = keys.get(0).getModel().getTimestamp().get();
    RouteDetails route = await(routeApi.findRoute(assignment, routeId)).get();
    assertEquals(Integer.valueOf(1), route.getVersion());
    assertEquals(1, route.getInternalWaypoints().size());
    assertFalse(await(routeApi.findRoute(assignment, 404040L)).isPresent());
  }

  @Test
  public void postedAttemptGetsServerIdAndShowsInServerState() throws Exception {
    JsonObject json = JsonParser.parseString("{'client_id':'att-1','is_valid':true,"
        + "'status':'SUCCESSFUL','route_version':1,'timestamp':1765001000,'quantity':1}")
        .getAsJsonObject();
    AttemptWithOperatingHours attempt =
        RouteWithOperatingHours.of(RouteJson.attemptFromJson(json, true));
    Map<String, Long> ids =
        await(routeApi.computeDurations(login(), ImmutableMultimap.of(600L, attempt)));
    JsonObject stored = server.state().dump().getAsJsonArray("routes").get(0).getAsJsonObject()
        .getAsJsonObject("route").getAsJsonArray("waypoints").get(0).getAsJsonObject()
        .getAsJsonArray("deliveries").get(0).getAsJsonObject()
        .getAsJsonArray("attempts").get(0).getAsJsonObject();
    assertEquals(stored.get("id").getAsLong(), ids.get("att-1").longValue());
    assertEquals("SUCCESSFUL", stored.get("status").getAsString());
  }

  @Test
  public void pushClientHearsRouteChangeFromTheServer() throws Exception {
    PubNubSubscriber subscriber =
        new PubNubModule().provideClientFactory(() -> "device-1", config).apply("sub-key");
    BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    subscriber.addCallback(new SubscribeCallback() {
      @Override public void status(PubNub pubnub, PNStatus status) {}
      @Override public void message(PubNub pubnub, PNMessageResult message) {
        heard.add(message.getMessage().get("event_type").asText());
      }
      @Override public void presence(PubNub pubnub, PNPresenceEventResult presence) {}
    });
    subscriber.subscribe().channels(Collections.singletonList("driver-drv-1")).execute();
    String event = null;
    for (int i = 0; i < 1000 && event == null; i++) {
      ShadowLooper.idleMainLooper();
      event = heard.poll(10, TimeUnit.MILLISECONDS);
      if (i == 100) {
        server.state().changeRoute(500, JsonParser.parseString("{'name':'Late'}").getAsJsonObject());
      }
    }
    subscriber.stop();
    assertEquals("ROUTE_CHANGED_V2", event);
  }

  private DriverAssignment login() throws Exception {
    return DriverAssignment.create(DRIVER, await(driverApi.findByDriver(DRIVER, "login-1")).getKey());
  }

  /** Volley answers on the main looper, which Robolectric runs only when told. */
  private static <T> T await(ListenableFuture<T> future) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!future.isDone() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(5);
    }
    return future.get(1, TimeUnit.SECONDS);
  }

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
