/*
 * Every listing, opening and closing override is final, so subclasses cannot change this
 * behaviour; only toString returns normally, giving the class's simple name followed by (null).
 */
package unnamed

/**
 * File system stub whose operations all fail with a [NullPointerException].
 */
internal abstract class NullFileSystem : ge1() {
    final override fun listChildren(path: OkioPath): List<OkioPath> {
        throw NullPointerException()
    }

    final override fun listFiles(path: OkioPath): List<OkioPath> {
        throw NullPointerException()
    }

    final override fun close() {
        throw NullPointerException()
    }

    final override fun openStream(path: OkioPath): sd1 {
        throw NullPointerException()
    }

    final override fun openRandomAccess(path: OkioPath): RandomAccessSource {
        throw NullPointerException()
    }

    final override fun toString(): String = "${this::class.simpleName}(null)"
}
