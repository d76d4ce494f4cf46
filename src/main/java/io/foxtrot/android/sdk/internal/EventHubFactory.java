/*
 * Supplies the EventsDatabaseHelper that EventStore creation consumes. get() passes a Context from
 * contextProvider to ProviderModule.provideEventHub, which calls
 * EventsDatabaseHelper.getInstance(context) rather than a create method.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventHubFactory implements Factory<EventsDatabaseHelper> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public EventHubFactory(ProviderModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public EventsDatabaseHelper get() {
    // A null helper throws NullPointerException with the message below rather than being returned.
    return Preconditions.checkNotNull(
        module.provideEventHub(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventsDatabaseHelper> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new EventHubFactory(module, contextProvider);
  }
}
