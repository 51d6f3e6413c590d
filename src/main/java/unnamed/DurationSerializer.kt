/*
 * Serializes Duration as an ISO-8601 duration string: it writes the value with toIsoString and
 * reads it back with parseIsoString.
 */
package unnamed

import kotlin.PublishedApi
import kotlin.time.Duration

@PublishedApi
internal object DurationSerializer: zi2<Duration> {
    private val descriptor = yo3("kotlin.time.Duration", xo3.i.a)
    override fun a(): zb4 = descriptor
    /**
     * parseIsoString throws IllegalArgumentException when the decoded string is not a valid ISO
     * duration.
     */
    override fun d(decoder: dp0): Duration = Duration.parseIsoString(decoder.z())
    override fun e(encoder: d51, value: Duration) = encoder.E(value.toIsoString())
}
