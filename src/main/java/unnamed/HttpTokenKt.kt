/*
 * Scans a character sequence within an IndexRange, using whitespace as the only separator.
 */
package unnamed

import io.ktor.http.cio.internals.b

/**
 * Returns the index of the first whitespace at or after range.start, or range.end if there is
 * none; range itself is left unchanged. Example: "ab c" over 0..4 returns 2.
 */
fun b.skipToken(range: IndexRange): Int {
    var idx = range.start
    val endExclusive = range.end

    if (idx < endExclusive) {
        val ch = this[idx]
        if (ch.isWhitespace()) return idx

        do {
            idx++
            if (idx >= endExclusive) break
            val cx = this[idx]
            if (cx.isWhitespace()) {
                break
            }
        } while (true)
    }

    return idx
}

/**
 * Moves range.start past leading whitespace. Example: "  ab" over 0..4 sets start to 2. The range
 * is left as is when it is empty or starts with a non-whitespace character.
 */
fun b.skipWhitespace(range: IndexRange) {
    var idx = range.start
    val endExclusive = range.end

    if (idx < endExclusive) {
        if (this[idx].isWhitespace()) {
            while (true) {
                idx++
                if (idx >= endExclusive || !this[idx].isWhitespace()) break
            }
            range.start = idx
        } else {
            return
        }
    }
}
