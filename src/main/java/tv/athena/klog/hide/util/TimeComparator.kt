/*
 * Orders files by last-modified time, newest first, placing null or missing files after all
 * existing ones.
 */
package tv.athena.klog.hide.util

import java.io.File
import java.util.Comparator
import java.util.regex.Pattern

class TimeComparator : Comparator<File> {

    init {
        Pattern.compile("(19|20)\\d{2}_[0-1][0-9]_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    }

    /**
     * Missing files sort last; existing files sort newest first.
     */
    override fun compare(file1: File?, file2: File?): Int {
        val file1NotExist = file1?.exists() != true
        val file2NotExist = file2?.exists() != true
        if (file1NotExist && file2NotExist) {
            return 0
        } else if (file1NotExist) {
            return 1
        } else if (file2NotExist) {
            return -1
        } else {
            // Both files are non-null and exist here, so the non-null assertions hold.
            val time2: Long = file2?.lastModified()!!
            val time1: Long = file1?.lastModified()!!
            return when {
                // A newer file1 returns -1 so it sorts first; time1=2000, time2=1000 gives -1.
                time2 < time1 -> {
                    -1
                }
                time2 == time1 -> {
                    0
                }
                else -> {
                    1
                }
            }
        }
    }
}
