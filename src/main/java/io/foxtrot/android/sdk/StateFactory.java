/*
 * Supplies a ConnectivityChecker by taking a Context and a Broadcaster from their providers and
 * handing both to AppModule.provideNetworkConnectivityListener. get delegates to
 * provideDeviceState, and create is a static wrapper around the constructor.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StateFactory implements Factory<ConnectivityChecker>
{
  private static final boolean assertionsDisabled = true;
  private final AppModule module;
  private final Provider<Context> contextProvider;
  /**
   * This provider yields a Broadcaster, which goes in as the module's second argument.
   */
  private final Provider<Broadcaster> stateStoreProvider;

  public StateFactory(AppModule module, Provider<Context> contextProvider, Provider<Broadcaster> stateStoreProvider)
  {

    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    } this.module = module;

    if (!assertionsDisabled && contextProvider == null) {
      throw new AssertionError();
    } this.contextProvider = contextProvider;

    if (!assertionsDisabled && stateStoreProvider == null) {
      throw new AssertionError();
    } this.stateStoreProvider = stateStoreProvider;
  }

  @Override
  public ConnectivityChecker get()
  {
    return provideDeviceState();
  }

  public ConnectivityChecker provideDeviceState()
  {
    // The Context is fetched before the Broadcaster, and each call repeats both fetches and the
    // module call; if the module returns null, checkNotNull throws with this message instead of
    // returning null.
    return Preconditions.checkNotNull(this.module.provideNetworkConnectivityListener(this.contextProvider.get(), this.stateStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectivityChecker> create(AppModule module, Provider<Context> contextProvider, Provider<Broadcaster> stateStoreProvider)
  {
    return new StateFactory(module, contextProvider, stateStoreProvider);
  }
}
