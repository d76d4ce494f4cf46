package io.foxtrot.android.sdk.exceptions;

/**
 * Reporter that turns any reported throwable into an uncaught exception.
 */
public class ThrowingErrorReporter implements ErrorReporter {

    private ThrowingErrorReporter() {
    }

    public static ErrorReporter create() {
        return new ThrowingErrorReporter();
    }

    @Override
    public void report(Throwable throwable) {
        // Rethrown on a new thread so it ends up uncaught there instead of at the caller.
        new Thread(() -> rethrow(throwable)).start();
    }

    private static void rethrow(Throwable throwable) {
        // A Runnable cannot throw checked throwables, so the original is wrapped.
        throw new RuntimeException(throwable);
    }
}
