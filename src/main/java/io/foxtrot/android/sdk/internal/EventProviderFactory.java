/*
 * A Dagger factory that builds an EventSink on each get. It takes an EventStore, a ConfigHolder
 * and a BackgroundHandlerThread from their providers and hands them to ServiceModule.createEvents.
 * It caches nothing itself, so every call goes back to the module.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.BackgroundHandlerThread;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventProviderFactory implements Factory<EventSink> {
  private final ServiceModule module;

  private final Provider<EventStore> eventsProvider;

  private final Provider<ConfigHolder> storeProvider;

  private final Provider<BackgroundHandlerThread> sdkProvider;

  public EventProviderFactory(
      ServiceModule module,
      Provider<EventStore> eventsProvider,
      Provider<ConfigHolder> storeProvider,
      Provider<BackgroundHandlerThread> sdkProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, when get dereferences it.
    assert module != null;
    this.module = module;
    assert eventsProvider != null;
    this.eventsProvider = eventsProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert sdkProvider != null;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public EventSink get() {
    return provideEvents();
  }

  public EventSink provideEvents() {
    // Providers are queried in parameter order. A null from the module is turned into an exception
    // carrying the message below instead of a null sink.
    return Preconditions.checkNotNull(module.createEvents(eventsProvider.get(), storeProvider.get(), sdkProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor, typed as Factory so callers depend
   * only on get.
   */
  public static Factory<EventSink> create(
      ServiceModule module,
      Provider<EventStore> eventsProvider,
      Provider<ConfigHolder> storeProvider,
      Provider<BackgroundHandlerThread> sdkProvider) {
    return new EventProviderFactory(module, eventsProvider, storeProvider, sdkProvider);
  }
}
