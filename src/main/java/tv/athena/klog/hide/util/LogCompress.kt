/*
 * Compresses one log file (or a directory tree) into a .zip beside it. The archive is written to a
 * sibling .tmp path first, and only after the stream is closed is it renamed to the final .zip,
 * replacing any older .zip of the same base name. addToZip walks directories recursively, adding
 * one entry per regular file.
 */
package tv.athena.klog.hide.util

import tv.athena.klog.api.KLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Log compression util class
 */
object LogCompress {
  /**
   * Zip srcFile
   */
  @Throws(IOException::class)
  fun compressFile(srcFile: File) {
    val srcFileName = srcFile.name
    val parent = srcFile.parent + File.separator
    var sb = StringBuilder(parent)
    // The base name is everything before the first ".txt"; for /logs/app.txt the temporary archive
    // is /logs/app.tmp.
    sb = sb.append(srcFileName.substring(0, srcFileName.indexOf(".txt"))).append(".tmp")
    val targetTempFile = sb.toString()
    val zipFile = File(targetTempFile)
    val zipOutputStream = ZipOutputStream(FileOutputStream(zipFile))
    try {
      addToZip(srcFile, zipOutputStream, srcFile.name)
    } catch (e: Exception) {
      KLog.e("LogCompress", "compressFile", e)
      // Rethrowing skips the rename below, so a failed archive never replaces an existing .zip.
      throw e
    } finally {
      zipOutputStream.flush()
      zipOutputStream.close()
    }

    val temp = File(targetTempFile)
    // For /logs/app.txt the final archive is /logs/app.zip.
    val dest = File(parent + srcFileName.substring(0, srcFileName.indexOf(".txt")) + ".zip")
    if (temp.exists()) {
      if (dest.exists()) {
        dest.delete()
      }
      temp.renameTo(dest)
    }
  }

  @Throws(IOException::class)
  private fun addToZip(file: File, zipOutputStream: ZipOutputStream, path: String?) {
    if (file.isFile) {
      // Entry names are relative to the source file's name, not absolute paths.
      zipOutputStream.putNextEntry(ZipEntry(path))
      val fileInputStream = FileInputStream(file)
      val bufferedInputStream = BufferedInputStream(fileInputStream)
      try {
        val bytes = ByteArray(1024)
        var readLength: Int
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while (bufferedInputStream.read(bytes, 0, 1024).also { readLength = it } != -1) {
          zipOutputStream.write(bytes, 0, readLength)
        }
      } finally {
        bufferedInputStream.close()
      }
      zipOutputStream.closeEntry()
    } else {
      //Directory
      val childFileList = file.listFiles()
      if (childFileList != null && childFileList.isNotEmpty()) {
        for (n in childFileList.indices) {
          // Each child's entry path extends the parent's, for example "dir/child.txt".
          childFileList[n].let { addToZip(it, zipOutputStream, path + File.separator + it.name) }

        }
      } else {
        // An empty or unreadable directory is kept as an entry whose name ends with the separator.
        zipOutputStream.putNextEntry(ZipEntry("$path${File.separator}"))
        zipOutputStream.closeEntry()
      }
    }
  }
}
