package unnamed

import java.time.Instant

/**
 * Represents a specification for caching of the response.
 *
 * @property cacheControl indicates client caching preferences.
 * @property expires is a date until which the response can be cached.
 */
data class CachingOptions(val cacheControl: String? = null, val expires: Instant? = null)
