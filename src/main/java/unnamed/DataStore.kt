/*
 * Typed attribute store keyed by AttributeKey. get2 returns a non-null value, getOrNull returns a
 * nullable one, and getOrPut takes a block that produces the value.
 */
package unnamed

public interface DataStore {
    public operator fun contains(key: AttributeKey<*>): Boolean

    @Suppress("UNCHECKED_CAST")
    public fun <T : Any> get2(key: AttributeKey<T>): T

    @Suppress("UNCHECKED_CAST")
    public fun <T : Any> getOrNull(key: AttributeKey<T>): T?

    @Suppress("UNCHECKED_CAST")
    public fun <T : Any> getOrPut(key: AttributeKey<T>, block: () -> T): T

    public fun <T : Any> put2(key: AttributeKey<T>, value: T)

    public fun <T : Any> remove2(key: AttributeKey<T>)

    /**
     * Returns the keys as a List.
     */
    public fun keys(): List<AttributeKey<*>>

    class DataStoreTag
}
