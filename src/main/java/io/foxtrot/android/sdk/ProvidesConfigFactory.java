/*
 * Supplies a ConfigHolder for injection. Each get() pulls an SdkModel from the provider, hands it
 * to SdkModule.loadConfig and returns the result; a null result becomes a NullPointerException
 * carrying the @Provides message.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesConfigFactory implements Factory {
	/**
	 * Set to true in the static block, so the constructor's null checks never throw. A null module
	 * or provider fails later, with a NullPointerException, when provideConfig runs.
	 */
	private static final boolean assertionsDisabled;

	static {
		assertionsDisabled = true;
	}

	private final SdkModule module;

	private final Provider<SdkModel> configSourceProvider;

	@Override
	public Object get() {
		return provideConfig();
	}

	public ProvidesConfigFactory(final SdkModule module, final Provider<SdkModel> configSourceProvider) {
		if (!assertionsDisabled && module == null) {
			throw new AssertionError();
		}
		this.module = module;
		if (!assertionsDisabled && configSourceProvider == null) {
			throw new AssertionError();
		}
		this.configSourceProvider = configSourceProvider;
	}

	public ConfigHolder provideConfig() {
		return Preconditions.checkNotNull(module.loadConfig(configSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<ConfigHolder> create(final SdkModule module, final Provider<SdkModel> configSourceProvider) {
		return new ProvidesConfigFactory(module, configSourceProvider);
	}
}
