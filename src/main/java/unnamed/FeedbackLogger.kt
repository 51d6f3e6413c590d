/*
 * Collects tagged log lines in memory and, on request, writes them to a text file in the app's
 * external cache. It then adds that file as one entry of a zip stream the caller supplies.
 * appendLog only appends. writeLogToZip writes the whole buffer, copies the file into the zip, and
 * removes the exported lines only when every step succeeded, so after a failed export the lines are still
 * there for the next try.
 */
package unnamed

import android.util.Log

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import tv.athena.klog.api.KLog

object FeedbackLogger {
    private const val TAG = "feedback_RecordLog"

    /**
     * StringBuffer synchronizes each individual append and toString call.
     */
    val logBuffer = StringBuffer()

    fun writeLogToZip(zos: ZipOutputStream) {
        var file: File? = null
        val logStr = logBuffer
        val logText = logStr.toString()
        try {
            // A null context or a null external cache dir throws through !!. The handler below
            // catches it and sets file to null, so the zip step is skipped entirely.
            val path = ContextHolder.getContext()!!.externalCacheDir!!.absolutePath + File.separator + "logs" + File.separator + "stepLocal.txt"
            file = File(path)
            val parent = file.parentFile
            // 按文件路径建目录以确保父目录存在，随后删除同名目录或旧文件
            if (!parent.exists()) {
                file.mkdirs()
            }
            if (file.exists()) {
                file.delete()
            }

            val filewriter = FileWriter(file)
            val bw = BufferedWriter(filewriter)
            bw.use { it.write(logText) }
        } catch (e: Exception) {
            KLog.e(TAG, "writeToLog error: ${e.message}")
            file = null
        }
        file?.let {
            val buffer = ByteArray(1024)
            // The entry is named after the file alone, stepLocal.txt, with no directory part.
            val ze = ZipEntry(it.name)
            try {
                zos.putNextEntry(ze)
            } catch (e: IOException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles zos.putNextEntry(ze)", e)
                // Each failure returns early, which skips the delete at the end and leaves
                // logBuffer as it was.
                return
            }
            val inputStream: FileInputStream
            try {
                inputStream = FileInputStream(it)
            } catch (e: FileNotFoundException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles in = new FileInputStream(file)", e)
                return
            }
            try {
                var len : Int
                do {
                    len = inputStream.read(buffer)
                    // read returns -1 at end of file, so an empty log ends the loop at once and
                    // gives an empty entry.
                    if (len <= 0) {
                        break
                    }
                    zos.write(buffer, 0, len)
                } while (true)
            } catch (e: IOException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles zos.write(buffer, 0, len)", e)
                inputStream.closeQuietly()
                return
            }
            try {
                inputStream.close()
            } catch (e: IOException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles in.close()", e)
                return
            }
            // Reached only after the entry, copy and close all succeeded.
            logStr.delete(0, logText.length)
        }
    }

    /**
     * Each call adds one line of the form "feedback_RecordLog: content". Nothing reaches disk
     * until writeLogToZip.
     */
    fun appendLog(content: String) {
        logBuffer.append(TAG).append(": ").append(content).append("\n")
    }
}
