/*
 * Supplies a SessionHandler for dependency injection. The constructor stores an SdkModule and four
 * providers. Each call to get() or provide() pulls one value from every provider and passes them
 * to the module's provideRouteTracker method. Nothing is cached here, so every call asks the
 * module again and returns whatever it builds.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DependencyFactory implements Factory {
    private static final boolean assertionsOff;
    private final SdkModule module;
    private final Provider<DatabaseExecutor> executorProvider;
    private final Provider<ModelStore> modelStoreProvider;
    private final Provider<Selection> settingsProvider;
    private final Provider<Broadcaster> listenerProvider;

    public DependencyFactory(SdkModule module,
                             Provider<DatabaseExecutor> executorProvider,
                             Provider<ModelStore> modelStoreProvider,
                             Provider<Selection> settingsProvider,
                             Provider<Broadcaster> listenerProvider) {
        // Because the static block sets assertionsOff to true, each of these assert conditions
        // holds whatever the argument is, so every argument is stored as given.
        assert module != null || assertionsOff;
        this.module = module;
        assert executorProvider != null || assertionsOff;
        this.executorProvider = executorProvider;
        assert modelStoreProvider != null || assertionsOff;
        this.modelStoreProvider = modelStoreProvider;
        assert settingsProvider != null || assertionsOff;
        this.settingsProvider = settingsProvider;
        assert listenerProvider != null || assertionsOff;
        this.listenerProvider = listenerProvider;
    }

    @Override
    public Object get() {
        return provide();
    }

    /**
     * Pulls from the providers in the order executor, model store, settings, listener. A null
     * result from the module throws a NullPointerException with the message below instead of
     * reaching the caller.
     */
    public SessionHandler provide() {
        return Preconditions.checkNotNull(
                module.provideRouteTracker(executorProvider.get(), modelStoreProvider.get(), settingsProvider.get(), listenerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point used in place of the constructor; it returns the same object typed as a
     * Factory of SessionHandler.
     */
    public static Factory<SessionHandler> create(SdkModule module,
                                                 Provider<DatabaseExecutor> executorProvider,
                                                 Provider<ModelStore> modelStoreProvider,
                                                 Provider<Selection> settingsProvider,
                                                 Provider<Broadcaster> listenerProvider) {
        return new DependencyFactory(module, executorProvider, modelStoreProvider, settingsProvider, listenerProvider);
    }

    // The null checks on the providers are always disabled.
    static {
        assertionsOff = true;
    }
}
