/*
 * Base class for log-entry subscribers; onNewLogEntry is posted to getHandler's Handler.
 */
package io.foxtrot.android.sdk.state;

import android.os.Handler;

import javax.annotation.Nonnull;

public abstract class LogEntryListener {

    @Nonnull
    abstract public Handler getHandler();

    public void onNewLogEntry() {}

}
