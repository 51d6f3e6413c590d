/*
 * Represents a file path as raw bytes and accepts both '/' and '\' as separators. Windows volume
 * letters and UNC-style prefixes are handled when splitting and when finding the parent. Equality,
 * hashing and ordering all compare the bytes directly, so two spellings of one location are
 * different paths. Paths are built from strings through PathBuffer, and div resolves a child
 * against this path.
 */
package unnamed

import java.io.File
import okio.ByteString

class OkioPath(val bytes: ByteString) : Comparable<OkioPath> {
    fun segments() = ArrayList<ByteString>().apply {
        // A root length of -1 means there is no root, so splitting starts at 0. A backslash right
        // after the root is skipped too. With no root, a/b\c gives a, b and c.
        val prefixLength = this@OkioPath.rootLength().let { if (it == -1) 0 else if (it < bytes.size && bytes[it] == '\\'.toByte()) it + 1 else it }
        var nextSegmentStart = prefixLength
        for (i in prefixLength until bytes.size) {
            if (bytes[i] == '/'.toByte() || bytes[i] == '\\'.toByte()) {
                add(bytes.substring(nextSegmentStart, i))
                nextSegmentStart = i + 1
            }
        }
        if (nextSegmentStart < bytes.size) {
            add(bytes.substring(nextSegmentStart, bytes.size))
        }
    }

    fun parent(): OkioPath? {
        if (bytes == dot || bytes == slash || bytes == backslash) return null
        if (bytes.endsWith(dotDot) && (bytes.size == 2 || bytes.rangeEquals(bytes.size - 3, slash, 0, 1) || bytes.rangeEquals(bytes.size - 3, backslash, 0, 1))) return null // Dot dot. Don't move.
        // The backslash is searched only when the path has no forward slash at all.
        val lastSlash = bytes.lastIndexOf(slash).let { if (it != -1) it else bytes.lastIndexOf(backslash) }
        if (lastSlash == 2 && volumeLetter() != null) {
            if (bytes.size == 3) return null // "C:\"   -> null
            return OkioPath(bytes.substring(beginIndex = 0, endIndex = 3)) // "C:\foo" -> "C:\"
        }
        if (lastSlash == 1 && bytes.startsWith(backslash)) return null // "\\server\share\foo" -> null
        if (lastSlash == -1 && volumeLetter() != null) {
            if (bytes.size == 2) return null // "C:" -> null
            return OkioPath(bytes.substring(beginIndex = 0, endIndex = 2)) // "C:foo" -> "C:"
        }
        if (lastSlash == -1) return OkioPath(dot) // "foo" -> "."
        if (lastSlash == 0) return OkioPath(bytes.substring(beginIndex = 0, endIndex = 1)) // "/foo" -> "/"
        return OkioPath(bytes.substring(beginIndex = 0, endIndex = lastSlash)) // "a/foo" -> "a"
    }

    operator fun div(child: String): OkioPath {
        val buffer = PathBuffer()
        buffer.writeUtf8(child)
        return resolve(buffer.toPath(false), false)
    }

    override fun compareTo(other: OkioPath) = bytes.compareTo(other.bytes)

    override fun equals(other: Any?) = other is OkioPath && other.bytes == bytes

    override fun hashCode() = bytes.hashCode()

    override fun toString() = bytes.utf8()

    /**
     * Any forward slash rules out a volume letter. Otherwise the first byte must be an ASCII
     * letter followed by ':', as in C:foo.
     */
    fun volumeLetter() = if (bytes.indexOf(slash) != -1) null else if (bytes.size < 2 || bytes[1] != ':'.toByte()) null else bytes[0].toChar().let { if (it in 'a'..'z' || it in 'A'..'Z') it else null }

    companion object {
        /**
         * The separator of the running platform, taken from java.io.File.
         */
        @JvmField
        val DIRECTORY_SEPARATOR: String = File.separator

        @JvmStatic
        operator fun get(path: String): OkioPath {
            val buffer = PathBuffer()
            buffer.writeUtf8(path)
            return buffer.toPath(false)
        }
    }
}
