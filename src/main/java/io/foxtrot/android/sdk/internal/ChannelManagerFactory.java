/*
 * Dependency-injection factory that builds a ChannelManager by pulling one value from each of nine
 * providers and passing them to PubNubModule.provideChannelManager. The constructor stores the
 * module and the providers, get() delegates to provideChannelManager(), and the static create() is
 * a shorthand for the constructor. No result is cached here, so every get() call resolves each
 * provider again and asks the module for a new manager.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChannelManagerFactory implements Factory<ChannelManager> {
    /**
     * Set to true in the static block, so every `x != null || assertionsOff` check in the
     * constructor passes even with assertions enabled, and a null argument is stored without
     * complaint.
     */
    private static final boolean assertionsOff;

    private final PubNubModule module;

    private final Provider<Function<String, PubNubSubscriber>> clientFactoryProvider;

    private final Provider<Broadcaster> sdkStateProvider;

    private final Provider<ErrorHandler> settingsProvider;

    private final Provider<ScheduledExecutor> executorProvider;

    private final Provider<FlowRouteStore> routeRepositoryProvider;

    private final Provider<DatabaseExecutor> transactionsProvider;

    private final Provider<Logger> loggerProvider;

    private final Provider<Lifecycle> pubNubProvider;

    private final Provider<MessageTracker> trackerProvider;

    static {
        assertionsOff = true;
    }

    @Override
    public ChannelManager get() {
        return provideChannelManager();
    }

    public ChannelManagerFactory(
        PubNubModule module,
        Provider<Function<String, PubNubSubscriber>> clientFactoryProvider,
        Provider<Broadcaster> sdkStateProvider,
        Provider<ErrorHandler> settingsProvider,
        Provider<ScheduledExecutor> executorProvider,
        Provider<FlowRouteStore> routeRepositoryProvider,
        Provider<DatabaseExecutor> transactionsProvider,
        Provider<Logger> loggerProvider,
        Provider<Lifecycle> pubNubProvider,
        Provider<MessageTracker> trackerProvider) {
        assert module != null || assertionsOff;
        this.module = module;
        assert clientFactoryProvider != null || assertionsOff;
        this.clientFactoryProvider = clientFactoryProvider;
        assert sdkStateProvider != null || assertionsOff;
        this.sdkStateProvider = sdkStateProvider;
        assert settingsProvider != null || assertionsOff;
        this.settingsProvider = settingsProvider;
        assert executorProvider != null || assertionsOff;
        this.executorProvider = executorProvider;
        assert routeRepositoryProvider != null || assertionsOff;
        this.routeRepositoryProvider = routeRepositoryProvider;
        assert transactionsProvider != null || assertionsOff;
        this.transactionsProvider = transactionsProvider;
        assert loggerProvider != null || assertionsOff;
        this.loggerProvider = loggerProvider;
        assert pubNubProvider != null || assertionsOff;
        this.pubNubProvider = pubNubProvider;
        assert trackerProvider != null || assertionsOff;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Providers are resolved in the module method's parameter order. Preconditions.checkNotNull
     * throws a NullPointerException with the given message if the module returns null, so callers
     * never receive a null manager.
     */
    public ChannelManager provideChannelManager() {
        return Preconditions.checkNotNull(
            module.provideChannelManager(
                clientFactoryProvider.get(),
                sdkStateProvider.get(),
                settingsProvider.get(),
                executorProvider.get(),
                routeRepositoryProvider.get(),
                transactionsProvider.get(),
                loggerProvider.get(),
                pubNubProvider.get(),
                trackerProvider.get()
            ),
            "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    /**
     * Static entry point used by generated wiring; it only forwards all ten arguments to the
     * constructor, in the same order.
     */
    public static Factory<ChannelManager> create(
        PubNubModule module,
        Provider<Function<String, PubNubSubscriber>> clientFactoryProvider,
        Provider<Broadcaster> sdkStateProvider,
        Provider<ErrorHandler> settingsProvider,
        Provider<ScheduledExecutor> executorProvider,
        Provider<FlowRouteStore> routeRepositoryProvider,
        Provider<DatabaseExecutor> transactionsProvider,
        Provider<Logger> loggerProvider,
        Provider<Lifecycle> pubNubProvider,
        Provider<MessageTracker> trackerProvider) {
        return new ChannelManagerFactory(
            module,
            clientFactoryProvider,
            sdkStateProvider,
            settingsProvider,
            executorProvider,
            routeRepositoryProvider,
            transactionsProvider,
            loggerProvider,
            pubNubProvider,
            trackerProvider
        );
    }
}
