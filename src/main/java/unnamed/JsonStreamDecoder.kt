/*
 * Turns a character stream of JSON values into a lazy Sequence, read through a lexer over a
 * 16384-char buffer. The mode picks the root layout. AUTO_DETECT peeks at the first token and
 * chooses array-wrapped when it is token type 8, otherwise whitespace-separated. ARRAY_WRAPPED
 * requires that token. The chosen layout selects the iterator, which shares the lexer, so the
 * returned sequence can be iterated only once.
 */
package unnamed

import kotlinx.serialization.json.DecodeSequenceMode

public object JsonStreamDecoder {
    @JvmStatic
    public fun <T> decodeToSequence(
        json: JsonFormat,
        reader: JsonCharSource,
        deserializer: FeatureHandle,
        mode: DecodeSequenceMode
    ): Sequence<T> {
        val buffer = CharArray(16384)
        val lexer = CharArrayJsonReader(reader, buffer)

        val rootMode = when (mode) {
            DecodeSequenceMode.WHITESPACE_SEPARATED -> DecodeSequenceMode.WHITESPACE_SEPARATED

            DecodeSequenceMode.ARRAY_WRAPPED -> {
                // In this mode the first token is mandatory; any other token fails with a message
                // naming the character just before the lexer's position.
                if (lexer.readTokenType() == 8.toByte()) {
                    lexer.expectChar(8.toByte())
                    DecodeSequenceMode.ARRAY_WRAPPED
                } else {
                    val expected = tokenDescription(8.toByte())
                    val position = lexer.currentPosition
                    val errorPosition = position - 1
                    val source = lexer.source
                    // At the end of the source, or when position is 0 so errorPosition is -1, the
                    // message says EOF instead of naming a character.
                    val actual = if (position != source.length && errorPosition >= 0) {
                        source.chars[errorPosition].toString()
                    } else {
                        "EOF"
                    }
                    lexer.fail("Expected $expected, but had '$actual' instead", errorPosition)
                }
            }

            DecodeSequenceMode.AUTO_DETECT -> {
                if (lexer.readTokenType() == 8.toByte()) {
                    lexer.expectChar(8.toByte())
                    DecodeSequenceMode.ARRAY_WRAPPED
                } else {
                    DecodeSequenceMode.WHITESPACE_SEPARATED
                }
            }
        }

        val iterator: Iterator<T> = when (rootMode) {
            DecodeSequenceMode.WHITESPACE_SEPARATED -> {
                WhitespaceSeparatedIterator<T>(json, lexer, deserializer)
            }

            DecodeSequenceMode.ARRAY_WRAPPED -> {
                ArrayWrappedIterator<T>(json, lexer, deserializer)
            }

            // rootMode is never AUTO_DETECT here, since the first when maps it to one of the other
            // two modes.
            DecodeSequenceMode.AUTO_DETECT -> {
                error("AbstractJsonLexer.determineFormat must be called beforehand.")
            }
        }

        return Sequence { iterator }.constrainOnce()
    }
}
