/*
 * Dagger factory that supplies a StateChangeBroadcaster from SdkModule.createStateRegistry,
 * calling the module again on every get() rather than caching.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.state.StateChangeBroadcaster;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class ProvidedStateRepositoryFactory implements Factory<StateChangeBroadcaster> {
  private static final boolean $assertionsDisabled;
  private final SdkModule module;

  static {
    // Always true, so the constructor accepts a null module without throwing.
    $assertionsDisabled = true;
  }

  @Override
  public StateChangeBroadcaster get() {
    return provideStateRepository();
  }

  public ProvidedStateRepositoryFactory(SdkModule module) {
    if (!$assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  public StateChangeBroadcaster provideStateRepository() {
    // A null registry from the module is rejected here with the message.
    return Preconditions.checkNotNull(this.module.createStateRegistry(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StateChangeBroadcaster> create(SdkModule module) {
    return new ProvidedStateRepositoryFactory(module);
  }
}
