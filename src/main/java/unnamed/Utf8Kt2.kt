/*
 * Decodes UTF-8 from a segmented Buffer. readString reads a fixed number of bytes, straight from
 * the head segment when it holds enough and otherwise through a copied array. readUtf8CodePoint1
 * peeks at up to four bytes to build one code point and consumes only the bytes it used.
 * readUtf8All first pulls the whole Source into its buffer.
 */
package unnamed

import java.io.EOFException

fun Buffer.readString(byteCount: Long): String? {
    if (byteCount == 0L) return ""

    when (val s = head) {
        null -> MultiListener.fail("Unreacheable")
        else -> {
            // The fast path decodes in place without copying, ending at the earlier of the segment
            // limit and pos plus byteCount, and then consumes the bytes.
            if (s.readableBytes >= byteCount) {
                val str = Utf8Decoder.decode(s.data, s.pos, minOf(s.limit, s.pos + byteCount.toInt()))
                skip(byteCount)
                return str
            } else {
                val bytes = readByteArray(this, byteCount.toInt())
                return Utf8Decoder.decode(bytes, 0, bytes.size)
            }
        }
    }
    return null
}

/**
 * Malformed input never throws: a bad lead byte, a bad continuation byte, an overlong form, a
 * surrogate or a value above 0x10FFFF all yield U+FFFD, and only a buffer too short for the
 * sequence throws.
 */
@Throws(EOFException::class)
fun Buffer.readUtf8CodePoint1(): Int {
    require(1)
    val b0 = getByte(0L).toInt()

    val byteCount: Int
    val min: Int
    val codePointValue: Int

    // The lead byte's high bits give the length, for example 0xE2 matches 1110xxxx, giving 3 bytes
    // and starting bits 0x02.
    when {
        b0 and 0x80 == 0 -> {
            byteCount = 1
            codePointValue = b0 and 0x7f
            min = 0
        }
        b0 and 0xe0 == 0xc0 -> {
            byteCount = 2
            codePointValue = b0 and 0x1f
            min = 0x80
        }
        b0 and 0xf0 == 0xe0 -> {
            byteCount = 3
            codePointValue = b0 and 0x0f
            min = 0x800
        }
        b0 and 0xf8 == 0xf0 -> {
            byteCount = 4
            codePointValue = b0 and 0x07
            min = 0x10000
        }
        else -> {
            // A continuation byte or 0xF8 and above in lead position consumes just that one byte.
            skip(1L)
            return 0xfffd // REPLACEMENT_CHARACTER
        }
    }

    // Thrown before anything is consumed, so the buffer is unchanged when EOFException escapes.
    if (size < byteCount) {
        val hexChars = HexDigits.chars
        throw EOFException(
            "size < $byteCount: $size (to read code point prefixed 0x" +
                charArrayOf(hexChars[b0 shr 4 and 0xf], hexChars[b0 and 0xf]).concatToString() + ")"
        )
    }

    var codePoint: Int = codePointValue

    for (index in 1 until byteCount) {
        val bx = getByte(index.toLong()).toInt()

        if (bx and 0xc0 != 0x80) {
            // Only the bytes before the bad one are consumed, so for E2 41 the call returns U+FFFD
            // and the next read yields 'A'.
            skip(index.toLong())
            return 0xfffd // REPLACEMENT_CHARACTER
        }

        // Example: E2 82 AC gives 0x2 shl 6 or 0x02 = 0x82, then 0x82 shl 6 or 0x2C = 0x20AC.
        codePoint = codePoint shl 6 or (bx and 0x3f)
    }

    skip(byteCount.toLong())

    when {
        codePoint <= 0x10ffff -> Unit
        else -> codePoint = 0xfffd // REPLACEMENT_CHARACTER
    }

    when {
        codePoint !in 0xd800..0xdfff -> Unit
        else -> codePoint = 0xfffd // REPLACEMENT_CHARACTER
    }

    when {
        // Overlong encodings are rejected: C0 80 decodes to 0, which is below min 0x80, so U+FFFD
        // is returned.
        codePoint >= min -> Unit
        else -> codePoint = 0xfffd // REPLACEMENT_CHARACTER
    }

    return codePoint
}

fun Source.readUtf8All(): String? {
    // Asks the Source to buffer everything, so the decode covers all remaining input.
    request(Long.MAX_VALUE)
    return buffer.readString(buffer.size)
}
