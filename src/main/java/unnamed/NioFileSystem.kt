/*
 * Reads a path's metadata through java.nio basic attributes without following symbolic links, and
 * turns it into a FileMetadata. A link's target is read separately and stored as symlinkTarget.
 */
package unnamed

import java.nio.file.FileSystemException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Paths
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime
import okio.FileMetadata

open class NioFileSystem : SystemFileSystem() {
  override fun openStream(file: OkioPath): FileMetadata? {
    val nioPath = Paths.get(file.bytes.utf8())
    val attributes = try {
      Files.readAttributes(nioPath, BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS)
    } catch (e: FileSystemException) {
      // Any FileSystemException, including a missing file, gives null instead of metadata.
      return null
    }

    val symlinkTarget = if (attributes.isSymbolicLink) {
      Files.readSymbolicLink(nioPath)
    } else {
      null
    }
    return FileMetadata(
      isRegularFile = attributes.isRegularFile,
      isDirectory = attributes.isDirectory,
      symlinkTarget = symlinkTarget?.let { OkioPath.fromString(it.toString()) },
      size = attributes.size(),
      createdAtMillis = attributes.creationTime()?.toMillisOrNull(),
      lastModifiedAtMillis = attributes.lastModifiedTime()?.toMillisOrNull(),
      lastAccessedAtMillis = attributes.lastAccessTime()?.toMillisOrNull(),
    )
  }

  override fun toString() = "NioSystemFileSystem"
}

/**
 * A time of exactly 0 ms becomes null, so epoch timestamps are reported as absent.
 */
private fun FileTime.toMillisOrNull(): Long? = toMillis().takeUnless { it == 0L }
