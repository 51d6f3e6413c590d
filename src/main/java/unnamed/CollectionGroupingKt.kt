/*
 * Defines two lazy values and a helper that groups pairs by their first element, keeping the
 * seconds in encounter order.
 */
package unnamed

val firstLazyValue = lazy(LazyInitializer(12))

val secondLazyValue = lazy(LazyInitializer(13))

internal fun <K, V> Sequence<Pair<K, V>>.groupPairsByFirst(): Map<K, List<V>> =
    groupBy { (k, _) -> k }.mapValues { (_, list) -> list.map { (_, v) -> v } }
