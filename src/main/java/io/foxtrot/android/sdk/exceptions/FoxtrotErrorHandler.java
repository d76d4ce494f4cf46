/*
 * Routes SDK failures by exception type to UI error state, session cleanup and reporting.
 * handleError dispatches on the throwable's type, and runGuarded attaches it to a future's failure
 * path so each failure is handled and then propagated. Every branch logs through
 * Tracker.logException; only unrecognised throwables go to the ErrorReporter, and only when report
 * is true.
 */
package io.foxtrot.android.sdk.exceptions;

import io.foxtrot.android.sdk.internal.CausedException;
import io.foxtrot.android.sdk.internal.DetailedException;
import io.foxtrot.android.sdk.internal.ErrorHandler;
import io.foxtrot.android.sdk.internal.Exceptions;
import io.foxtrot.android.sdk.internal.FullException;
import io.foxtrot.android.sdk.internal.ListeningExecutor;
import io.foxtrot.android.sdk.internal.ServiceException;
import io.foxtrot.android.sdk.internal.SessionHandler;
import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.android.sdk.internal.ValueStore;
import io.foxtrot.android.sdk.state.ErrorState;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.FoxtrotRoutingWarning;
import io.foxtrot.android.sdk.state.WarningState;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.EnumSet;

public class FoxtrotErrorHandler implements ErrorHandler {

    private final ErrorStateDispatcher errorState;
    private final ErrorReporter reporter;
    private final ValueStore crashReporter;
    private final SessionHandler tracker;

    private FoxtrotErrorHandler(ErrorStateDispatcher errorState, ErrorReporter reporter, ValueStore crashReporter, SessionHandler tracker) {
        this.errorState = errorState;
        this.reporter = reporter;
        this.crashReporter = crashReporter;
        this.tracker = tracker;
    }

    public static FoxtrotErrorHandler create(ErrorStateDispatcher errorState, ErrorReporter reporter, ValueStore crashReporter, SessionHandler tracker) {
        return new FoxtrotErrorHandler(errorState, reporter, crashReporter, tracker);
    }

    @Override
    public void handleError(Throwable throwable, boolean report) {
        // Rethrowing inside try lets the catch clauses pick the branch; the first matching clause
        // wins, so a throwable that matches more than one type gets only the earliest handling.
        try {
            throw throwable;
        } catch (final FullException fullException) {
            // A FullException ends the session (clear, then close) and raises LOGIN_REQUIRED.
            tracker.clear();
            tracker.close();
            errorState.addErrors(EnumSet.of(ErrorState.LOGIN_REQUIRED));
            Tracker.logException(fullException);
        } catch (final DetailedException detailedException) {
            errorState.addErrors(EnumSet.of(ErrorState.CLIENT_UPDATE_REQUIRED));
            crashReporter.setError(detailedException);
            Tracker.logException(detailedException);
        } catch (final ServiceException serviceException) {
            crashReporter.setError(serviceException);
            Tracker.logException(serviceException);
        } catch (final CausedException causedException) {
            // A CausedException becomes a NETWORK_OFFLINE warning with no details and is not sent
            // to the crash reporter.
            errorState.notifyWarning(new FoxtrotRoutingWarning(WarningState.NETWORK_OFFLINE, Collections.emptyMap()));
            Tracker.logException(causedException);
        } catch (final Throwable unexpectedThrowable) {
            crashReporter.setError(unexpectedThrowable);
            Tracker.logException(unexpectedThrowable);
            reportIfNeeded(unexpectedThrowable, report);
        }
    }

    /**
     * When the future fails, the fallback handles the throwable and then throws, so the returned
     * future still fails instead of yielding a value; the cast to T is never reached.
     */
    @Override
    public <T> ListenableFuture<T> runGuarded(ListenableFuture<T> future,
                                              ListeningExecutor executor,
                                              boolean report) {
        return executor.catching(future, Throwable.class,
                (Function<Throwable, T>) throwable -> (T) rethrowAfterHandling(report, throwable));
    }

    /**
     * Declared to return Object only to fit the fallback's signature; it always ends by throwing,
     * here the result of Exceptions.asRuntime.
     */
    private Object rethrowAfterHandling(boolean report, Throwable throwable) {
        handleError(throwable, report);
        throw Exceptions.asRuntime(throwable);
    }

    private void reportIfNeeded(final Throwable throwable, boolean report) {
        if (report) {
            reporter.report(throwable);
        }
    }
}
