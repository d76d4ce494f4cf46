/*
 * Produces a RouteSnapshotSyncNotifier by taking a Logger from the given provider and handing it
 * to SdkModule.createRouteSnapshotStore. Each get fetches the Logger and calls the module again,
 * so nothing is cached in this class.
 */
package io.foxtrot.android.sdk;

import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteSnapshotFactory implements Factory<RouteSnapshotSyncNotifier> {
  private final SdkModule module;

  private final Provider<Logger> engineProvider;

  public RouteSnapshotFactory(SdkModule module, Provider<Logger> engineProvider) {
    assert module != null;
    this.module = module;
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  @Override
  public RouteSnapshotSyncNotifier get() {
    return buildNotifier();
  }

  public RouteSnapshotSyncNotifier buildNotifier() {
    // If the module returns null, checkNotNull throws with the message below, so the caller never
    // receives null.
    return Preconditions.checkNotNull(
        module.createRouteSnapshotStore(engineProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteSnapshotSyncNotifier> create(
      SdkModule module, Provider<Logger> engineProvider) {
    return new RouteSnapshotFactory(module, engineProvider);
  }
}
