/*
 * Base JSON format that turns values into strings and strings back into values, using a settings
 * object and a serializer registry. Encoding writes through a string writer whose character buffer
 * is borrowed from a shared pool and handed back in finally. Decoding runs a stream decoder over a
 * string reader and then checks for the end of the input. The Default companion is an instance
 * with fixed settings and an empty module.
 */
package unnamed

import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.internal.WriteMode

/**
 * Base class of the JSON string format.
 */
public abstract class JsonFormat internal constructor(
    json: JsonSettings,
    val serializersModule: ServiceRegistry
) : ValueCodec {

    internal val settings: JsonSettings = json

    /**
     * There is one cache per format instance, and every encode and decode on that instance shares
     * it.
     */
    internal val descriptorCache: DescriptorCache = DescriptorCache()

    /**
     * The settings are passed by position, and JsonFactory copies its starting values from this
     * instance.
     */
    public companion object Default : JsonFormat(
        JsonSettings(
            false,
            false,
            false,
            false,
            true,
            "    ",
            "type",
            false,
            true,
            ClassDiscriminatorMode.POLYMORPHIC
        ),
        EmptySerializersModule
    )

    override fun formatValue(klass: EncodingStrategy, value: Any?): String {
        val writer = StringJsonWriter()
        val pool = CharArrayPools.instance
        // Reuse a pooled buffer when one is available
        val reused: CharArray? = synchronized(pool) {
            // The pop and the drop in the running character total happen under the same lock, so
            // the two stay consistent across threads.
            pool.arrays.removeLastOrNull()?.also { pool.charsTotal -= it.size }
        }
        // When the pool is empty, a fresh 128-character buffer is used.
        writer.buffer = reused ?: CharArray(128)
        try {
            val mode = WriteMode.OBJ
            // The encoder gets one empty slot for each WriteMode entry to use as its reuse cache.
            val modeReuseCache = arrayOfNulls<ModeEncoder>(WriteMode.entries.size)
            JsonStreamEncoder(OutputComposer(writer), this, mode, modeReuseCache).encodeValue(klass, value)
            return writer.toString()
        } finally {
            // This runs even when encoding throws, so the writer's buffer goes back to the pool on
            // every path.
            CharArrayPools.instance.release(writer.buffer)
        }
    }

    override fun parseValue(klass: ResultProvider2, value: String): Any? {
        val lexer = StringJsonReader(value)
        return JsonStreamDecoder(this, WriteMode.OBJ, lexer, klass.obtainSource(), null).decodeValue(klass)
            .also { lexer.expectEndOfInput() }
    }
}
