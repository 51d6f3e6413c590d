/*
 * Decodes a slice of a byte array as UTF-8 into a String. Every malformed, truncated, overlong or
 * surrogate-encoding sequence becomes U+FFFD instead of causing a failure. A single pass
 * classifies each lead byte by its high bits, checks the continuation bytes, and builds the code
 * point with shifts and XOR. It writes UTF-16 units into a char array sized to the byte count.
 * Four-byte sequences become surrogate pairs, and every other sequence becomes exactly one char.
 */
package unnamed

object Utf8Decoder {
    private const val REPLACEMENT_CHAR = '\uFFFD'

    @JvmStatic
    fun decode(bytes: ByteArray, beginIndex: Int, endIndex: Int): String? {
        // Rejects a range that is reversed or lies outside the array. The message records size,
        // beginIndex and endIndex, and null is returned only if the error call comes back instead
        // of throwing.
        if (beginIndex < 0 || endIndex > bytes.size || beginIndex > endIndex) {
            val builder = StringBuilder("size=")
            TextBuilders.appendLabeledPair(bytes.size, beginIndex, " beginIndex=", " endIndex=", builder)
            BoundsErrors.appendAndThrow(builder, endIndex)
            return null
        }
        // One char per input byte is always enough, because every char written consumes at least
        // one byte and a four-byte sequence yields only two chars. An empty range gives an empty
        // string.
        val chars = CharArray(endIndex - beginIndex)
        var outputPos = 0
        var index = beginIndex

        while (index < endIndex) {
            val byte0 = bytes[index]
            // Non-negative signed bytes are 0x00..0x7F, and each maps directly to the same char.
            if (byte0 >= 0) {
                // ASCII byte: copy through.
                chars[outputPos++] = byte0.toInt().toChar()
                index++
                // Fast path: tight loop over the following ASCII run.
                while (index < endIndex && bytes[index] >= 0) {
                    chars[outputPos++] = bytes[index++].toInt().toChar()
                }
                continue
            }

            when {
                (byte0.toInt() shr 5) == -2 -> { // 110xxxxx: two-byte sequence
                    // Lead bytes 0xC0..0xDF are the only ones that give -2 here, because the byte
                    // is sign-extended. If the second byte is missing, one replacement is written
                    // and one byte is consumed.
                    if (endIndex <= index + 1) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 1
                        continue
                    }
                    val byte1 = bytes[index + 1]
                    // A non-continuation byte is not consumed, so the next iteration reads it as a
                    // new lead byte.
                    if ((byte1.toInt() and 0xC0) != 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 1
                        continue
                    }

                    // The XOR constant cancels the sign-extension bits and the marker bits.
                    // Example C3 A9: (C3 shl 6) xor A9 gives 0xF69, and xor 0xF80 gives 0xE9.
                    val codePoint =
                        (0xF80 xor (byte1.toInt() xor (byte0.toInt() shl 6)))
                    // Values below 0x80 can only come from the overlong leads C0 and C1; both
                    // bytes are consumed.
                    if (codePoint < 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 2
                        continue
                    }
                    chars[outputPos++] = codePoint.toChar()
                    index += 2
                }
                (byte0.toInt() shr 4) == -2 -> { // 1110xxxx: three-byte sequence
                    // A truncated three-byte sequence writes one replacement, which covers the
                    // lead and also a following continuation byte if one is present.
                    if (endIndex <= index + 2) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 1
                        if (endIndex > index && (bytes[index].toInt() and 0xC0) == 0x80) {
                            index += 1
                        }
                        continue
                    }
                    val byte1 = bytes[index + 1]
                    if ((byte1.toInt() and 0xC0) != 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 1
                        continue
                    }

                    val byte2 = bytes[index + 2]
                    // A bad third byte consumes the lead and the valid second byte, and the bad
                    // byte is read again as a new lead.
                    if ((byte2.toInt() and 0xC0) != 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 2
                        continue
                    }

                    // Example E2 82 AC: the three shifted terms XORed together give 0xFFFE3F2C,
                    // and XOR with the constant gives 0x20AC.
                    val codePoint =
                        (0xFFFE1F80.toInt() xor (byte2.toInt() xor (byte1.toInt() shl 6) xor (byte0.toInt() shl 12)))
                    // Overlong forms below 0x800 and encoded surrogates D800..DFFF each become one
                    // replacement covering all three bytes.
                    if (codePoint < 0x800) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 3
                        continue
                    } else if (codePoint in 0xD800..0xDFFF) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 3
                        continue
                    }
                    chars[outputPos++] = codePoint.toChar()
                    index += 3
                }
                (byte0.toInt() shr 3) == -2 -> { // 11110xxx: four-byte sequence
                    // Lead bytes 0xF0..0xF7 start this branch. If the input ends early, the lead
                    // and up to two continuation bytes that are present are consumed together.
                    if (endIndex <= index + 3) {
                        // Truncated sequence: skip the continuation bytes that are present.
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 1
                        if (endIndex > index && (bytes[index].toInt() and 0xC0) == 0x80) {
                            index += 1
                            if (endIndex > index && (bytes[index].toInt() and 0xC0) == 0x80) {
                                index += 1
                            }
                        }
                        continue
                    }
                    val byte1 = bytes[index + 1]
                    if ((byte1.toInt() and 0xC0) != 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 1
                        continue
                    }

                    val byte2 = bytes[index + 2]
                    if ((byte2.toInt() and 0xC0) != 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 2
                        continue
                    }

                    val byte3 = bytes[index + 3]
                    if ((byte3.toInt() and 0xC0) != 0x80) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 3
                        continue
                    }

                    val codePoint = (
                            (0x381F80 xor
                                    (byte3.toInt() xor (byte2.toInt() shl 6) xor (byte1.toInt() shl 12) xor (byte0.toInt() shl 18)))
                            )

                    // Leads F5..F7 can produce values above 0x10FFFF. Those values, and overlong
                    // values below 0x10000, become one replacement for four bytes.
                    if (codePoint > 0x10FFFF) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 4
                        continue
                    } else if ((codePoint in 0xd800..0xdfff) || codePoint < 0x10000) {
                        chars[outputPos++] = REPLACEMENT_CHAR
                        index += 4
                        continue
                    } else {
                        // Encode as a UTF-16 surrogate pair.
                        if (codePoint != 0xfffd) {
                            // 0xD7C0 equals 0xD800 minus (0x10000 shr 10), so the offset is folded
                            // in. Example U+1F600: 0x7D + 0xD7C0 = 0xD83D, and the low unit is
                            // 0x200 + 0xDC00 = 0xDE00.
                            val codePointHigh = (codePoint ushr 10) + 0xd7c0
                            chars[outputPos++] = codePointHigh.toChar()
                            chars[outputPos++] = ((codePoint and 0x3FF) + 0xDC00).toChar()
                        } else
                            chars[outputPos++] = REPLACEMENT_CHAR
                    }
                    index += 4
                }
                else -> {
                    // Invalid lead byte.
                    chars[outputPos++] = REPLACEMENT_CHAR
                    // Stray continuation bytes 0x80..0xBF and leads 0xF8..0xFF each produce one
                    // replacement and advance one byte.
                    index++
                }
            }
        }

        // Only the filled prefix becomes the string; the tail of the array stays unused when
        // multibyte sequences shrank the output.
        return chars.concatToString(0, outputPos)

    }
}
