/*
 * Whether a resource path names an existing file; null or empty paths do not.
 */
package unnamed

import java.io.File

object PathChecker {
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
}
