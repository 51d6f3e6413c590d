package unnamed

import java.io.File

/** File checks and reads of the effect config parsers. */
object FileUtil {
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile

    /** The whole file as UTF-8 text. */
    fun readText(path: String): String = File(path).readText()
}
