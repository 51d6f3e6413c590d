/*
 * Splits, joins and normalizes OkioPath byte strings, handling both separator kinds, UNC roots and
 * drive-letter prefixes. resolve returns a rooted child unchanged; otherwise it joins parent and
 * child with a separator taken from the parent, then the child, then the platform default, and
 * passes the buffer to normalizeBuffer. normalizeBuffer reads its buffer: it turns leading
 * separators or a drive prefix into a root, splits the rest into segments, drops dot and empty
 * segments, and, when asked, folds dotDot into the segment before it.
 */
package unnamed

import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

/**
 * Returns how many leading bytes form the root: 1 for a leading '/' or a single leading '\\', 3
 * for a letter, ':' and '\\', and -1 for relative paths, including "C:x" with no separator after
 * the colon.
 */
internal fun OkioPath.rootLength(): Int {
    if (bytes.size == 0) return -1

    if (bytes[0] == '/'.code.toByte()) {
        // Absolute path
        return 1
    }

    if (bytes[0] == '\\'.code.toByte()) {
        if (bytes.size <= 2 || bytes[1] != '\\'.code.toByte()) {
            // Absolute path
            return 1
        }
        // UNC Path
        val uncRootEnd = bytes.indexOf(backslash, 2)
        // For a double-backslash start, the root runs up to the next backslash found from index 2,
        // or covers the whole path when there is none.
        return if (uncRootEnd == -1) bytes.size else uncRootEnd
    }

    if (bytes.size > 2 &&
        bytes[1] == ':'.code.toByte() &&
        bytes[2] == '\\'.code.toByte()
    ) {
        // Absolute Windows drive path
        val c = bytes[0].toInt().toChar()
        if (c in 'a'..'z' ||
            c in 'A'..'Z'
        ) {
            return 3
        }
    }

    return -1
}

internal fun OkioPath.resolve(child: OkioPath, normalize: Boolean): OkioPath {
    // A child that has a root or reports a volume letter replaces the parent entirely.
    if (child.rootLength() != -1 || child.volumeLetter != null) return child

    val separator = findSeparator() ?: child.findSeparator()
        ?: separatorFromString(OkioPath.DIRECTORY_SEPARATOR)

    val buffer = Buffer2()
    buffer.write(bytes)
    // An empty parent gets no separator, so the result starts with the child's bytes.
    if (buffer.size > 0) {
        // Don't insert separator if it's the beginning.
        buffer.write(separator)
    }
    buffer.write(child.bytes)

    return buffer.normalizeBuffer(normalize)
}

internal fun OkioPath.findSeparator(): ByteString? {
    if (bytes.indexOf(slash) != -1) return slash

    if (bytes.indexOf(backslash) != -1) return backslash

    return null
}

private fun Buffer2.normalizeBuffer(normalize: Boolean): OkioPath {
    val result = Buffer2()

    // Get the root from the input path.
    var rootSeparator: ByteString? = null
    var sepIndex = 0
    // Reads every leading separator byte, counting them and keeping the kind of the first as the
    // root separator.
    while (startsWith(0L, slash) || startsWith(0L, backslash)) {
        val byte = readByte()
        if (rootSeparator == null) {
            rootSeparator = separatorOf(byte)
        }
        sepIndex++
    }

    // Two or more leading separators of the backslash kind make a UNC-style root written twice;
    // any other run of leading separators collapses to one.
    val absolute = sepIndex >= 2 && rootSeparator == backslash

    if (absolute) {
        result.write(rootSeparator!!)
        result.write(rootSeparator)
    } else if (sepIndex > 0) {
        result.write(rootSeparator!!)
    } else {
        // With no leading separator, the separator kind comes from the first one in the buffer, or
        // from the platform default if the buffer has none.
        val separatorIndex = indexOfAny(separators)
        if (rootSeparator == null) {
            rootSeparator =
                if (separatorIndex == -1L) separatorFromString(OkioPath.DIRECTORY_SEPARATOR)
                else separatorOf(getByteAt(separatorIndex))
        }
        // A drive prefix is copied with its separator (3 bytes) when the first separator sits at
        // index 2, and without it (2 bytes) otherwise.
        if (rootSeparator == backslash && size >= 2 && getByteAt(1) == ':'.code.toByte()) {
            val c = getByteAt(0).toInt().toChar()
            if (c in 'a'..'z' || c in 'A'..'Z') {
                if (separatorIndex == 2L) {
                    result.write(this, 3L)
                } else {
                    result.write(this, 2L)
                }
            }
        }
    }

    // Parse out segments from input until a root is reached.
    val startsWithSlash = result.size > 0L
    val components = mutableListOf<ByteString>()
    while (!exhausted()) {
        val nextSlash = indexOfAny(separators)
        val nextSegment: ByteString = if (nextSlash == -1L) {
            readByteString(size)
        } else {
            // Reads the segment and then also reads the separator after it.
            readByteString(nextSlash).also { readByte() }
        }
        if (nextSegment == dotDot) {
            if (startsWithSlash && components.isEmpty()) {
                // Ignore all leading '..' segments after a slash.
            } else if (normalize && (startsWithSlash || components.isNotEmpty() && components.last() != dotDot)) {
                // Under a UNC root the first component is never removed.
                if (absolute && components.size == 1) continue
                components.removeLast() // Remove the last subpath.
            } else {
                components.add(nextSegment)
            }
        } else if (nextSegment != dot && nextSegment != ByteString.EMPTY) {
            components.add(nextSegment)
        }
    }

    // Combine the root and the subpaths.
    for (i in components.indices) {
        // The root is already in result, so separators go only between components.
        if (i > 0) result.write(rootSeparator!!)
        result.write(components[i])
    }

    // Add the current directory if necessary.
    if (result.size == 0L) {
        result.write(dot)
    }

    return OkioPath(result.readByteString(result.size))
}

/**
 * Maps a byte to its separator constant and throws IllegalArgumentException for any other byte.
 */
private fun separatorOf(byte: Byte) = when (byte) {
    '/'.code.toByte() -> slash
    '\\'.code.toByte() -> backslash
    else -> throw IllegalArgumentException("not a directory separator: $byte")
}

/**
 * Same mapping for a one-character string, throwing IllegalArgumentException for anything else.
 */
private fun separatorFromString(string: String) = when (string) {
    "/" -> slash
    "\\" -> backslash
    else -> throw IllegalArgumentException("not a directory separator: $string")
}

internal val slash = "".encodeUtf8()
internal val backslash = "".encodeUtf8()
internal val separators = "".encodeUtf8()

internal val dot = "".encodeUtf8()
internal val dotDot = "".encodeUtf8()
