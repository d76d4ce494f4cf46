/*
 * Keeps the current driver assignment and API key in atomic references and builds the
 * AssignmentRecord that represents them. select, clearSelection and setApiKey are package-private,
 * so only code in this package changes the state. Reads build fresh results from the latest values
 * on each call. key and value are fixed at creation and are only returned.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Function;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds an API key and the current assignment under a fixed key and value. Atomic references let
 * any thread see the latest set.
 */
public class Selection
{
    private final AtomicReference<Optional<String>> apiKey =
            new AtomicReference<>(Optional.<String>empty());

    private final AtomicReference<Optional<DriverAssignment>> selected =
            new AtomicReference<>(Optional.<DriverAssignment>empty());

    private final String key;
    private final String value;

    private Selection(final Optional<String> apiKey, final String key, final String value)
    {
        this.apiKey.set(apiKey);
        this.key = key;
        this.value = value;
    }

    public static Selection of(final Optional<String> apiKey, final String key, final String value)
    {
        return new Selection(apiKey, key, value);
    }

    public Optional<String> getApiKey()
    {
        return apiKey.get();
    }

    public Optional<DriverAssignment> getSelected()
    {
        return selected.get();
    }

    /**
     * The API key is read at call time, so a later setApiKey changes what getModel returns.
     */
    private AssignmentRecord buildModel(final DriverAssignment assignment)
    {
        return AssignmentRecord.create(apiKey.get(), assignment);
    }

    /**
     * Empty when no assignment is selected. Otherwise a new record is built from the selected
     * assignment and the current API key each time this is called.
     */
    public Optional<AssignmentRecord> getModel()
    {
        final Selection self = this;
        return selected.get().map(new Function<DriverAssignment, AssignmentRecord>()
        {
            @Override
            public AssignmentRecord apply(final DriverAssignment assignment)
            {
                return self.buildModel(assignment);
            }
        });
    }

    public boolean matches(final AssignmentRecord model)
    {
        // True only when an assignment is selected and its record equals model. Comparing
        // Optionals makes the no-selection case false without a separate check.
        return Optional.of(model).equals(getModel());
    }

    /**
     * Compares name with the selected assignment's auth token, and returns false when nothing is
     * selected.
     */
    public boolean matchesName(final String name)
    {
        return getSelected().map(new Function<DriverAssignment, Boolean>()
        {
            @Override
            public Boolean apply(final DriverAssignment assignment)
            {
                return nameEquals(name, assignment);
            }
        }).orElse(false);
    }

    private static Boolean nameEquals(final String name, final DriverAssignment assignment)
    {
        // Throws NullPointerException if the assignment's auth token is null.
        return assignment.getAuthToken().equals(name);
    }

    /**
     * A null argument clears the selection, just as clearSelection does.
     */
    Selection select(final DriverAssignment value)
    {
        if (value != null)
            this.selected.set(Optional.of(value));
        else
            this.selected.set(Optional.<DriverAssignment>empty());
        return this;
    }

    Selection clearSelection()
    {
        this.selected.set(Optional.<DriverAssignment>empty());
        return this;
    }

    /**
     * Changes the key that later getModel and matches calls use, without touching the selection.
     */
    Selection setApiKey(final Optional<String> apiKey)
    {
        this.apiKey.set(apiKey);
        return this;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
