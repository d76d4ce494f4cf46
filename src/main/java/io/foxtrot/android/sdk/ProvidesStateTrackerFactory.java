/*
 * Builds the ErrorStateDispatcher. get() resolves a Logger, an EventSink and an SDKEventFactory
 * and passes them to SdkModule.createStateTracker, which delegates to
 * ErrorStateDispatcherImpl.create. Each call repeats both the provider lookups and the module
 * call, and Preconditions.checkNotNull turns a null result into a NullPointerException.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesStateTrackerFactory implements Factory {
	/**
	 * Set to true in the static block, so the constructor's null checks never throw. A null input
	 * fails in provideStateTracker instead.
	 */
	private static final boolean assertionsDisabled;

	static {
		assertionsDisabled = true;
	}

	private final SdkModule module;

	/**
	 * Supplies the Logger passed first to createStateTracker.
	 */
	private final Provider<Logger> snapshotStoreProvider;

	private final Provider<EventSink> eventBusProvider;

	private final Provider<SDKEventFactory> eventRouterProvider;

	@Override
	public Object get() {
		return provideStateTracker();
	}

	public ProvidesStateTrackerFactory(
		final SdkModule module,
		final Provider<Logger> snapshotStoreProvider,
		final Provider<EventSink> eventBusProvider,
		final Provider<SDKEventFactory> eventRouterProvider) {
		if (!assertionsDisabled && module == null) {
			throw new AssertionError();
		}
		this.module = module;
		if (!assertionsDisabled && snapshotStoreProvider == null) {
			throw new AssertionError();
		}
		this.snapshotStoreProvider = snapshotStoreProvider;
		if (!assertionsDisabled && eventBusProvider == null) {
			throw new AssertionError();
		}
		this.eventBusProvider = eventBusProvider;
		if (!assertionsDisabled && eventRouterProvider == null) {
			throw new AssertionError();
		}
		this.eventRouterProvider = eventRouterProvider;
	}

	/**
	 * Arguments are evaluated left to right, so the Logger is resolved before the event sink and
	 * the event factory.
	 */
	public ErrorStateDispatcher provideStateTracker() {
		return Preconditions.checkNotNull(
			module.createStateTracker(snapshotStoreProvider.get(), eventBusProvider.get(), eventRouterProvider.get()),
			"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<ErrorStateDispatcher> create(
		final SdkModule module,
		final Provider<Logger> snapshotStoreProvider,
		final Provider<EventSink> eventBusProvider,
		final Provider<SDKEventFactory> eventRouterProvider) {
		return new ProvidesStateTrackerFactory(
			module, snapshotStoreProvider, eventBusProvider, eventRouterProvider);
	}
}
