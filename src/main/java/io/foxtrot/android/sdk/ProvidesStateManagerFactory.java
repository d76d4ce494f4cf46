/*
 * Builds the RouteStateDispatcher. Each get() resolves a DatabaseExecutor, a FlowRouteStore, a
 * Logger and a RouteEventListener and hands them, in that order, to SdkModule.createStateManager,
 * which delegates to RouteStateDispatcherImpl.create. The listener is the type
 * SdkModule.createEventDispatcher returns, and the Logger is the type createSnapshotStore returns.
 * The factory stores nothing but its inputs, so every call repeats the lookups and the module
 * call.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.events.RouteEventListener;
import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesStateManagerFactory implements Factory {
	/**
	 * Set to true in the static block, so no constructor check ever throws. A null module or
	 * provider fails with a NullPointerException inside provideStateManager.
	 */
	private static final boolean assertionsDisabled;

	static {
		assertionsDisabled = true;
	}

	private final SdkModule module;

	/**
	 * Supplies the DatabaseExecutor, the first argument to createStateManager.
	 */
	private final Provider<DatabaseExecutor> storageHandleProvider;

	private final Provider<FlowRouteStore> eventQueueProvider;

	/**
	 * Supplies a Logger, passed third to createStateManager.
	 */
	private final Provider<Logger> snapshotStoreProvider;

	/**
	 * Supplies the RouteEventListener, passed last to createStateManager.
	 */
	private final Provider<RouteEventListener> eventDispatcherProvider;

	@Override
	public Object get() {
		return provideStateManager();
	}

	public ProvidesStateManagerFactory(
		final SdkModule module,
		final Provider<DatabaseExecutor> storageHandleProvider,
		final Provider<FlowRouteStore> eventQueueProvider,
		final Provider<Logger> snapshotStoreProvider,
		final Provider<RouteEventListener> eventDispatcherProvider) {
		if (!assertionsDisabled && module == null) {
			throw new AssertionError();
		}
		this.module = module;
		if (!assertionsDisabled && storageHandleProvider == null) {
			throw new AssertionError();
		}
		this.storageHandleProvider = storageHandleProvider;
		if (!assertionsDisabled && eventQueueProvider == null) {
			throw new AssertionError();
		}
		this.eventQueueProvider = eventQueueProvider;
		if (!assertionsDisabled && snapshotStoreProvider == null) {
			throw new AssertionError();
		}
		this.snapshotStoreProvider = snapshotStoreProvider;
		if (!assertionsDisabled && eventDispatcherProvider == null) {
			throw new AssertionError();
		}
		this.eventDispatcherProvider = eventDispatcherProvider;
	}

	/**
	 * Resolves the providers left to right in createStateManager's parameter order.
	 * Preconditions.checkNotNull turns a null dispatcher into a NullPointerException instead of
	 * letting it reach callers.
	 */
	public RouteStateDispatcher provideStateManager() {
		return Preconditions.checkNotNull(
			module.createStateManager(storageHandleProvider.get(), eventQueueProvider.get(), snapshotStoreProvider.get(), eventDispatcherProvider.get()),
			"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<RouteStateDispatcher> create(
		final SdkModule module,
		final Provider<DatabaseExecutor> storageHandleProvider,
		final Provider<FlowRouteStore> eventQueueProvider,
		final Provider<Logger> snapshotStoreProvider,
		final Provider<RouteEventListener> eventDispatcherProvider) {
		return new ProvidesStateManagerFactory(
			module,
			storageHandleProvider,
			eventQueueProvider,
			snapshotStoreProvider,
			eventDispatcherProvider);
	}
}
