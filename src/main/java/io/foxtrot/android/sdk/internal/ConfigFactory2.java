/*
 * Dependency-injection factory that produces the DeviceIdentifier by resolving an Android Context
 * and passing it to PubNubModule.provideConfig, rejecting a null result with a
 * NullPointerException.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigFactory2 implements Factory<DeviceIdentifier> {
    private static final boolean assertionsOff;

    private final PubNubModule module;

    private final Provider<Context> contextProvider;

    static {
        assertionsOff = true;
    }

    @Override
    public DeviceIdentifier get() {
        return provideConfig();
    }

    public ConfigFactory2(PubNubModule module, Provider<Context> contextProvider) {
        assert module != null || assertionsOff;
        this.module = module;
        assert contextProvider != null || assertionsOff;
        this.contextProvider = contextProvider;
    }

    /**
     * Resolves the Context afresh on each call; nothing is cached in this factory.
     */
    public DeviceIdentifier provideConfig() {
        return Preconditions.checkNotNull(
            module.provideConfig(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<DeviceIdentifier> create(PubNubModule module, Provider<Context> contextProvider) {
        return new ConfigFactory2(module, contextProvider);
    }
}
