/*
 * Builds a RequestMatcher by feeding fourteen dependencies into ServiceModule.createScheduler.
 * These include an ApiClient, a session manager, a network-operation controller, a Syncable, user
 * settings, a WakeLockController, a MetricsRecorder, a route-activity controller, the Android
 * Context, a channel manager, a model store, a sync listener, a route-state dispatcher and a
 * Lifecycle. SdkStateFactory, DeviceInfoFactory and MetricsRecorderFactory produce the Syncable,
 * WakeLockController and MetricsRecorder types that this factory takes providers for. Providers
 * are stored at construction. Each request re-fetches all fourteen values in parameter order and
 * calls the module again, rejecting a null result.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteSyncListener;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link ServiceModule#createScheduler(ApiClient,
 * SessionManager, NetworkOperationConsumerController, Syncable, UserSettingsHolder, WakeLockController,
 * MetricsRecorder, RouteActivityController, Context, ChannelManager, ModelStore, RouteSyncListener, RouteStateDispatcher,
 * Lifecycle)}.
 *
 */
public final class SessionComponentFactory implements Factory<RequestMatcher> {
  /**
   * Performs the work in createScheduler; it is set once in the constructor and used on every
   * provide().
   */
  private final ServiceModule module;

  private final Provider<ApiClient> firstProvider;

  private final Provider<SessionManager> secondProvider;

  private final Provider<NetworkOperationConsumerController> thirdProvider;

  private final Provider<Syncable> fourthProvider;

  private final Provider<UserSettingsHolder> fifthProvider;

  private final Provider<WakeLockController> sixthProvider;

  private final Provider<MetricsRecorder> seventhProvider;

  private final Provider<RouteActivityController> eighthProvider;

  /**
   * The Context provider comes ninth in createScheduler's parameter order, after the
   * RouteActivityController, so it sits between eighthProvider and ninthProvider here. Keeping
   * that slot in the constructor, provide() and create() keeps the arguments aligned.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ChannelManager> ninthProvider;

  private final Provider<ModelStore> tenthProvider;

  private final Provider<RouteSyncListener> eleventhProvider;

  private final Provider<RouteStateDispatcher> twelfthProvider;

  private final Provider<Lifecycle> thirteenthProvider;

  public SessionComponentFactory(
      ServiceModule module,
      Provider<ApiClient> firstProvider,
      Provider<SessionManager> secondProvider,
      Provider<NetworkOperationConsumerController> thirdProvider,
      Provider<Syncable> fourthProvider,
      Provider<UserSettingsHolder> fifthProvider,
      Provider<WakeLockController> sixthProvider,
      Provider<MetricsRecorder> seventhProvider,
      Provider<RouteActivityController> eighthProvider,
      Provider<Context> contextProvider,
      Provider<ChannelManager> ninthProvider,
      Provider<ModelStore> tenthProvider,
      Provider<RouteSyncListener> eleventhProvider,
      Provider<RouteStateDispatcher> twelfthProvider,
      Provider<Lifecycle> thirteenthProvider) {
    // Java assertions are off unless enabled at runtime. In that case these lines only assign, and
    // a null provider fails later at its get() call in provide().
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
    assert thirdProvider != null;
    this.thirdProvider = thirdProvider;
    assert fourthProvider != null;
    this.fourthProvider = fourthProvider;
    assert fifthProvider != null;
    this.fifthProvider = fifthProvider;
    assert sixthProvider != null;
    this.sixthProvider = sixthProvider;
    assert seventhProvider != null;
    this.seventhProvider = seventhProvider;
    assert eighthProvider != null;
    this.eighthProvider = eighthProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert ninthProvider != null;
    this.ninthProvider = ninthProvider;
    assert tenthProvider != null;
    this.tenthProvider = tenthProvider;
    assert eleventhProvider != null;
    this.eleventhProvider = eleventhProvider;
    assert twelfthProvider != null;
    this.twelfthProvider = twelfthProvider;
    assert thirteenthProvider != null;
    this.thirteenthProvider = thirteenthProvider;
  }

  /**
   * Delegating to provide() means both access paths apply the same null check to the module's
   * result.
   */
  @Override
  public RequestMatcher get() {
    return provide();
  }

  /**
   * Fourteen get() calls run once each, left to right. If the Syncable provider throws, for
   * example, only the ApiClient, SessionManager and NetworkOperationConsumerController have been
   * fetched, and createScheduler is never invoked. Values from providers are not null-checked
   * here; only the RequestMatcher returned by the module is.
   */
  public RequestMatcher provide() {
    return Preconditions.checkNotNull(
        module.createScheduler(
            firstProvider.get(),
            secondProvider.get(),
            thirdProvider.get(),
            fourthProvider.get(),
            fifthProvider.get(),
            sixthProvider.get(),
            seventhProvider.get(),
            eighthProvider.get(),
            contextProvider.get(),
            ninthProvider.get(),
            tenthProvider.get(),
            eleventhProvider.get(),
            twelfthProvider.get(),
            thirteenthProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the new instance as a Factory of RequestMatcher, hiding the concrete class from
   * callers.
   */
  public static Factory<RequestMatcher> create(
      ServiceModule module,
      Provider<ApiClient> firstProvider,
      Provider<SessionManager> secondProvider,
      Provider<NetworkOperationConsumerController> thirdProvider,
      Provider<Syncable> fourthProvider,
      Provider<UserSettingsHolder> fifthProvider,
      Provider<WakeLockController> sixthProvider,
      Provider<MetricsRecorder> seventhProvider,
      Provider<RouteActivityController> eighthProvider,
      Provider<Context> contextProvider,
      Provider<ChannelManager> ninthProvider,
      Provider<ModelStore> tenthProvider,
      Provider<RouteSyncListener> eleventhProvider,
      Provider<RouteStateDispatcher> twelfthProvider,
      Provider<Lifecycle> thirteenthProvider) {
    // The argument sequence repeats the constructor's, including the Context slot. Because the
    // provider types are all distinct, reordering two of them fails compilation.
    return new SessionComponentFactory(
        module,
        firstProvider,
        secondProvider,
        thirdProvider,
        fourthProvider,
        fifthProvider,
        sixthProvider,
        seventhProvider,
        eighthProvider,
        contextProvider,
        ninthProvider,
        tenthProvider,
        eleventhProvider,
        twelfthProvider,
        thirteenthProvider);
  }
}
