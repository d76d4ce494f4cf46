/*
 * Supplies a WakeLockFactory by fetching a Context from its provider and passing it to
 * AppModule.provideWakeLockFactory; get delegates to provideStorage, and create wraps the
 * constructor.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.internal.WakeLockFactory;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageFactory implements Factory<WakeLockFactory>
{
  private static final boolean assertionsDisabled = true;
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public StorageFactory(AppModule module, Provider<Context> contextProvider)
  {

    if (!assertionsDisabled && module == null) {
      throw new AssertionError();
    } this.module = module;

    if (!assertionsDisabled && contextProvider == null) {
      throw new AssertionError();
    } this.contextProvider = contextProvider;
  }

  @Override
  public WakeLockFactory get() { return provideStorage(); }

  public WakeLockFactory provideStorage()
  {
    // A Context is fetched and the module called on each get, with no caching; a null from the
    // module throws with this message.
    return Preconditions.checkNotNull(this.module.provideWakeLockFactory(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WakeLockFactory> create(AppModule module, Provider<Context> contextProvider)
  {
    return new StorageFactory(module, contextProvider);
  }
}
