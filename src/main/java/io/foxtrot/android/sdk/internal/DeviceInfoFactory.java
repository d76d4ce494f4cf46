/*
 * Builds a WakeLockController by passing the WakeLockFactory from its provider to
 * ServiceModule.createDeviceInfo on every get() or provide(). A null result is rejected by
 * checkNotNull rather than returned.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/** A {@link Factory} implementation for {@link ServiceModule#createDeviceInfo(WakeLockFactory)}. */
public final class DeviceInfoFactory implements Factory<WakeLockController> {
  private final ServiceModule module;

  private final Provider<WakeLockFactory> firstProvider;

  public DeviceInfoFactory(ServiceModule module, Provider<WakeLockFactory> firstProvider) {
    // These run only when assertions are enabled; otherwise a null provider first fails inside
    // provide().
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
  }

  @Override
  public WakeLockController get() {
    return provide();
  }

  public WakeLockController provide() {
    return Preconditions.checkNotNull(
        module.createDeviceInfo(firstProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WakeLockController> create(
      ServiceModule module, Provider<WakeLockFactory> firstProvider) {
    return new DeviceInfoFactory(module, firstProvider);
  }
}
