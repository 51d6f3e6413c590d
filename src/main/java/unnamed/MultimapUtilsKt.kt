package unnamed

/**
 * Add all values from a multimap.
 *
 * @param target the target multimap.
 * @param source the source multimap.
 */
fun copyAll(target: MultiValueStore, source: MultiValueStore) =
        source.entries().forEach { (key, value) -> target.setValues(key, value) }
