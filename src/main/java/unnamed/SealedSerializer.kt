/*
 * Combines ValueWriter and ValueEncoder with a descriptor accessor. Implementing it requires
 * opting in to SealedSerializationApi.
 */
package unnamed

import kotlin.SubclassOptInRequired
import kotlinx.serialization.SealedSerializationApi

@SubclassOptInRequired(SealedSerializationApi::class)
internal interface SealedSerializer : ValueWriter, ValueEncoder {
    fun descriptor(): JsonFormat
}
