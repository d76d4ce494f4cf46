package io.foxtrot.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.R;
import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.common.core.models.LocationSource;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LocationModule's controller, started for a selected driver with only the PLAY provider enabled:
 * a fix on the LocationManager reaches the location store through the fused location stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFixStoreTest {

  @After
  public void restoreSettingsAndCloseDatabase() {
    Context context = RuntimeEnvironment.getApplication();
    ConfigHolder.getInstance(context, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk).overrideWith(ImmutableMap.of());
    // The GPS fix calibrated the process-wide clock calibrator; later tests start without it.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    ClockCalibrator.getInstance(context).clearCalibrations();
    FlowManager.destroy();
  }

  @SuppressWarnings("unchecked")
  private static <T> T inert(Class<T> type) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
  }

  @Test
  public void gpsFixReachesStoreThroughPlayStrategy() {
    Context context = RuntimeEnvironment.getApplication();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager locationManager = context.getSystemService(LocationManager.class);
    ConfigHolder settings = ConfigHolder.getInstance(context, R.raw.defaultfoxtrotsdk, R.raw.foxtrotsdk);
    settings.overrideWith(ImmutableMap.<String, Object>of("sdk.location.enabled_providers", "play"));
    Selection selection = Selection.of(Optional.empty(), "key", "value");
    selection.select(DriverAssignment.create(Driver.builder().setId("d1").build(), "token-1"));

    LocationModule module = new LocationModule();
    LocationConfig config = module.provideLocationConfig(settings);
    LocationController controller = module.provideLocationController(locationManager,
        ListenerBroadcaster.create(), selection, context,
        module.providePlayLocationClient(config, context, inert(ValueStore.class)), config,
        inert(Logger.class), LocationProviderListener.create(locationManager,
            inert(ErrorStateDispatcher.class), UserSettings.create(context),
            SystemLocationModeSource.create(context)));
    assertTrue(controller.start());
    shadowOf(Looper.getMainLooper()).idle();

    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(52.37);
    fix.setLongitude(4.89);
    fix.setAccuracy(8f);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locationManager).simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();

    List<Pair<Long, LocationReading>> stored = SqliteLocationStore.create(context).getRecent(10);
    assertEquals(1, stored.size());
    LocationReading reading = stored.get(0).second;
    assertEquals("token-1", reading.getAuthToken());
    assertEquals(52.37, reading.getLocation().getLatitude(), 1e-9);
    assertEquals(4.89, reading.getLocation().getLongitude(), 1e-9);
    assertEquals(LocationSource.ANDROID_GPS, reading.getLocationDataSource());
    assertEquals(Optional.of(8.0), reading.getAccuracy());
    assertFalse(reading.getBearing().isPresent());
  }
}
