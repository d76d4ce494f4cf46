/*
 * Creates the SDK's error-reporting objects. It initialises Bugsnag and returns its client, builds
 * a Bugsnag-backed ValueStore that runs on a background pool, and builds a ThrowingErrorReporter.
 * It then makes a FoxtrotErrorHandler that combines these with the error state dispatcher and the
 * session handler. The userDc string given at construction is attached to every Bugsnag report
 * through the beforeNotify callback.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.BugsnagUtil;
import com.bugsnag.android.Client;
import com.bugsnag.android.Configuration;

import io.foxtrot.android.sdk.exceptions.BugsnagErrorReporter;
import io.foxtrot.android.sdk.exceptions.ErrorReporter;
import io.foxtrot.android.sdk.exceptions.FoxtrotErrorHandler;
import io.foxtrot.android.sdk.exceptions.ThrowingErrorReporter;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.deps.google.guava.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

public class DeviceClientIdProvider {

  private final String userDc;

  public DeviceClientIdProvider(String userDc) {
    this.userDc = userDc;
  }

  @Singleton
  public Client provideClient(Context context, ConfigHolder moduleConfig) {
    Configuration errorHandlerConfig = BugsnagUtil.getBugsnagConfig(moduleConfig);
    Bugsnag.init(context, errorHandlerConfig);
    Client foxtrotClient = Bugsnag.getClient();
    foxtrotClient.beforeNotify(error -> applyErrorInfo(context, errorHandlerConfig, error));
    return foxtrotClient;
  }

  private boolean applyErrorInfo(
      Context context,
      Configuration errorHandlerConfig,
      com.bugsnag.android.Error error) {
    BugsnagUtil.setFoxtrotSDKInfoOnError(error, context, errorHandlerConfig);
    BugsnagUtil.setUserDcOnError(error, userDc);
    BugsnagUtil.setAppInfoOnError(error, context);
    BugsnagUtil.setDeviceInfoOnError(context, error);
    return true;
  }

  @Singleton
  public ValueStore provideExceptionSender(
      Client errorHandlerClient,
      Logger logger) {

      // The cached pool is wrapped so that its threads do not keep the process alive at exit, with
      // up to 5 seconds allowed on shutdown, and is then decorated as a listening executor. The
      // cast holds because newCachedThreadPool returns a ThreadPoolExecutor. A new pool is created
      // on every call.
      return BugsnagErrorReporter.create(
          errorHandlerClient,
          ListeningExecutor.of(MoreExecutors.listeningDecorator(MoreExecutors.getExitingExecutorService(
              (ThreadPoolExecutor) Executors.newCachedThreadPool(),
              5L,
              TimeUnit.SECONDS))),
          logger);

  }

  @Singleton
  public ErrorReporter provideExceptionHandler() {
    return ThrowingErrorReporter.create();
  }

  @Singleton
  public ErrorHandler provideCrashReporter(
      ErrorStateDispatcher state,
      ErrorReporter handler,
      ValueStore sender,
      SessionHandler options) {
    return FoxtrotErrorHandler.create(state, handler, sender, options);
  }
}
