/*
 * Orders files newest first by last-modified time, and sorts null or missing files after every
 * existing one.
 */
package unnamed

import java.io.File
import java.util.Comparator
import java.util.regex.Pattern

class NewestFileFirstComparator : Comparator<File> {
    private val fileNamePattern =
        Pattern.compile("(19|20)\\d{2}_[0-1][0-9]_[0-9]{2}_[0-9]{2}_[0-9]{2}")

    override fun compare(oldFile: File?, newFile: File?): Int {
        // A null file counts as missing, because the safe call yields null and null is not equal
        // to true.
        val isNotExitOld = oldFile?.exists() != true
        val isNotExitNew = newFile?.exists() != true
        return when {
            isNotExitOld && isNotExitNew -> 0
            isNotExitOld -> 1
            isNotExitNew -> -1
            else -> {
                val newLastModifier = newFile!!.lastModified()
                val oldLastModifier = oldFile!!.lastModified()
                when {
                    // Example: if the first argument was modified at 200 and the second at 100,
                    // the result is -1, so the more recently modified file sorts first.
                    newLastModifier < oldLastModifier -> -1
                    newLastModifier == oldLastModifier -> 0
                    else -> 1
                }
            }
        }
    }
}
