/*
 * Supplies the component's two shared threading objects. Each method builds a new one per call, so
 * sharing depends on the component's caching.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.deps.google.guava.util.concurrent.MoreExecutors;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Named;
import javax.inject.Singleton;

public class SdkThreadModule {
	@Named("main-single-thread-executor") @Singleton
	public ScheduledExecutor mainThreadExecutor() {
		// One core thread runs tasks one at a time. Guava's exiting wrapper makes that thread a
		// daemon and adds a shutdown hook that stops the pool at JVM exit.
		return ScheduledExecutor.of(
			MoreExecutors.listeningDecorator(
				MoreExecutors.getExitingScheduledExecutorService(
					new ScheduledThreadPoolExecutor(1)
				)
			)
		);
	}

	@Singleton
	public BackgroundHandlerThread backgroundHandler() {
		return BackgroundHandlerThread.create("background-handler-thread");
	}
}
