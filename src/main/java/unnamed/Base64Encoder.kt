/*
 * Encodes bytes to standard Base64 text with '=' padding, and exposes a lookup table from
 * character codes to alphabet positions. encode handles full three-byte groups first, then the
 * one- or two-byte tail.
 */
package unnamed

/**
 * 特殊说明： 此文件用来提供BASE64 编码操作
 * only for jvm
 */
object Base64Encoder {
    private const val BASE64_CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    /**
     * Each entry is the character's alphabet position, or -1 when the character is outside the
     * alphabet.
     */
    val DECODE_TABLE = IntArray(256).also { table ->
        for (i in 0 until 256) {
            table[i] = BASE64_CHARS.indexOf(i.toChar())
        }
        // 兼容 URL Safe Base64
        table['-'.code] = table['+'.code]
        table['_'.code] = table['/'.code]
    }

    fun encode(data: ByteArray): String {
        // The buffer is sized with slack and the result is cut at outIndex. For example, 4 bytes
        // allocate 8 chars and use all 8.
        val out = CharArray(data.size * 8 / 6 + 3)

        var i = 0
        var outIndex = 0
        while (i + 3 <= data.size) {
            // Masking with 0xff stops negative bytes from sign-extending into the chunk.
            val b0 = data[i].toInt() and 0xff
            val b1 = data[i + 1].toInt() and 0xff
            val b2 = data[i + 2].toInt() and 0xff

            val chunk = (b0 shl 16) or (b1 shl 8) or b2

            out[outIndex++] = BASE64_CHARS[(chunk shr 18) and 0x3F]
            out[outIndex++] = BASE64_CHARS[(chunk shr 12) and 0x3F]
            out[outIndex++] = BASE64_CHARS[(chunk shr 6) and 0x3F]
            out[outIndex++] = BASE64_CHARS[chunk and 0x3F]
            i += 3
        }

        val rest = data.size - i
        if (rest > 0) {
            val b0 = if (rest == 1) {
                (data[i].toInt() and 0xff) shl 16
            } else {
                ((data[i].toInt() and 0xff) shl 16) or
                    ((data[i + 1].toInt() and 0xff) shl 8)
            }

            // One leftover byte gives two '=' and two leftover bytes give one. For example, a
            // single 0xFF byte emits alphabet positions 63 and 48, then "==".
            val padChars = (3 - rest) * 8 / 6

            // 从最高的 6 位开始输出，剩余 padChars 个位置留给 '='
            for (shift in 3 downTo padChars) {
                out[outIndex++] = BASE64_CHARS[(b0 shr (shift * 6)) and 0x3F]
            }

            // 补 =
            repeat(padChars) {
                out[outIndex++] = '='
            }
        }

        return String(out, 0, outIndex)
    }
}
