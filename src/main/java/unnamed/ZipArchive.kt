/*
 * Presents a ZIP archive's entries as a read-only tree. Paths are resolved against a virtual root
 * and looked up in a prebuilt entry map. The archive file is opened through the delegate only when
 * metadata needs an entry's local header. Random access is not supported.
 */
package unnamed

import java.util.Calendar
import java.util.GregorianCalendar
import okio.FileMetadata

/** A read-only file system backed by a ZIP archive. */
class ZipArchive(
    val root: OkioPath,
    val delegate: FileSystemProvider,
    val entries: Map<OkioPath, ZipEntryRecord>
) : FileSystemProvider() {

    override fun openStream(re: OkioPath): FileMetadata? {
        val canonicalPath = PathUtils.resolve(SEPARATOR, re, true)
        var entry = entries[canonicalPath] ?: return null

        val zipEntry = entry
        val zipOffset = zipEntry.localHeaderOffset
        // An offset of -1 means there is no local header to read. Otherwise the header is read and
        // its result replaces the map entry before timestamps are taken.
        if (zipOffset != -1L) {
            val fileHandle = delegate.openRandomAccess(root)
            fileHandle.use { fh ->
                entry = BufferedSource3(fh.newSource(zipOffset)).use { bufferedSource ->
                    ZipHeaderReader.readLocalHeader(bufferedSource, zipEntry)
                }
            }
        }

        val entry2 = entry
        val h = if (!entry2.isDirectory) entry2.size else null
        // Timestamps prefer the NTFS field, converted from 100-nanosecond ticks to milliseconds
        // and shifted to the Unix epoch, then the extended field given in seconds. Modification
        // time falls back last to DOS date and time.
        val entryCreatedAtMillis = entry2.ntfsCreated?.let { ntfsTicks ->
            ntfsTicks / 10_000L - 11644473600000L
        } ?: entry2.extendedCreated?.times(1000L)
        val entryLastModifiedAtMillis = entry2.ntfsModified?.let { ntfsTicks ->
            ntfsTicks / 10_000L - 11644473600000L
        } ?: entry2.extendedModified?.times(1000L) ?: entry2.dosTime.takeIf { it != -1 }
            ?.let { dosTime -> entry2.dosDate to dosTime }
            ?.let { (dosDate, dosTime) ->
               val calendar = GregorianCalendar()
                calendar[Calendar.MILLISECOND] = 0
                // DOS fields are packed bits. The date holds the year offset from 1980, the month
                // and the day; the time holds hour, minute and halved seconds, so a stored 7
                // becomes 14 seconds.
                calendar[(dosDate shr 9 and 0x7F) + 1980, (dosDate shr 5 and 0xF) - 1, dosDate and 0x1F, dosTime shr 11 and 0x1F, dosTime shr 5 and 0x3F] = (dosTime and 0x1F) shl 1
                calendar.time.time
            }
        val entryLastAccessedAtMillis = entry2.ntfsAccessed?.let { ntfsTicks ->
            ntfsTicks / 10_000L - 11644473600000L
        } ?: entry2.extendedAccessed?.times(1000L)
        return FileMetadata(!entry2.isDirectory, entry2.isDirectory, null, h, entryCreatedAtMillis, entryLastModifiedAtMillis, entryLastAccessedAtMillis)
    }

    override fun listFiles(re: OkioPath): List<OkioPath>? {
        return listNativeSafe(re, false)
    }

    override fun listChildren(re: OkioPath): List<OkioPath> {
        return listNativeSafe(re, true)!!
    }

    override fun openRandomAccess(re: OkioPath): RandomAccessSource {
        throw UnsupportedOperationException("not implemented yet!")
    }

    /**
     * Any entry found yields a copy of its children. A missing path returns null, or is reported
     * as "not a directory" when throwing is requested.
     */
    fun listNativeSafe(path: OkioPath, throwOnFailure: Boolean): List<OkioPath>? {
        val canonicalPath = PathUtils.resolve(SEPARATOR, path, true)
        val entry = entries[canonicalPath]
        if (entry != null) {
            return entry.children.toList()
        }
        if (!throwOnFailure) return null
        IoErrors.ioFailure(path, "not a directory: ")
        return null
    }

    companion object {
        /** The virtual root path of the file system. */
        @JvmField
        val SEPARATOR: OkioPath = OkioPath.get("/")
    }
}
