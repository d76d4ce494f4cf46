/*
 * Supplies one shared identity function, cast to whatever element type the caller asks for.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.function.Function;

public final class Functions {

    public static <E> Function<E, E> identity() {
        // The unchecked cast holds for every E because apply returns its argument untouched.
        return (Function<E, E>) IDENTITY;
    }

    private static final Function<Object, Object> IDENTITY = new Function<Object, Object>() {

        @Override
        public Object apply(Object value) {
            return value;
        }
    };
}
