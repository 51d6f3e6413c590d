/*
 * Orders files oldest first (by last modification), the order in which a cache evicts them.
 */
package unnamed

import java.io.File

class FileAgeComparator : Comparator<File> {
    override fun compare(o1: File, o2: File) = compareValues(o1.lastModified(), o2.lastModified())
}
