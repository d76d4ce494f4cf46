/*
 * Builds the ErrorHandler by taking one instance from each of four providers (error state
 * dispatcher, ErrorReporter, ValueStore, SessionHandler) and passing them to
 * DeviceClientIdProvider.provideCrashReporter. ErrorReporter and ValueStore are the types returned
 * by provideExceptionHandler and provideExceptionSender, which ExceptionHandlerFactory and
 * ExceptionSenderFactory wrap. Nothing is cached, so each get() calls every provider and the
 * module method again.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.exceptions.ErrorReporter;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrashReporterFactory implements Factory<ErrorHandler> {
  private static final boolean $assertionsDisabled = true;

  private final DeviceClientIdProvider module;
  private final Provider<ErrorStateDispatcher> stateProvider;
  private final Provider<ErrorReporter> handlerProvider;
  private final Provider<ValueStore> senderProvider;
  private final Provider<SessionHandler> optionsProvider;

  public CrashReporterFactory(
      DeviceClientIdProvider module, Provider<ErrorStateDispatcher> stateProvider,
      Provider<ErrorReporter> handlerProvider, Provider<ValueStore> senderProvider,
      Provider<SessionHandler> optionsProvider) {
    // The guard constant is true, so none of these null checks ever fires, as in the other
    // factories.
    if (!$assertionsDisabled && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!$assertionsDisabled && stateProvider == null) {
      throw new AssertionError();
    }
    this.stateProvider = stateProvider;
    if (!$assertionsDisabled && handlerProvider == null) {
      throw new AssertionError();
    }
    this.handlerProvider = handlerProvider;
    if (!$assertionsDisabled && senderProvider == null) {
      throw new AssertionError();
    }
    this.senderProvider = senderProvider;
    if (!$assertionsDisabled && optionsProvider == null) {
      throw new AssertionError();
    }
    this.optionsProvider = optionsProvider;
  }

  @Override
  public ErrorHandler get() {
    return provideCrashReporter();
  }

  public ErrorHandler provideCrashReporter() {
    // The providers are read left to right, and their order must match provideCrashReporter(state,
    // handler, sender, options). A null from the module raises NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideCrashReporter(
            stateProvider.get(), handlerProvider.get(), senderProvider.get(), optionsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ErrorHandler> create(
      DeviceClientIdProvider module, Provider<ErrorStateDispatcher> stateProvider,
      Provider<ErrorReporter> handlerProvider, Provider<ValueStore> senderProvider,
      Provider<SessionHandler> optionsProvider) {
    return new CrashReporterFactory(
        module, stateProvider, handlerProvider, senderProvider, optionsProvider);
  }
}
