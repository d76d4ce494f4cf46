/*
 * A ManagedComponent that can also be started and stopped, with no return value.
 */
package io.foxtrot.android.sdk.internal;

public interface SessionManager extends ManagedComponent {

    void start();

    void stop();
}
