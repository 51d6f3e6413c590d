/*
 * Reads JSON tokens from a CharSource through one character array that is refilled in place. Every
 * scan reaches characters through peekIndex. It returns an index that is still buffered; otherwise
 * it moves position there and calls ensureBuffered. That refills once at most lookahead characters
 * are unread, and fillBuffer moves them to the front, so position restarts at 0. The constructor
 * fills the buffer before any read. Once the source returns -1, limit shrinks to the characters
 * held and later calls never refill.
 */
package unnamed

import kotlin.collections.copyInto
import kotlin.math.min

/**
 * Initial refill threshold: the buffer is refilled once no more than this many characters are left unread.
 */
private const val BUFFER_FIRST_READ_SIZE = 8 * 16

/**
 * Token class of whitespace characters.
 */
private const val TOKEN_WHITESPACE: Byte = 3

/**
 * Token class returned at the end of the input.
 */
private const val TOKEN_EOF: Byte = 10

open class CharArrayJsonReader(
    val source: CharSource,
    chars: CharArray,
) : JsonUtils2() {

    /**
     * Characters read from [source]; its limit marks how many of them are valid.
     */
    private val buffer = CharBuffer(chars)

    /**
     * The buffer is refilled once no more than this many characters are left unread; -1 after the end of the input.
     */
    private var lookahead = BUFFER_FIRST_READ_SIZE

    /**
     * Fills the buffer once so that the first read already has data; nothing is carried over yet,
     * hence minimum 0.
     */
    init {
        fillBuffer(0)
    }

    /**
     * Moves the [minimum] unread characters to the front and fills the rest of the buffer from [source].
     */
    fun fillBuffer(minimum: Int) {
        buffer.chars.apply {
            // Keeps the unread tail. For example, with position 200 and minimum 56, characters
            // 200..255 move to 0..55 and reading resumes at index 56.
            if (minimum != 0) copyInto(this, 0, position, position + minimum)
            val limit = buffer.limit
            var p = minimum
            // Loops because read may deliver fewer characters than asked for. It stops only when
            // the buffer is full up to limit or the source ends.
            while (p != limit) {
                val read = source.read(this, p, limit - p)
                if (read == -1) {
                    // At the end, the valid length becomes what was actually read. Setting
                    // lookahead to -1 makes ensureBuffered return early from then on.
                    buffer.limit = min(buffer.chars.size, p)
                    lookahead = -1
                    break
                }
                p += read
            }
            // Unread data now begins at index 0, which is what peekIndex checks after a refill.
            position = 0
        }
    }

    /**
     * Appends the buffered characters from [start] until [end] to [out].
     */
    final override fun appendRange(start: Int, end: Int) {
        out.appendRange(buffer.chars, start, end)
    }


    /**
     * Skips whitespace and returns whether the next character passes [isSyntax].
     */
    override fun hasNextNonWhitespace(): Boolean {
        ensureBuffered()
        var p = position
        while (true) {
            p = peekIndex(p)
            if (p == -1) {
                break
            }
            val char = buffer.chars[p]
            when (char) {
                ' ', '\n', '\r', '\t' -> {
                    p++
                    continue
                }
                else -> {
                    // The non-whitespace character is not consumed, so the next read still sees
                    // it.
                    position = p
                    return isSyntax(char)
                }
            }
        }
        position = p
        return false
    }

    final override fun readQuotedString(): String {
        // Skips whitespace and consumes the opening quote, failing if another character comes
        // first.
        expectChar('"') // QUOTE

        val stringStart = position
        val limit = buffer.limit
        val chars = buffer.chars

        // Look for the closing quote within the buffered characters.
        var stringEnd = stringStart
        // Searches only the buffered characters; a string running past limit gives -1.
        while (true) {
            if (stringEnd >= limit) {
                stringEnd = -1
                break
            }
            if (chars[stringEnd] == '"') {
                break
            }
            stringEnd++
        }

        if (stringEnd == -1) {
            // The closing quote is not buffered; it might be the end of the stream.
            val peek = peekIndex(stringStart)
            val current = position
            if (peek == -1) {
                val errorPosition = current - 1
                fail(
                    "Expected quotation mark '\"', but had '${if (current != buffer.limit && errorPosition >= 0) buffer.chars[errorPosition].toString() else "EOF"}' instead",
                    errorPosition
                )
            }
            return readStringRest(buffer, current, peek)
        }

        // Any backslash before the quote hands the whole string to readStringRest from position.
        // The fast path below handles only strings without escapes.
        for (i in stringStart until stringEnd) {
            if (chars[i] == '\\') { // ESCAPE
                return readStringRest(buffer, position, i)
            }
        }
        // Example: for "ab" in quotes at index 0, stringStart is 1 and stringEnd is 3. The call
        // returns ab and leaves position at 4.
        position = stringEnd + 1
        return chars.concatToString(stringStart, min(stringEnd, buffer.limit))
    }

    override fun readTokenType(): Byte {
        ensureBuffered()

        var currentPosition = position
        var minimum = -1
        while (true) {
            minimum = peekIndex(currentPosition)
            if (minimum == -1) {
                break
            }
            currentPosition = minimum + 1
            // tokenOf classifies the character; whitespace classes are skipped. Unlike
            // hasNextNonWhitespace, this consumes the token character.
            val tokenType = buffer.chars[minimum].tokenOf()
            if (tokenType != TOKEN_WHITESPACE) {
                position = currentPosition // Save the position.
                return tokenType
            }
        }

        // No token is left: end of the input.
        position = minimum
        return TOKEN_EOF
    }

    /**
     * Refills the buffer when no more than [lookahead] characters are left unread.
     */
    final override fun ensureBuffered() {
        val unread = buffer.limit - position
        // With lookahead 128, limit 1024 and position 900, 124 characters are unread, so the
        // buffer is compacted and refilled. After the input ends, lookahead is -1, so any count of
        // 0 or more returns here.
        if (unread > lookahead) {
            return
        }
        fillBuffer(unread)
    }

    /**
     * Returns the buffer as a character sequence.
     */
    final override fun getBufferSequence(): CharSequence {
        // Returns the buffer object itself, so its contents change on the next refill.
        return buffer
    }

    /**
     * Unquoted values are never read here; the result is always null.
     */
    final override fun readUnquoted(key: String, lenient: Boolean): String? = null

    /**
     * Skips whitespace and consumes one character. failOnUnexpectedChar is called if that
     * character differs from expected or if the input ends first.
     */
    override fun expectChar(expected: Char) {
        ensureBuffered()
        var p = position
        while (true) {
            p = peekIndex(p)
            if (p == -1) break
            when (val peekChar = buffer.chars[p]) {
                ' ', '\n', '\r', '\t' -> p++
                else -> {
                    position = p + 1
                    if (peekChar != expected) {
                        failOnUnexpectedChar(expected)
                    }
                    return
                }
            }
        }
        position = p
        failOnUnexpectedChar(expected)
    }

    /**
     * Returns [index] if it is buffered, refilling the buffer when needed, or -1 at the end of the input.
     */
    final override fun peekIndex(index: Int): Int {
        // Any index below limit is already valid data.
        if (index < buffer.limit) return index

        // Setting position to index leaves ensureBuffered 0 unread characters, so it compacts from
        // here.
        position = index
        ensureBuffered()
        // After a refill, position is 0. At the end of the input ensureBuffered returns early and
        // position stays at index.
        return if (position == 0 && buffer.length != 0)
            0 //There is data ahead in buffer
        else
            -1 //It is the end
    }

    /**
     * Advances in the buffer, returning the position of the first non-whitespace.
     */
    override fun skipWhitespace(): Int {
        // Does not call ensureBuffered first; a refill happens only through peekIndex once p
        // reaches limit.
        var p = position
        while (true) {
            p = peekIndex(p)
            if (p == -1) break
            when (buffer.chars[p]) {
                ' ', '\n', '\r', '\t' -> p++
                else -> break
            }
        }
        // At the end of the input p is -1, and that value is stored and returned.
        position = p
        return p
    }

    final override fun substring(start: Int, end: Int): String {
        // end is clamped to limit: substring(2, 500) with limit 300 returns characters 2 through
        // 299.
        return buffer.chars.concatToString(start, min(end, buffer.limit))
    }
}
