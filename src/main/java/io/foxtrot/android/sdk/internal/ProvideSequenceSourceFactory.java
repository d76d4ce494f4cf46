/*
 * A Dagger Factory for the OperationFactory. On each call it takes a SequenceSource from its
 * provider and hands it to ServiceModule2.provideSequenceSource, which wraps it with
 * PendingOperationFactory.create. A null result is rejected.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideSequenceSourceFactory implements Factory<OperationFactory> {
    private static final boolean $assertionsDisabled;
    private final ServiceModule2 module;
    private final Provider<SequenceSource> sequenceProvider;

    public OperationFactory get() {
        return provide();
    }

    public ProvideSequenceSourceFactory(ServiceModule2 module, Provider<SequenceSource> sequenceProvider) {
        // z is true, so both arguments are stored without a null check.
        boolean z = $assertionsDisabled;
        if (z || module != null) {
            this.module = module;
            if (z || sequenceProvider != null) {
                this.sequenceProvider = sequenceProvider;
                return;
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    public OperationFactory provide() {
        return (OperationFactory) Preconditions.checkNotNull(this.module.provideSequenceSource(this.sequenceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OperationFactory> create(ServiceModule2 module, Provider<SequenceSource> sequenceProvider) {
        return new ProvideSequenceSourceFactory(module, sequenceProvider);
    }

    static {
        $assertionsDisabled = true;
    }
}
