package io.foxtrot.android.sdk.device.metrics.collectors.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.FlowManager;

import io.foxtrot.android.sdk.device.metrics.DeviceMetric;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.android.sdk.internal.FlowDeviceMetricStore;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryMetricReceiverTest {

  @After
  public void closeDatabase() {
    FlowManager.destroy();
  }

  @Test
  public void powerConnectedBroadcastIsStoredAsBatteryEvent() {
    Context context = RuntimeEnvironment.getApplication();

    context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    shadowOf(Looper.getMainLooper()).idle();

    FlowDeviceMetricStore store = FlowDeviceMetricStore.create(context);
    List<DeviceMetric> metrics = new ArrayList<>(store.getByIds(ImmutableSet.copyOf(store.getIds())));
    assertEquals(1, metrics.size());
    assertEquals(MetricType.BATTERY_EVENT, metrics.get(0).getType());
    assertEquals("{\"charging_state\":\"android.intent.action.ACTION_POWER_CONNECTED\"}",
        metrics.get(0).getValue());
  }
}
