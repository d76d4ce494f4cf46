/*
 * Adapts Guava immutable builders to the annimon stream Collector interface, so streams can
 * collect into immutable lists, sets, maps and multimaps. Each factory hands a collector a builder
 * supplier and an accumulator that adds one element. The collector's finisher then calls build on
 * the filled builder. Three private collector classes carry this out: one generic over collection
 * builders, one for maps and one for multimaps.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Collector;
import io.foxtrot.deps.annimon.stream.function.BiConsumer;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.annimon.stream.function.Supplier;
import io.foxtrot.deps.google.guava.collect.ImmutableCollection;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

public final class ListCollector {

    /**
     * Keeps duplicates and encounter order, as ImmutableList.Builder does.
     */
    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return new ImmutableCollectionCollector<>(ImmutableList::builder,
                                                  ImmutableList.Builder::add);
    }

    /**
     * Duplicates collapse to their first occurrence and order follows first insertion, so a, b, a
     * collects to [a, b].
     */
    public static <T> Collector<T, ?, ImmutableSet<T>> toImmutableSet() {
        return new ImmutableCollectionCollector<>(ImmutableSet::builder,
                                                  ImmutableSet.Builder::add);
    }

    /**
     * ImmutableMap.Builder accepts the puts but rejects duplicate keys when build runs. Two
     * elements mapping to the same key therefore make collection throw IllegalArgumentException at
     * the end. A null key or value from either mapper fails at put.
     */
    public static <T, K, V> Collector<T, ?, ImmutableMap<K, V>> toImmutableMap(
        Function<? super T, ? extends K> keyMapper,
        Function<? super T, ? extends V> valueMapper) {

        return new ImmutableMapCollector<>(ImmutableMap::builder,
                                           (builder, e) -> builder.put(keyMapper.apply(e),
                                                                       valueMapper.apply(e)));
    }

    /**
     * Unlike the map collector, repeated keys are accepted and every value is kept, so (a,1) and
     * (a,2) collect to a -> [1, 2].
     */
    public static <T, K, V> Collector<T, ?, ImmutableMultimap<K, V>> toImmutableMultimap(
        Function<? super T, ? extends K> keyMapper,
        Function<? super T, ? extends V> valueMapper) {

        return new ImmutableMultimapCollector<>(ImmutableMultimap::builder,
                                                (b, e) -> b.put(keyMapper.apply(e),
                                                                valueMapper.apply(e)));
    }

    /**
     * Generic over the builder type A so one class serves both lists and sets; R is the immutable
     * collection that builder produces.
     */
    private static final class ImmutableCollectionCollector<T,
            A extends ImmutableCollection.Builder<T>,
            R extends ImmutableCollection<T>> implements Collector<T, A, R> {

        /**
         * The factories pass builder() method references, so each get on this supplier yields a
         * fresh empty builder.
         */
        private final io.foxtrot.deps.annimon.stream.function.Supplier<A> builderSupplier;
        private final BiConsumer<A, T> accumulator;

        public ImmutableCollectionCollector(Supplier<A> builderSupplier, BiConsumer<A, T> accumulator) {
            this.builderSupplier = builderSupplier;
            this.accumulator = accumulator;
        }

        @Override
        public io.foxtrot.deps.annimon.stream.function.Supplier<A> supplier() {
            return builderSupplier;
        }

        @Override
        public BiConsumer<A, T> accumulator() {
            return accumulator;
        }

        @Override
        public Function<A, R> finisher() {
            // The cast to R is unchecked; it holds because each factory pairs a builder with the
            // collection type its build returns.
            return builder -> (R) builder.build();
        }
    }

    /**
     * Map counterpart of the collection collector, typed directly on ImmutableMap.Builder because
     * map builders are not ImmutableCollection builders.
     */
    private static final class ImmutableMapCollector<T, K, V> implements Collector<T, ImmutableMap.Builder<K, V>, ImmutableMap<K, V>> {

        private final io.foxtrot.deps.annimon.stream.function.Supplier<ImmutableMap.Builder<K, V>> builderSupplier;
        private final BiConsumer<ImmutableMap.Builder<K, V>, T> accumulator;

        public ImmutableMapCollector(Supplier<ImmutableMap.Builder<K, V>> builderSupplier, BiConsumer<ImmutableMap.Builder<K, V>, T> accumulator) {
            this.builderSupplier = builderSupplier;
            this.accumulator = accumulator;
        }

        @Override
        public io.foxtrot.deps.annimon.stream.function.Supplier<ImmutableMap.Builder<K, V>> supplier() {
            return builderSupplier;
        }

        @Override
        public BiConsumer<ImmutableMap.Builder<K, V>, T> accumulator() {
            return accumulator;
        }

        @Override
        public Function<ImmutableMap.Builder<K, V>, ImmutableMap<K, V>> finisher() {
            // Duplicate keys put by the accumulator are detected here, when build runs.
            return ImmutableMap.Builder::build;
        }
    }

    /**
     * Multimap counterpart; its builder lets one key collect many values.
     */
    private static final class ImmutableMultimapCollector<T, K, V> implements Collector<T, ImmutableMultimap.Builder<K, V>, ImmutableMultimap<K, V>> {

        private final io.foxtrot.deps.annimon.stream.function.Supplier<ImmutableMultimap.Builder<K, V>> builderSupplier;
        private final BiConsumer<ImmutableMultimap.Builder<K, V>, T> accumulator;

        public ImmutableMultimapCollector(Supplier<ImmutableMultimap.Builder<K, V>> builderSupplier,
                                          BiConsumer<ImmutableMultimap.Builder<K, V>, T> accumulator) {
            this.builderSupplier = builderSupplier;
            this.accumulator = accumulator;
        }

        @Override
        public io.foxtrot.deps.annimon.stream.function.Supplier<ImmutableMultimap.Builder<K, V>> supplier() {
            return builderSupplier;
        }

        @Override
        public BiConsumer<ImmutableMultimap.Builder<K, V>, T> accumulator() {
            return accumulator;
        }

        @Override
        public Function<ImmutableMultimap.Builder<K, V>, ImmutableMultimap<K, V>> finisher() {
            return ImmutableMultimap.Builder::build;
        }
    }
}
