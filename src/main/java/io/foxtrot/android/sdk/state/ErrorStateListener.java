/*
 * Base class for error subscribers. The dispatcher posts callbacks to the Handler from getHandler,
 * and every callback defaults to a no-op.
 */
package io.foxtrot.android.sdk.state;

import android.os.Handler;

import java.util.EnumSet;

import javax.annotation.Nonnull;

public abstract class ErrorStateListener {

    @Nonnull
    abstract public Handler getHandler();

    @Deprecated
    public void onWarnings(@Nonnull EnumSet<WarningState> warnings) {}
    public void onWarning(@Nonnull FoxtrotRoutingWarning warning) {}

    public void onErrors(@Nonnull EnumSet<ErrorState> errors) {}
}
