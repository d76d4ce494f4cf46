/*
 * Receives SDK events through log, with flush acting on everything held.
 */
package io.foxtrot.android.sdk.events;

public interface EventSink {
    SDKEvent log(SDKEvent event);

    void flush();
}
