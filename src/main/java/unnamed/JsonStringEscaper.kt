/*
 * Writes a string as a quoted JSON literal. A lookup table indexed by character code holds the
 * replacement for control characters and the JSON special characters. escapeTo copies runs of
 * untouched text in bulk and splices in replacements only where the table has an entry.
 */
package unnamed

/**
 * 转义字符工具类
 */
object JsonStringEscaper {
    private val ESCAPES = arrayOfNulls<String>(93).apply {
        // 0 ~ 31 use unicode escapes
        for (c in 0..31) {
            set(c, "\\u${hexDigit(c shr 12)}${hexDigit(c shr 8)}${hexDigit(c shr 4)}${hexDigit(c)}")
        }
        // Escape the special JSON characters
        set('"'.toInt(), "\\\"")
        set('\\'.toInt(), "\\\\")
        set('\t'.toInt(), "\\t")
        set('\b'.toInt(), "\\b")
        set('\n'.toInt(), "\\n")
        set('\r'.toInt(), "\\r")
        set('\u000c'.toInt(), "\\f")
    }

    /**
     * Escape markers indexed by character code.
     */
    val ESCAPE_FLAGS = ByteArray(93).apply {
        // 1 for default escaping

        // 0 ~ 31 use unicode escapes
        for (c in 0..31) {
            set(c, 1)
        }

        // Escape the special JSON characters
        set('"'.toInt(), 34)
        set('\\'.toInt(), 92)
        set('\t'.toInt(), 116)
        set('\b'.toInt(), 98)
        set('\n'.toInt(), 110)
        set('\r'.toInt(), 114)
        set('\u000c'.toInt(), 102)

    }

    /**
     * 低四位转十六进制字符
     */
    private fun hexDigit(x: Int): Char {
        val d = x and 0xF
        // Example: 26 masks to 10, which is past the digits, so it maps to 'a'.
        return if (d < 10) {
            ('0'.code + d).toChar()
        } else {
            ('a'.code + d - 10).toChar()
        }
    }

    fun escapeTo(builder: StringBuilder, unescaped: String) {
        builder.append('\"')
        var last = 0
        for (i in unescaped.indices) {
            val c = unescaped[i]
            // Characters past the table or without an entry stay in the pending run and are copied
            // later in one piece.
            if (c.code >= ESCAPES.size || ESCAPES[c.code] == null)
                continue
            builder.append(unescaped, last, i)
            builder.append(ESCAPES[c.code])
            last = i + 1
        }
        // last is non-zero only if something was escaped, so an untouched string is appended whole
        // in one call.
        if (last != 0) {
            builder.append(unescaped, last, unescaped.length)
        } else
            builder.append(unescaped)
        builder.append('"')
    }

}
