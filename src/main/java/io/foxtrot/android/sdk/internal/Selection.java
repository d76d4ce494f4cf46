package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Function;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a label and the current assignment under a fixed key and value. Atomic references let any
 * thread see the latest set.
 */
public class Selection
{
    private final AtomicReference<Optional<String>> label =
            new AtomicReference<>(Optional.<String>empty());

    private final AtomicReference<Optional<DriverAssignment>> selected =
            new AtomicReference<>(Optional.<DriverAssignment>empty());

    private final String key;
    private final String value;

    private Selection(final Optional<String> label, final String key, final String value)
    {
        this.label.set(label);
        this.key = key;
        this.value = value;
    }

    public static Selection of(final Optional<String> label, final String key, final String value)
    {
        return new Selection(label, key, value);
    }

    public Optional<String> getLabel()
    {
        return label.get();
    }

    public Optional<DriverAssignment> getSelected()
    {
        return selected.get();
    }

    /**
     * The label is read at call time, so a later setLabel changes what getModel returns.
     */
    private AssignmentRecord buildModel(final DriverAssignment assignment)
    {
        return AssignmentRecord.create(label.get(), assignment);
    }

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
        // True only when something is selected and its model equals the given one; with no
        // selection, always false.
        return Optional.of(model).equals(getModel());
    }

    public boolean matchesName(final String name)
    {
        // False when nothing is selected.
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

    Selection select(final DriverAssignment value)
    {
        // Passing null clears the selection, the same as clearSelection.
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

    Selection setLabel(final Optional<String> label)
    {
        this.label.set(label);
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
