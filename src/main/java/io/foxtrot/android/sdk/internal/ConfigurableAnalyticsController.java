/*
 * Holds the current capture options and a lazily built Marker, and rebuilds that marker when a
 * broadcast config update changes the options. create() registers a SyncListener that parses each
 * update with parseConfig() and hands it to onConfigUpdated(), which replaces the marker only when
 * the stored options change. getCalibration() builds the marker on first use under a lock, so
 * concurrent first callers share one instance.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

public class ConfigurableAnalyticsController implements CalibrationProvider {
  /**
   * Empty until the first getCalibration() call or the first config change; after either, it holds
   * a marker.
   */
  private final AtomicReference<Optional<Marker>> analytics;
  private final Object lock = new Object();

  private final Logger sdkCore;
  private final Context appContext;
  private final AtomicReference<CaptureOptions> config;

  public static ConfigurableAnalyticsController create(Logger sdkCore, Context appContext,
      Broadcaster broadcaster, CaptureOptions defaultConfig) {
    ConfigurableAnalyticsController analyticsController =
        new ConfigurableAnalyticsController(sdkCore, appContext, defaultConfig);
    // The listener is added only after the constructor returns, so every update it delivers
    // reaches a fully built controller.
    broadcaster.addListener(new SyncListener() {
      @Override
      public void onUpdate(KeyValueReader reader) {
        analyticsController.onConfigUpdated(parseConfig(reader));
      }
    });
    return analyticsController;
  }

  private ConfigurableAnalyticsController(Logger sdkCore, Context appContext,
      CaptureOptions defaultConfig) {
    analytics = new AtomicReference<>(Optional.empty());
    this.sdkCore = sdkCore;
    // Keeps the application context rather than whatever context was passed in.
    this.appContext = appContext.getApplicationContext();
    config = new AtomicReference<>(defaultConfig);
  }

  @Override
  public Marker getCalibration() {
    // The presence check and the build run inside one lock, so two threads calling this at the
    // same time cannot each build and set their own marker.
    synchronized (lock) {
      if (!analytics.get().isPresent()) {
        setAnalytics(buildAnalytics(getConfig()));
      }
      return analytics.get().get();
    }
  }

  private void setAnalytics(@Nonnull Marker newAnalytics) {
    analytics.set(Optional.of(newAnalytics));
  }

  private Marker buildAnalytics(CaptureOptions config) {
    return LocationDefaults.create();
  }

  private void onConfigUpdated(CaptureOptions newConfig) {
    // Nothing is logged or rebuilt when setIfChanged returns false, so a repeated update leaves
    // the current marker in place.
    if (AtomicReferences.setIfChanged(config, newConfig)) {
      sdkCore.info(StringUtils.format("Updated config for AnalyticsControllerImpl. %s", String.valueOf(newConfig)));
      setAnalytics(buildAnalytics(newConfig));
    }
  }

  public CaptureOptions getConfig() {
    return config.get();
  }

  /**
   * Reads the tracker type, token and capture-individual flag from the sdk.analytics.* keys; the
   * type string goes through CaptureType.fromValue before the options are built.
   */
  public static CaptureOptions parseConfig(KeyValueReader configReader) {
    CaptureOptions.CaptureType trackerType =
        CaptureOptions.CaptureType.fromValue(configReader.getString2("sdk.analytics.tracker_type"));
    return CaptureOptions.builder().type(trackerType)
        .token(configReader.getString2("sdk.analytics.tracker_token"))
        .captureIndividual(configReader.getBoolean2("sdk.analytics.capture_individual")).build();
  }
}
