/*
 * Keeps the Context passed to its constructor and builds application-wide services from a Context
 * and collaborators passed in as arguments. The three provider methods use their Context
 * parameter, not the stored field, so the caller decides which Context each service gets.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.device.DeviceInfoCollector;
import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.internal.LocationModeSource;
import io.foxtrot.android.sdk.internal.NonceSource;
import io.foxtrot.android.sdk.internal.PowerWakeLockFactoryImpl;
import io.foxtrot.android.sdk.internal.WakeLockFactory;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.NetworkConnectivityListenerImpl;

import javax.inject.Singleton;

/**
 * Module for application-lifetime-scoped dependencies.
 */
public class AppModule {

  private final Context context;

  public AppModule(Context context) {
    this.context = context;
  }

  /**
   * Returns the constructor's Context as is, even null; ContextFactory is the caller that rejects
   * null.
   */
  public Context getContext() {
    return context;
  }

  @Singleton
  public ConnectivityChecker provideNetworkConnectivityListener(Context context, Broadcaster broadcaster) {
    return NetworkConnectivityListenerImpl.create(context, broadcaster);
  }

  @Singleton
  public WakeLockFactory provideWakeLockFactory(Context context) {
    return PowerWakeLockFactoryImpl.fromContext(context);
  }

  @Singleton
  public DeviceInfoProvider provideDeviceInfo(Context context, NonceSource nonceSource, LocationModeSource locationModeSource) {
    return DeviceInfoCollector.create(context, nonceSource, locationModeSource);
  }

  public StartMetricRecordingReceiver provideStartMetricRecordingReceiver() {
    return new StartMetricRecordingReceiver();
  }
}
