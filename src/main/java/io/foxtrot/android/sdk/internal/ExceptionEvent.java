/*
 * Turns a Throwable into an analytics event named after its fully qualified class name. Its
 * attributes hold the message and a per-frame stack trace. Tracker buffers these events through
 * fromThrowable.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExceptionEvent extends AnalyticsEvent
{
    private ExceptionEvent(final String eventName,
                           final Map<String, Object> attributes)
    {
        super(eventName, attributes, Optional.empty());
    }

    public static ExceptionEvent fromThrowable(final Throwable ex)
    {
        final Map<String, Object> attributes = describe(ex);
        final String eventName = ex.getClass().getName();
        return new ExceptionEvent(eventName, attributes);
    }

    public static Map<String, Object> describe(final Throwable ex)
    {
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // ImmutableMap rejects null values, so a null message cannot be stored as it is.
        builder.put("Message", StringUtils.nullToEmpty(ex.getLocalizedMessage()));
        builder.put("Stacktrace", buildStackTrace(ex.getStackTrace()));
        return builder.build();
    }

    private static List<Map<String, Object>> buildStackTrace(final StackTraceElement[] stackTraceElements)
    {
        final List<Map<String, Object>> stackTrace = new ArrayList<Map<String, Object>>();
        // Frames keep the order returned by getStackTrace, with the innermost call first.
        for (final StackTraceElement se : stackTraceElements)
        {
            // Each frame becomes a map of "Class.method", file name and line number. getFileName
            // can be null when the frame has no source information, and "Unknown" keeps
            // ImmutableMap from rejecting it. The line number can be negative for the same reason.
            stackTrace.add(ImmutableMap.<String, Object>of(
                    "method", se.getClassName() + "." + se.getMethodName(),
                    "file", se.getFileName() != null ? se.getFileName() : "Unknown",
                    "lineNumber", se.getLineNumber()));
        }
        return stackTrace;
    }
}
