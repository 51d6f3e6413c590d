/*
 * Extends Codec with formatting values to text and parsing text back into values.
 */
package unnamed

interface ValueCodec : Codec {
    fun formatValue(handle: FactoryHandle, value: Any?): String

    fun parseValue(handle: FeatureHandle, text: String): Any?
}
