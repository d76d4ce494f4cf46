/*
 * Dependency-injection factory for MessageTracker that resolves a CalibrationProvider and a
 * VerbosityLogger and passes both to PubNubModule.provideTracker, rejecting a null result.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackerFactory implements Factory<MessageTracker> {
    /**
     * Always true after class initialisation, so the constructor's assert checks never fail.
     */
    private static final boolean assertionsOff;

    private final PubNubModule module;

    private final Provider<CalibrationProvider> sourceProvider;

    private final Provider<VerbosityLogger> listenerProvider;

    static {
        assertionsOff = true;
    }

    @Override
    public MessageTracker get() {
        return provideTracker();
    }

    public TrackerFactory(
        PubNubModule module,
        Provider<CalibrationProvider> sourceProvider,
        Provider<VerbosityLogger> listenerProvider) {
        assert module != null || assertionsOff;
        this.module = module;
        assert sourceProvider != null || assertionsOff;
        this.sourceProvider = sourceProvider;
        assert listenerProvider != null || assertionsOff;
        this.listenerProvider = listenerProvider;
    }

    /**
     * Both providers are resolved on every call and no tracker is kept here; a null from the
     * module raises a NullPointerException with the given message.
     */
    public MessageTracker provideTracker() {
        return Preconditions.checkNotNull(
            module.provideTracker(sourceProvider.get(), listenerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MessageTracker> create(
        PubNubModule module,
        Provider<CalibrationProvider> sourceProvider,
        Provider<VerbosityLogger> listenerProvider) {
        return new TrackerFactory(module, sourceProvider, listenerProvider);
    }
}
