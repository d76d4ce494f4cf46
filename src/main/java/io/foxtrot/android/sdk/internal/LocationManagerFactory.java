/*
 * Dagger factory that returns the LocationManager that LoggingBridge looked up once in its
 * constructor, so every get() yields that same stored instance.
 */
package io.foxtrot.android.sdk.internal;

import android.location.LocationManager;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

/**
 * Dagger factory for the object provided by a {@link LoggingBridge} method.
 *
 * @see LoggingBridge#getLocationManager()
 */
public final class LocationManagerFactory implements Factory<LocationManager> {
  private final LoggingBridge module;

  public LocationManagerFactory(LoggingBridge module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationManager get() {
    // If the lookup in LoggingBridge produced null, this throws a NullPointerException with the
    // message below instead of passing null on.
    return Preconditions.checkNotNull(module.getLocationManager(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationManager> create(LoggingBridge module) {
    return new LocationManagerFactory(module);
  }
}
