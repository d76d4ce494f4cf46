package io.foxtrot.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.state.RouteChangeInfo;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.route.OptimizedRoute;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Route state listeners registered through FoxtrotSDK, after a login that brings one route. */
@RunWith(RobolectricTestRunner.class)
public class RouteListenersTest {

    private static final String DEPOT = "{'client_id':'wh-1','name':'Depot','address':'1 Road',"
            + "'location':{'latitude':52.3,'longitude':4.8}}";
    private static final String SEED = "{'config':{},'drivers':[{'id':'drv-1','name':'Ann','login_token':'login-1',"
            + "'api_key':'ak-1','dc_ext_id':'dc-7','routes':[{'client_id':'route-a','name':'Morning',"
            + "'start_time':1765000000,'starting_warehouse':" + DEPOT + ",'ending_warehouse':" + DEPOT + ","
            + "'waypoints':[{'client_id':'wp-1','name':'Stop 1','external_id':'c-1','location':{'latitude':52.37,'longitude':4.89},"
            + "'operating_hours':[],'deliveries':[{'client_id':'del-1','product':'Box','quantity':1}]}]}]}]}";

    private final Handler main = new Handler(Looper.getMainLooper());
    private ApiServer server;
    private FoxtrotSDK sdk;
    private Heard first;

    /** What a listener heard, in order: a route's name with its change info, or "all finished". */
    private class Heard extends RouteStateListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile String routeId;

        @Override public Handler getHandler() { return main; }
        @Override public void onRouteChanged(@Nonnull OptimizedRoute route, @Nonnull EnumSet<RouteChangeInfo> info) {
            routeId = route.getId();
            calls.add(route.getName() + " " + info);
        }
        @Override public void onAllRoutesFinished() { calls.add("all finished"); }
    }

    @Before
    public void setUpAndLogin() throws Exception {
        forgetSdk();
        server = ApiServer.start(0, JsonParser.parseString(SEED).getAsJsonObject());
        JsonObject urls = new JsonObject();
        for (String key : new String[] {"sdk.foxtrot.api.url", "sdk.timeseries.api.url", "sdk.pubsub.origin"}) {
            urls.addProperty(key, server.baseUrl());
        }
        server.state().changeConfig(urls);
        Application app = RuntimeEnvironment.getApplication();
        ConfigHolder.getInstance(app, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk).overrideWith(ImmutableMap.of(
                "sdk.foxtrot.api.url", server.baseUrl(), "sdk.timeseries.api.url", server.baseUrl(),
                "sdk.pubsub.origin", server.baseUrl()));
        shadowOf(app).grantPermissions(FoxtrotSDK.getRequiredPermissions().toArray(new String[0]));

        FoxtrotSDK.setup(app, "ak-1");
        sdk = FoxtrotSDK.getInstance();
        first = new Heard();
        sdk.registerRouteStateListener(first);
        AtomicBoolean loggedIn = new AtomicBoolean();
        sdk.registerLoginCallback(new LoginCallback() {
            @Override public void onSuccess(Driver driver) { loggedIn.set(true); }
            @Override public Handler getHandler() { return main; }
        });
        sdk.loginDriverWithToken(Driver.builder().setId("drv-1").setName("Ann").build(), "login-1");
        await(() -> first.calls.contains("Morning [NEW_ROUTE]"));
    }

    @After
    public void logoutAndForget() throws Exception {
        sdk.logout();
        server.stop();
        forgetSdk();
    }

    private static void forgetSdk() throws Exception {
        Field instance = FoxtrotSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FlowManager.destroy();
    }

    @Test
    public void listenerRegisteredLaterHearsTheCurrentRoute() throws Exception {
        int heardByFirst = first.calls.size();
        Heard later = new Heard();
        sdk.registerRouteStateListener(later);
        await(() -> !later.calls.isEmpty());
        assertEquals("Morning [LISTENER_REGISTERED]", later.calls.get(0));
        assertEquals(heardByFirst, first.calls.size());
    }

    @Test
    public void finishingTheOnlyRouteTellsAllRoutesFinished() throws Exception {
        first.calls.clear();
        sdk.startRoute(first.routeId);
        sdk.finishRoute(first.routeId);
        await(() -> first.calls.contains("all finished"));
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
