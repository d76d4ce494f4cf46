package io.foxtrot.android.sdk.state;

import android.os.Handler;

import io.foxtrot.common.core.models.route.OptimizedRoute;

import java.util.EnumSet;

import javax.annotation.Nonnull;

/**
 * Receives route callbacks on the Handler it supplies. That Handler must not be null, or
 * registration fails.
 */
public abstract class RouteStateListener {

    public abstract Handler getHandler();

    /**
     * Called whenever the current route changes.
     */
    public void onRouteChanged(@Nonnull OptimizedRoute route, @Nonnull EnumSet<RouteChangeInfo> changeInfo) {}

    /**
     * Called when all routes are finished.
     * Listeners can get notified of this event immediately after registering.
     */
    public void onAllRoutesFinished() {}
}
