/*
 * The progress file (.cfg) of a resumable update download: a properties file whose PROGRESS entry
 * is the byte offset already written to the temp file.
 */
package unnamed

import java.io.File
import java.util.Properties

class ProgressConfig(path: String) {
    val file = File(path)
    val properties = Properties()

    fun exists() = file.exists()
    fun create() = file.createNewFile()
    fun delete() = file.delete()
    fun load() = file.inputStream().use { properties.load(it) }
    fun save() = file.outputStream().use { properties.store(it, null) }
    fun getProgress() = properties.getProperty("PROGRESS", "0").toIntOrNull() ?: 0
}
