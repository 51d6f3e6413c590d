/*
 * Serves file metadata, directory listings and read-only random access for paths on the local
 * disk, turning each path's UTF-8 bytes into a java.io.File first. listFiles and listChildren
 * share listOrNull and differ only in whether a failure is reported or becomes null.
 */
package unnamed

import java.io.File
import java.io.RandomAccessFile

/**
 * A file system implementation backed by [java.io.File].
 */
open class DefaultFileSystem : FileSystemProvider() {

    override fun openStream(re: OkioPath): FileMetadata? {
        val cu = re.bytes.utf8()
        val f = File(cu)

        // File reports false and zero for a missing path, so these four probes plus a final
        // exists() check decide whether the path is absent. Created and accessed times are never
        // filled in.
        val isRegularFile = f.isFile
        val isDirectory = f.isDirectory
        val lastModifiedAtMillis = f.lastModified()
        val size = f.length()

        // Return null if the file doesn't exist.
        if (!isRegularFile && !isDirectory && lastModifiedAtMillis == 0L && size == 0L && !f.exists()) {
            return null
        }

        return FileMetadata(isRegularFile, isDirectory, null, size, null, lastModifiedAtMillis, null)
    }

    override fun listFiles(re: OkioPath): List<OkioPath>? = listOrNull(re, false)

    override fun listChildren(re: OkioPath): List<OkioPath> = listOrNull(re, true)!!

    override fun openRandomAccess(re: OkioPath): RandomAccessSource {
        val cu = re.bytes.utf8()
        val raf = RandomAccessFile(File(cu), "r")
        return RandomAccessDataSource(raf)
    }

    override fun toString(): String = "JvmSystemFileSystem"

    companion object {
        @JvmStatic
        fun listOrNull(path: OkioPath, throwOnFailure: Boolean): ArrayList<OkioPath>? {
            val cu = path.bytes.utf8()
            val dir = File(cu)

            val entries = dir.list()
            if (entries == null) {
                // File.list returns null if path is a file, unreadable, or doesn't exist.
                if (throwOnFailure) {
                    // Only when throwing is requested does it tell a missing path apart from other
                    // listing failures.
                    if (!dir.exists()) {
                        FileErrors.fileNotFound(path, "no such file: ")
                        return null
                    }
                    IoErrors.ioFailure(path, "failed to list ")
                }
                return null
            }
            val result = ArrayList<OkioPath>()
            for (entry in entries) {
                // Each name is joined onto path and the list is sorted, so results do not depend
                // on the order File.list returns.
                result += path / entry
            }
            result.sort()
            return result
        }
    }
}
