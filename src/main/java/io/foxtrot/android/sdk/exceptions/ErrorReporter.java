/*
 * Receives a throwable to be reported, with delivery left to the implementation.
 */
package io.foxtrot.android.sdk.exceptions;

public interface ErrorReporter {
    void report(Throwable throwable);
}
