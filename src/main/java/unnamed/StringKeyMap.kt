/*
 * MutableMap with String keys, stored in a LinkedHashMap keyed by CaseInsensitiveKey wrappers, so
 * insertion order is kept and key matching follows CaseInsensitiveKey's equality. Every key-taking
 * method wraps its argument before reaching delegate, and keys and entries are MappedView adapters
 * over delegate's own sets that convert between wrapped and plain forms in both directions.
 */
package unnamed

internal class StringKeyMap<Value: Any> : MutableMap<String, Value> {

    val delegate = LinkedHashMap<CaseInsensitiveKey, Value>()

    override val size: Int
        get() = delegate.size

    override fun containsKey(key: String): Boolean {
        return delegate.containsKey(CaseInsensitiveKey(key))
    }

    override fun containsValue(value: Value): Boolean {
        return delegate.containsValue(value)
    }

    override fun get(key: String): Value? {
        return delegate[CaseInsensitiveKey(key)]
    }

    override fun isEmpty(): Boolean {
        return delegate.isEmpty()
    }

    /**
     * Built anew on each access; the strings it returns are the keys the wrappers hold, and since
     * put with an equal key keeps the existing key object, a key keeps the spelling it was first
     * inserted with.
     */
    override val keys: MutableSet<String>
        get() = MappedView(delegate.keys,
                object : Function1<CaseInsensitiveKey, String> {
                    override fun invoke(key: CaseInsensitiveKey): String {
                            return key.key
                    }
                },
                object : Function1<String, CaseInsensitiveKey> {
                    override fun invoke(key: String): CaseInsensitiveKey {
                        return CaseInsensitiveKey(key)
                    }
                }
        )

    /**
     * This is delegate's own collection, so removing a value from it removes that mapping.
     */
    override val values: MutableCollection<Value>
        get() = delegate.values

    override val entries: MutableSet<MutableMap.MutableEntry<String, Value>>
        get() = MappedView(delegate.entries,
                object: Function1<MutableMap.MutableEntry<CaseInsensitiveKey, Value>, MutableMap.MutableEntry<String, Value>> {
                    override fun invoke(valueMap: MutableMap.MutableEntry<CaseInsensitiveKey, Value>): MutableMap.MutableEntry<String, Value>{
                        return object : MutableMap.MutableEntry<String, Value> {
                            override val key: String
                                get() = valueMap.key.key

                            override val value: Value
                                get() = valueMap.value

                            /**
                             * Writes straight into the delegate entry, so setting a value through
                             * entries changes the map.
                             */
                            override fun setValue(newValue: Value): Value {
                                return valueMap.setValue(newValue)
                            }
                        }
                    }
                },
                object: Function1<MutableMap.MutableEntry<String, Value>, MutableMap.MutableEntry<CaseInsensitiveKey, Value>> {
                    override fun invoke(
                            keyValuePairs: MutableMap.MutableEntry<String, Value>
                    ): MutableMap.MutableEntry<CaseInsensitiveKey, Value> {
                        // Converts a plain entry into a wrapped one; its key is a fresh
                        // CaseInsensitiveKey built on each read.
                        return object : MutableMap.MutableEntry<CaseInsensitiveKey, Value> {
                            override val key: CaseInsensitiveKey
                                get() = CaseInsensitiveKey(keyValuePairs.key)

                            override val value: Value
                                get() = keyValuePairs.value

                            override fun setValue(newValue: Value): Value {
                                return keyValuePairs.setValue(newValue)
                            }
                        }
                    }
                }
        )

    override fun put(key: String, value: Value): Value? {
        return delegate.put(CaseInsensitiveKey(key), value)
    }

    override fun remove(key: String): Value? {
        return delegate.remove(CaseInsensitiveKey(key))
    }

    override fun clear() {
        delegate.clear()
    }

    /**
     * Each entry goes through a fresh wrapper, so a later key in from that matches an earlier one
     * replaces its value.
     */
    override fun putAll(from: Map<out String, Value>) {
        for (entry in from.entries) {
            delegate.put(CaseInsensitiveKey(entry.key), entry.value)
        }
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Only another StringKeyMap can be equal, compared by its delegate's wrapper keys and
        // values.
        return other != null && other is StringKeyMap<*> && other.delegate == delegate
    }
}
