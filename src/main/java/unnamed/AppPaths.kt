/*
 * Holds the effect root directory path with a trailing separator, computed once when the object
 * loads.
 */
package unnamed

import java.io.File

object AppPaths {

    /**
     * effect工作目录
     */
    @JvmField
    val baseDirectory: String = "${EffectPaths.getEffectRootDir()}${File.separator}"

}
