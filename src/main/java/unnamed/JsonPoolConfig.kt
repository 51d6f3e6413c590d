/*
 * Holds one pool size, read once when the object is initialized.
 */
package unnamed

/**
 * JsonPool configuration.
 * @property POOL_SIZE Pool size, read from the "kotlinx.serialization.json.pool.size" system property.
 *   Defaults to 2097152 when the property is missing or not a number.
 */
internal object JsonPoolConfig {
    /**
     * runCatching also turns a failed property read, such as a SecurityException, into the same
     * fallback.
     */
    val POOL_SIZE: Int =
        runCatching { System.getProperty("kotlinx.serialization.json.pool.size")?.toIntOrNull() }
            .getOrNull() ?: (1024 * 1024 * 2)
}
