/*
 * Extends StringJsonReader so that every token read first skips whitespace and comments.
 * skipWhitespace is the shared step: expect, peekByte, nextByte and hasNext all call it, then
 * inspect the character at the returned index. Peeking leaves position on that character, while
 * expect and nextByte move past it. A position of -1 passes through unchanged and is treated like
 * the end of input.
 */
package unnamed

/**
 * Lexer over a string that skips whitespace as well as block and line comments.
 */
private class JsonLexer(string: String) : StringJsonReader(string) {

    override fun skipWhitespace(): Int {
        var current = position
        if (current == -1) {
            return current
        }
        while (current < source.length) {
            val ch = source[current]
            if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t') {
                ++current
                continue
            }
            /*
             * Trying to consume comments.
             * All of them should start with / character.
             * Their exact start and end positions are also verified.
             */
            if (ch == '/') {
                // '/' followed by EOF stops the skip at the '/'
                if (current + 1 >= source.length) {
                    break
                }

                val peek = source[current + 1]
                if (peek == '*') {
                    current = source.indexOf("*/", current + 2)
                    if (current == -1) {
                        position = source.length
                        fail("Expected end of the block comment: \"*/\", but had EOF instead")
                    }
                    current += 2
                    continue
                } else if (peek == '/') {
                    // Line comment: jump to its newline, which is then skipped as whitespace
                    current = source.indexOf('\n', current + 2)
                    if (current == -1) {
                        current = source.length
                        continue
                    }
                    continue
                }
            }
            break
        }
        position = current
        return current
    }

    override fun expect(c: Char) {
        val position1 = skipWhitespace()
        if (position1 >= source.length || position1 == -1) {
            position = -1
            reportExpected(c)
        }
        val actual = source[position1]
        // Position advances before the comparison, so on a mismatch it already points just after
        // the wrong character.
        position = position1 + 1
        if (actual != c) {
            reportExpected(c)
        }
    }

    /**
     * Does not consume the token, though position still moves past any skipped whitespace and
     * comments; with no input left it returns the constant 10.
     */
    override fun peekByte(): Byte {
        val currentPosition = skipWhitespace()
        if (currentPosition < source.length && currentPosition != -1) {
            position = currentPosition
            return CharTokenMap.tokenClass(source[currentPosition])
        }
        return 10
    }

    /**
     * Same as peekByte, except that position ends one past the token character.
     */
    override fun nextByte(): Byte {
        val currentPosition = skipWhitespace()
        if (currentPosition < source.length && currentPosition != -1) {
            position = currentPosition + 1
            return CharTokenMap.tokenClass(source[currentPosition])
        }
        return 10
    }

    override fun hasNext(): Boolean {
        val current = skipWhitespace()
        if (current >= source.length || current == -1) {
            return false
        }
        val c = source[current]
        return JsonUtils2.isTokenStart(c)
    }
}
