/*
 * Supplies an EventStore built on the events database. get() takes an EventsDatabaseHelper from
 * eventHubProvider and passes it to ProviderModule.provideEventBus, yielding
 * SQLiteEventStore.create(helper). EventHubFactory produces that helper type.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventBusFactory2 implements Factory<EventStore> {
  private final ProviderModule module;

  private final Provider<EventsDatabaseHelper> eventHubProvider;

  public EventBusFactory2(ProviderModule module, Provider<EventsDatabaseHelper> eventHubProvider) {
    assert module != null;
    this.module = module;
    assert eventHubProvider != null;
    this.eventHubProvider = eventHubProvider;
  }

  @Override
  public EventStore get() {
    // Resolves the helper first, then the store; a null store throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideEventBus(eventHubProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventStore> createFactory(ProviderModule module, Provider<EventsDatabaseHelper> eventHubProvider) {
    return new EventBusFactory2(module, eventHubProvider);
  }
}
