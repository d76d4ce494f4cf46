/*
 * Supplies a DeviceInfoProvider by pulling a Context, a NonceSource and a LocationModeSource from
 * their providers and passing them to AppModule.provideDeviceInfo. Callers build it through create
 * or the constructor, then call get, which delegates to provideDevice.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.internal.LocationModeSource;
import io.foxtrot.android.sdk.internal.NonceSource;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceFactory implements Factory<DeviceInfoProvider>
{
  private static final boolean assertionsDisabled = true;
  private final AppModule module;
  private final Provider<Context> contextProvider;
  /**
   * Yields the NonceSource passed as the module's second argument; the LocationModeSource provider
   * below supplies the third.
   */
  private final Provider<NonceSource> configProvider;
  private final Provider<LocationModeSource> connectivityProvider;

  public DeviceFactory(AppModule module, Provider<Context> contextProvider, Provider<NonceSource> configProvider, Provider<LocationModeSource> connectivityProvider)
  {

    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    } this.module = module;

    if (!assertionsDisabled && contextProvider == null) {
      throw new AssertionError();
    } this.contextProvider = contextProvider;

    if (!assertionsDisabled && configProvider == null) {
      throw new AssertionError();
    } this.configProvider = configProvider;

    if (!assertionsDisabled && connectivityProvider == null) {
      throw new AssertionError();
    } this.connectivityProvider = connectivityProvider;
  }

  @Override
  public DeviceInfoProvider get() { return provideDevice(); }

  public DeviceInfoProvider provideDevice()
  {
    // Each call fetches all three providers afresh in argument order and calls the module again,
    // so nothing is cached here; a null result from the module throws with this message instead of
    // being returned.
    return Preconditions.checkNotNull(this.module.provideDeviceInfo(this.contextProvider.get(), this.configProvider.get(), this.connectivityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returned as the Factory interface.
   */
  public static Factory<DeviceInfoProvider> create(AppModule module, Provider<Context> contextProvider, Provider<NonceSource> configProvider, Provider<LocationModeSource> connectivityProvider)
  {
    return new DeviceFactory(module, contextProvider, configProvider, connectivityProvider);
  }
}
