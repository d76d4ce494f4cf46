/*
 * Dependency-injection factory for the function that turns a subscribe key into a
 * PubNubSubscriber. It resolves a DeviceIdentifier and a ConfigHolder from its providers and hands
 * them to PubNubModule.provideClientFactory on each get(), rejecting a null result.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClientFactory
    implements
        Factory<Function<String, PubNubSubscriber>> {
    private static final boolean assertionsOff;

    private final PubNubModule module;

    private final Provider<DeviceIdentifier> configProvider;

    private final Provider<ConfigHolder> configHolderProvider;

    static {
        assertionsOff = true;
    }

    @Override
    public Function<String, PubNubSubscriber> get() {
        return provideClientFactory();
    }

    public ClientFactory(PubNubModule module, Provider<DeviceIdentifier> configProvider,
                         Provider<ConfigHolder> configHolderProvider) {
        assert module != null || assertionsOff;
        this.module = module;
        assert configProvider != null || assertionsOff;
        this.configProvider = configProvider;
        // Unlike the other two arguments, this provider is stored with no assert in front of it.
        this.configHolderProvider = configHolderProvider;
    }

    /**
     * Both providers are resolved on every call, so each call yields a new function object from
     * the module.
     */
    public Function<String, PubNubSubscriber> provideClientFactory() {
        return Preconditions.checkNotNull(
            module.provideClientFactory(configProvider.get(), configHolderProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<Function<String, PubNubSubscriber>> create(
        PubNubModule module, Provider<DeviceIdentifier> configProvider,
        Provider<ConfigHolder> configHolderProvider) {
        return new ClientFactory(module, configProvider, configHolderProvider);
    }
}
