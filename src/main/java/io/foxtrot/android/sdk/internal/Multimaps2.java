/*
 * Transforms multimaps and maps entry by entry through annimon streams and collects immutable
 * Guava results with ListCollector. Each method packs the transformed key and value into an
 * IndexedStreams.Pair2, which the collector unpacks with getFirst and getSecond.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.util.Collection;
import java.util.Map;

public final class Multimaps2 {

    /**
     * Keys that map to the same new key merge their values; under lowercasing, a->1 and A->2
     * become a->[1, 2].
     */
    public static <K1, K2, V> Multimap<K2, V> mapKeys(Multimap<K1, V> multimap, Function<K1, K2> keyTransformer) {
        return Stream.of(multimap.entries())
            .map(e -> IndexedStreams.Pair2.of(keyTransformer.apply(e.getKey()), e.getValue()))
            .collect(ListCollector.toImmutableMultimap(IndexedStreams.Pair2::getFirst,
                                                       IndexedStreams.Pair2::getSecond));
    }

    /**
     * Keys stay as they are, so each key keeps its transformed values in the order the entries
     * arrive.
     */
    public static <K, V1, V2> Multimap<K, V2> mapValues(Multimap<K, V1> multimap,
                                                        Function<V1, V2> valueTransform) {
        return Stream.of(multimap.entries())
            .map(e -> {
                V2 newValue = valueTransform.apply(e.getValue());
                return IndexedStreams.Pair2.of(e.getKey(), newValue);
            })
            .collect(ListCollector.toImmutableMultimap(IndexedStreams.Pair2::getFirst,
                                                       IndexedStreams.Pair2::getSecond));
    }

    public interface Transformer<K1, V1, K2, V2> {
        IndexedStreams.Pair2<K2, V2> transform(K1 k1, V1 v1);
    }

    /**
     * The result is an ImmutableMap, so two entries transformed to the same key make collection
     * throw IllegalArgumentException.
     */
    public static <K1, V1, K2, V2> Map<K2, V2> mapEntries(Map<K1, V1> map,
                                                          Transformer<K1, V1, K2, V2> transformer) {
        return Stream.of(map)
            .map(e -> transformer.transform(e.getKey(), e.getValue()))
            .collect(ListCollector.toImmutableMap(IndexedStreams.Pair2::getFirst,
                                                  IndexedStreams.Pair2::getSecond));
    }

    /**
     * Values are added in each collection's iteration order. A key whose collection is empty does
     * not appear in the result.
     */
    public static <K, V> Multimap<K, V> fromMap(Map<K, Collection<V>> map) {
        ImmutableMultimap.Builder<K, V> b = ImmutableMultimap.builder();
        Stream.of(map).forEach(e -> b.putAll(e.getKey(), e.getValue()));
        return b.build();
    }
}
