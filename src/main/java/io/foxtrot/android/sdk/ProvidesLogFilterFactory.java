/*
 * Produces the VerbosityLogger by passing the injected Context to SdkModule.createLogFilter. That
 * method reads the logcat verbosity integer resource and maps negative values to
 * Integer.MAX_VALUE. A null result raises a NullPointerException.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.internal.VerbosityLogger;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesLogFilterFactory implements Factory {
	/**
	 * Set to true in the static block, so the constructor's checks never throw. A null argument
	 * fails in provideLogFilter instead.
	 */
	private static final boolean assertionsDisabled;

	static {
		assertionsDisabled = true;
	}

	private final SdkModule module;

	private final Provider<Context> contextProvider;

	@Override
	public Object get() {
		return provideLogFilter();
	}

	public ProvidesLogFilterFactory(final SdkModule module, final Provider<Context> contextProvider) {
		if (!assertionsDisabled && module == null) {
			throw new AssertionError();
		}
		this.module = module;
		if (!assertionsDisabled && contextProvider == null) {
			throw new AssertionError();
		}
		this.contextProvider = contextProvider;
	}

	public VerbosityLogger provideLogFilter() {
		return Preconditions.checkNotNull(module.createLogFilter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<VerbosityLogger> create(final SdkModule module, final Provider<Context> contextProvider) {
		return new ProvidesLogFilterFactory(module, contextProvider);
	}
}
