/*
 * Builds the RouteEventListener for injection. It resolves an EventSink, an SDKEventFactory and a
 * BackgroundHandlerThread from their providers and passes them to SdkModule.createEventDispatcher.
 * The factory keeps no instance, so each get() queries every provider again and calls the module
 * method again. A null result is rejected by Preconditions.checkNotNull with a
 * NullPointerException.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.events.RouteEventListener;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesEventDispatcherFactory implements Factory {
	/**
	 * Set to true in the static block, so the constructor's checks never throw. A null argument
	 * instead surfaces as a NullPointerException inside provideEventDispatcher.
	 */
	private static final boolean assertionsDisabled;

	static {
		assertionsDisabled = true;
	}

	private final SdkModule module;

	private final Provider<EventSink> eventBusProvider;

	private final Provider<SDKEventFactory> eventRouterProvider;

	/**
	 * Supplies the BackgroundHandlerThread; createEventDispatcher passes only its getHandler()
	 * result on to the listener.
	 */
	private final Provider<BackgroundHandlerThread> sdkHolderProvider;

	@Override
	public Object get() {
		return provideEventDispatcher();
	}

	public ProvidesEventDispatcherFactory(
		final SdkModule module,
		final Provider<EventSink> eventBusProvider,
		final Provider<SDKEventFactory> eventRouterProvider,
		final Provider<BackgroundHandlerThread> sdkHolderProvider) {
		if (!assertionsDisabled && module == null) {
			throw new AssertionError();
		}
		this.module = module;
		if (!assertionsDisabled && eventBusProvider == null) {
			throw new AssertionError();
		}
		this.eventBusProvider = eventBusProvider;
		if (!assertionsDisabled && eventRouterProvider == null) {
			throw new AssertionError();
		}
		this.eventRouterProvider = eventRouterProvider;
		if (!assertionsDisabled && sdkHolderProvider == null) {
			throw new AssertionError();
		}
		this.sdkHolderProvider = sdkHolderProvider;
	}

	public RouteEventListener provideEventDispatcher() {
		// Java evaluates arguments left to right, so the event sink is resolved before the event
		// factory, and that before the handler thread.
		return Preconditions.checkNotNull(
			module.createEventDispatcher(eventBusProvider.get(), eventRouterProvider.get(), sdkHolderProvider.get()),
			"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<RouteEventListener> create(
		final SdkModule module,
		final Provider<EventSink> eventBusProvider,
		final Provider<SDKEventFactory> eventRouterProvider,
		final Provider<BackgroundHandlerThread> sdkHolderProvider) {
		return new ProvidesEventDispatcherFactory(module, eventBusProvider, eventRouterProvider, sdkHolderProvider);
	}
}
