/*
 * Exposes the platform path separator character and a zero constant.
 */
package unnamed

import java.io.File

public object FileConstants {
    public val sep: Char = File.separatorChar

    public const val zero: Int = 0

}
