/*
 * Small stream helpers for indexing. Pair2 is an immutable pair with value equality, and
 * IndexedValue is a Pair2 whose first part is an int index. enumerate and enumerateIterator tag
 * each element with its position starting at 0. optionalToStream turns an Optional into a stream
 * of zero or one element.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public final class IndexedStreams {

    public static class Pair2<A, B> {
        private final A first;
        private final B second;

        private Pair2(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public static <A, B> Pair2<A, B> of(A first, B second) {
            return new Pair2<>(first, second);
        }

        public A getFirst() {
            return this.first;
        }

        public B getSecond() {
            return this.second;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The check is instanceof, not an exact class match. So IndexedValue.of(0, "a") equals
            // Pair2.of(0, "a"), and their hash codes agree.
            if (!(o instanceof Pair2)) {
                return false;
            }
            Pair2<?, ?> pair2 = (Pair2) o;
            if (!Objects.equal(this.first, pair2.first) || !Objects.equal(this.second, pair2.second)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.first, this.second);
        }
    }

    public static class IndexedValue<A> extends Pair2<Integer, A> {
        private IndexedValue(int first, A second) {
            super(Integer.valueOf(first), second);
        }

        public static <A> IndexedValue<A> of(int first, A second) {
            return new IndexedValue<>(first, second);
        }

        public int getIndex() {
            return ((Integer) getFirst()).intValue();
        }

        public A getValue() {
            return getSecond();
        }
    }

    public static <T> Stream<IndexedValue<T>> enumerate(Collection<T> collection) {
        // The size is read once at the call. zip stops at the shorter side, so indices 0 to size
        // minus 1 pair with the iterator's elements in order.
        return Stream.zip(Stream.range(0, collection.size()), Stream.of(collection.iterator()), (index, value) -> IndexedValue.of(index.intValue(), value));
    }

    public static <T> Stream<IndexedValue<T>> enumerateIterator(Iterator<T> iterator) {
        // Each call gets its own counter. It advances only as elements are consumed, giving 0, 1,
        // 2 and so on in encounter order.
        AtomicInteger index = new AtomicInteger(0);
        return Stream.of(iterator).map(o -> toIndexedValue(index, o));
    }

    public static <T> Stream<T> optionalToStream(Optional<T> o) {
        // A present value gives a one-element stream and an empty Optional gives an empty stream.
        return o.map(IndexedStreams::singletonStream).orElse(Stream.empty());
    }

    public static <T> Stream<T> singletonStream(T o) {
        return Stream.of((Iterable) Collections.singletonList(o));
    }

    private static <T> IndexedValue<T> toIndexedValue(AtomicInteger index, T o) {
        return IndexedValue.of(index.getAndIncrement(), o);
    }
}
