/*
 * Holds three optional millisecond timeouts with value-based equality and hashing. The companion
 * supplies an attribute key carrying this type's class and Kotlin type, plus a check that rejects
 * non-positive timeouts.
 */
package unnamed

import kotlin.reflect.typeOf
import io.ktor.util.AttributeKey
import io.ktor.util.KtorDsl

/**
 * Configures request timeout, connect timeout and socket timeout.
 */
@KtorDsl
class TimeoutConfig {

    /**
     *  Time in milliseconds to wait for request processing.
     */
    var requestTimeout: Long? = null

    /**
     * Time in milliseconds to wait for socket connection to be established.
     */
    var connectTimeout: Long? = null

    /**
     * Time in milliseconds to wait between two packets.
     */
    var socketTimeout: Long? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeoutConfig) return false

        // Equality compares all three nullable fields, so two configs with every timeout unset are
        // equal.
        return requestTimeout == other.requestTimeout &&
            connectTimeout == other.connectTimeout &&
            socketTimeout == other.socketTimeout
    }

    override fun hashCode(): Int {
        // Unset fields contribute 0 and each step multiplies by 31. With only socketTimeout set to
        // 5, the hash is 5, which matches equals.
        var result = requestTimeout?.hashCode() ?: 0
        result = 31 * result + (connectTimeout?.hashCode() ?: 0)
        result = 31 * result + (socketTimeout?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Attribute key of this configuration.
         */
        val KEY: AttributeKey<TimeoutConfig> = AttributeKey(
            "TimeoutConfiguration",
            TypeInfo(
                TimeoutConfig::class,
                try {
                    // Any Throwable from typeOf leaves the Kotlin type null, while the class
                    // reference is still recorded.
                    typeOf<TimeoutConfig>()
                } catch (e: Throwable) {
                    null
                }
            )
        )

        /**
         * Validates if the given [value] is positive
         * @throws IllegalArgumentException if the given [value] is not positive
         */
        fun validateTimeout(value: Long?) {
            // null passes because it means unset. A value of 0 or any negative value throws
            // IllegalArgumentException, and 1 passes.
            require(value == null || value > 0) {
                "Only positive timeout values are allowed, for infinite timeout use HttpTimeoutConfig.INFINITE_TIMEOUT_MS"
            }
        }
    }
}
