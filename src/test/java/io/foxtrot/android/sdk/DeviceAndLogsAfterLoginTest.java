/*
 * Each test works against a local ApiServer seeded with one driver, after setup has pointed the
 * SDK at it, shortened its upload intervals, granted its permissions and logged that driver in.
 * The tests then feed the device side through Robolectric shadows or broadcasts, or make a request
 * on the server, and poll the server's recorded uploads until the expected kind shows up. Since
 * the main looper only runs when idled, await pumps it between checks, and teardown logs out and
 * resets the process-wide singletons so the next test starts from nothing.
 */
package io.foxtrot.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.internal.ClockCalibrator;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.gson.Gson;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParser;
import io.foxtrot.deps.google.guava.base.Supplier;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.standin.ApiServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a login through FoxtrotSDK, the parts the graph starts on their own upload what the device
 * gives them: location fixes, metrics and, on the server's request, log pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndLogsAfterLoginTest {

    /**
     * Gson's parser accepts the single quotes. The one driver's id, api key and login token are
     * the values used by setup and by the login calls.
     */
    private static final String SEED = "{'config':{},'drivers':[{'id':'drv-1','name':'Ann','login_token':'login-1',"
            + "'api_key':'ak-1','dc_ext_id':'dc-7','routes':[]}]}";

    private final Handler main = new Handler(Looper.getMainLooper());
    private ApiServer server;

    @Before
    public void setUpAndLogin() throws Exception {
        // Reset first as well as in teardown, so state left by an earlier test class cannot leak
        // in.
        forgetSdk();
        server = ApiServer.start(0, JsonParser.parseString(SEED).getAsJsonObject());
        // The URLs point at this server and the upload intervals are short; the settings the server
        // sends after login carry the same values, as they replace the test's overrides.
        Map<String, Object> settings = ImmutableMap.<String, Object>builder()
                .put("sdk.foxtrot.api.url", server.baseUrl()).put("sdk.timeseries.api.url", server.baseUrl())
                .put("sdk.pubsub.origin", server.baseUrl())
                .put("sdk.location_sync.location_upload_interval_in_millis", 200)
                .put("sdk.device_events.upload_interval_in_millis", 200)
                .put("sdk.operation.check_pending_operation_interval_in_millis", 200).build();
        // The server hands the same map back after login, so the shortened intervals and local
        // URLs survive the SDK replacing its overrides with the server's settings.
        server.state().changeConfig(new Gson().toJsonTree(settings).getAsJsonObject());
        Application app = RuntimeEnvironment.getApplication();
        ConfigHolder.getInstance(app, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk).overrideWith(settings);
        // Every permission the SDK lists as required is granted, so none of the parts it starts is
        // held back for lack of one.
        shadowOf(app).grantPermissions(FoxtrotSDK.getRequiredPermissions().toArray(new String[0]));
        // A device has an Android ID (Robolectric's has none); the pub/sub client sends it as uuid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        FoxtrotSDK.setup(app, "ak-1");
        // Set only once the login callback is delivered through the main-looper handler, which
        // happens while await idles that looper.
        AtomicBoolean loggedIn = new AtomicBoolean();
        FoxtrotSDK.getInstance().registerLoginCallback(new LoginCallback() {
            @Override public void onSuccess(Driver driver) { loggedIn.set(true); }
            @Override public Handler getHandler() { return main; }
        });
        FoxtrotSDK.getInstance().loginDriverWithToken(Driver.builder().setId("drv-1").setName("Ann").build(), "login-1");
        await(loggedIn::get);
    }

    @After
    public void logoutAndForget() throws Exception {
        // Logout runs while the server is still up; the server is stopped and the singletons
        // cleared only after it.
        FoxtrotSDK.getInstance().logout();
        server.stop();
        forgetSdk();
    }

    /**
     * The SDK, its database and the clock calibrator, which keeps a store on that database, are
     * process-wide, built around one test's application.
     */
    private static void forgetSdk() throws Exception {
        Field instance = FoxtrotSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field calibrator = ClockCalibrator.class.getDeclaredField("instance");
        calibrator.setAccessible(true);
        // The calibrator's field is reset to an empty Optional rather than null.
        calibrator.set(null, Optional.empty());
        // Drops the database so the next setup builds it around its own application.
        FlowManager.destroy();
    }

    @Test
    public void locationFixReachesServer() throws Exception {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setAccuracy(8f);
        // Each pass re-stamps the fix with the current wall time and elapsed realtime and
        // simulates it again, so fixes keep arriving until one has been uploaded.
        await(() -> {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            return uploads("locations").size() > 0;
        });
        // The first upload's body holds a locations array; the latitude sits under each entry's
        // location object.
        JsonObject sent = uploads("locations").get(0).getAsJsonObject().getAsJsonObject("body")
                .getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(52.37, sent.getAsJsonObject("location").get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void powerConnectedIsUploadedAsMetric() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // A substring search over the whole JSON dump, so it matches wherever in the metric
        // uploads the action name appears.
        await(() -> uploads("device_metrics").toString().contains("ACTION_POWER_CONNECTED"));
        assertTrue(uploads("device_metrics").toString().contains("\"name\":\"BATTERY_EVENT\""));
    }

    @Test
    public void metricRecordingStopsAtLogoutEvenOverABootAndRestartsOnTheNextLogin() throws Exception {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // An alarm appearing after login shows metric recording has been scheduled; logout must
        // then cancel every alarm.
        await(() -> shadowOf(alarms).getNextScheduledAlarm() != null);
        FoxtrotSDK.getInstance().logout();
        await(() -> shadowOf(alarms).getNextScheduledAlarm() == null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receivers before the check that they scheduled
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        FoxtrotSDK.getInstance().loginDriverWithToken(Driver.builder().setId("drv-1").setName("Ann").build(), "login-1");
        await(() -> shadowOf(alarms).getNextScheduledAlarm() != null);
    }

    @Test
    public void diagnosticRequestUploadsLogPages() throws Exception {
        JsonObject request = JsonParser.parseString("{'requested_data':['LOGS'],'params':{'num_last_log_entries':20}}")
                .getAsJsonObject();
        // The server queues a request for the last 20 log entries and returns its id, which the
        // uploaded page must echo.
        long requestId = server.state().requestDiagnostics("drv-1", request).get("request_id").getAsLong();
        await(() -> uploads("diagnostics").size() > 0);
        JsonObject page = uploads("diagnostics").get(0).getAsJsonObject().getAsJsonObject("body");
        assertEquals(requestId, page.get("request_id").getAsLong());
        assertEquals("LOGS", page.getAsJsonObject("data").get("type").getAsString());
        assertTrue(page.getAsJsonObject("data").getAsJsonArray("logs").size() > 0);
    }

    /**
     * Everything the server has recorded, for one kind of upload.
     */
    private JsonArray uploads(String kind) {
        return server.state().dump().getAsJsonArray(kind);
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        // Polls for up to 20 seconds. Each miss idles the main looper and then sleeps 50 ms, so
        // the condition is checked at most about 400 times before fail throws.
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
