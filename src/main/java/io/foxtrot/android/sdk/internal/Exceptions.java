/*
 * Turns any throwable into an unchecked exception, returning runtime exceptions unchanged and
 * wrapping all others as the cause.
 */
package io.foxtrot.android.sdk.internal;

public final class Exceptions {

    public static RuntimeException asRuntime(Throwable e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e);
    }
}
