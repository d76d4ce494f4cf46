/*
 * Dagger factory for SDKEventFactory: each get() pulls a SequenceSource from its provider, hands
 * it to SdkModule.createEventRouter and returns the result. Nothing is cached here, so the
 * provider's own scoping decides whether the SequenceSource is shared.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.internal.SequenceSource;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidedEventFactoryFactory implements Factory<SDKEventFactory> {
  private static final boolean $assertionsDisabled;
  private final Provider<SequenceSource> sequenceSourceProvider;
  private final SdkModule module;

  static {
    $assertionsDisabled = true;
  }

  @Override
  public SDKEventFactory get() {
    return provideEventFactory();
  }

  public ProvidedEventFactoryFactory(SdkModule module, Provider<SequenceSource> sequenceSourceProvider) {
    // The flag is always true, so both null assertions below are skipped and nulls are stored as
    // given.
    boolean z = $assertionsDisabled;
    if (!z && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!z && sequenceSourceProvider == null) {
      throw new AssertionError();
    }
    this.sequenceSourceProvider = sequenceSourceProvider;
  }

  public SDKEventFactory provideEventFactory() {
    // The provider is called before the module, and a null router from the module is rejected with
    // the message.
    return Preconditions.checkNotNull(this.module.createEventRouter(this.sequenceSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SDKEventFactory> create(SdkModule module, Provider<SequenceSource> sequenceSourceProvider) {
    return new ProvidedEventFactoryFactory(module, sequenceSourceProvider);
  }
}
