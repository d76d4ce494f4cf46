/*
 * Dagger factory that supplies a Broadcaster by calling SdkModule.createExecutorProvider on every
 * get(), keeping no cached instance of its own.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

public final class ProvidedBroadcasterFactory implements Factory<Broadcaster> {
  private static final boolean $assertionsDisabled;
  private final SdkModule module;

  static {
    // Always true, so the constructor's null assertion never throws, and a null module fails only
    // when a Broadcaster is first requested.
    $assertionsDisabled = true;
  }

  @Override
  public Broadcaster get() {
    return provideBroadcaster();
  }

  public ProvidedBroadcasterFactory(SdkModule module) {
    if (!$assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  public Broadcaster provideBroadcaster() {
    // A null result from the module is rejected here with the given message.
    return Preconditions.checkNotNull(this.module.createExecutorProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Broadcaster> create(SdkModule module) {
    return new ProvidedBroadcasterFactory(module);
  }
}
