/*
 * Orders files newest first using times from a supplied map; null files, files absent from the map
 * and null entries all count as 0.
 */
package unnamed

import java.io.File

internal class LastModifiedComparator(
    private val lastModifiedTimes: LinkedHashMap<File?, Long?>
) :
    Comparator<File?> {
    override fun compare(f1: File?, f2: File?): Int {
        val f1Missing = (f1 == null || !lastModifiedTimes.containsKey(f1))
        val f2Missing = (f2 == null || !lastModifiedTimes.containsKey(f2))
        val f1Time = if (f1Missing) 0L else try {
            lastModifiedTimes.get(f1)!!
        } catch (e: Exception) {
            0L
        }
        val f2Time = if (f2Missing) 0L else try {
            lastModifiedTimes.get(f2)!!
        } catch (e: Exception) {
            0L
        }
        // For example, times 200 and 100 give -1, so the file with 200 sorts first, and equal
        // times give 0.
        return if (f1Time > f2Time) -1 else if (f1Time >= f2Time) 0 else 1
    }
}
