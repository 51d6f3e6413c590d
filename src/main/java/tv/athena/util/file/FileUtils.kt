/*
 * Copies a file through a single reused buffer, and deletes a file by path. The buffer size comes
 * from the source stream's available() count, clamped between a minimum and a maximum. Delete
 * failures are logged instead of propagated, while copy failures surface as IOException.
 */
package tv.athena.util.file

import unnamed.ErrorLogger
import unnamed.StringUtil2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

@Deprecated("old stuff")
class FileUtils {

    object FileOps {
        @Throws(IOException::class)
        fun copyFile(src: File, output: File) {
            // Any existing target is removed and recreated empty, so the copy never appends to old
            // content.
            if (output.exists()) {
                output.delete()
            }
            output.createNewFile()
            FileInputStream(src).use { it.apply {
                // The buffer size comes from available(). If that is 0, the size becomes 4096. If
                // it is 1048576 or more, it is clamped to 1048576. Otherwise it is used as is, so
                // a 10,000-byte file gets a 10,000-byte buffer.
                var bufferSize = available()
                if (bufferSize == ZERO_SIZE) {
                    bufferSize = BUFFER_SIZE
                } else if (bufferSize >= FILE_LARGE_SIZE) {
                    bufferSize = FILE_LARGE_SIZE
                }
                var read = 0
                FileOutputStream(output).use { out ->
                    val bytes = ByteArray(bufferSize)
                    while (read(bytes).also { read = it } != -1) {
                        out.write(bytes, 0, read)
                    }
                    // Inside apply, close() refers to the FileInputStream. The outer use also
                    // closes the input if the loop throws, while use closes the output in every
                    // case.
                    close()
                    out.flush()
                    out.close()
                }
            } }
        }

        fun deleteFile(filePath: String) {
            // Blank paths are skipped. The boolean returned by delete is ignored, so a missing
            // file goes unnoticed.
            if (!StringUtil2.isBlankString(filePath)) {
                try {
                    File(filePath).delete()
                } catch (e: Exception) {
                    ErrorLogger.logError("YYFileUtils", "Empty Catch on removeFile", e)
                }
            }
        }
    }

    companion object {
        private val LEGAL_CHARS_PATTERN = Pattern.compile("[^A-Za-z0-9]")

        const val ZERO_SIZE = 0

        private const val BUFFER_SIZE = 4096

        private const val FILE_LARGE_SIZE = 1048576
    }

}
