/*
 * Orders files by last-modified time, oldest first, using File.lastModified(), which gives 0 for
 * missing files, so those sort first.
 */
package unnamed

import java.io.File
import kotlin.comparisons.compareValues

internal class FileModifiedComparator : Comparator<File> {

    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.lastModified(), o2.lastModified())
    }
}
