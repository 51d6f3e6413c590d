/*
 * Packs feedback logs, images and other files from a folder into one size-capped zip, and
 * separately writes bitmaps to disk as JPEG files. collectLogBySize sorts and budgets the given
 * app logs and drops tiny or name-matched archives. It merges in the folder's own entries with
 * images first, then streams the major logs and the rest into a new zip, stopping early once the
 * archive reaches limits read from FeedbackService. isDuplicateFile keeps entries unique by plain
 * file name. deleteRecursively removes the source folder only after the zip step succeeds or finds
 * nothing to pack. saveBitmap works on its own and shares no state with the zip path.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import tv.athena.feedback.hide.FeedbackService
import tv.athena.klog.api.KLog

object LogUploadUtil {
    private const val TAG = "feedback_LogUploadUtil"
    private const val ZIP_TAG = "feedback_LogZipCompress"

    /**
     * Matches a stamp shaped as four digits followed by three underscore-joined two-digit groups,
     * searched anywhere in a name via Matcher.find, or whole via matches().
     */
    private val NORMAL_LOG_FORMAT = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    /**
     * Same shape as NORMAL_LOG_FORMAT with one more underscore-joined two-digit group.
     */
    private val DIR_DAILY_FORMAT = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    /**
     * Used with Regex.matches, so the whole name must fit: it starts with Android_ and contains
     * six dash-joined digit groups, the first of four digits and the rest of two. In
     * collectLogBySize a matching archive is never packed again.
     */
    @JvmField
    val logNameRegex = Regex("Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*")
    /**
     * Minimum free space on external storage: 3 * 20 * 1024 * 1024 = 62,914,560 bytes (60 MiB). At
     * or below this, collectLogBySize returns null without zipping or deleting anything.
     */
    private val SD_CARD_FREE_SIZE_THREADHOLD = 3 * 20 * 1024 * 1024

    /**
     * 从文件夹中挑选日志   zipName以Android开头_[userId]_[时间戳]
     * 同时图片等
     */
    @Suppress("UNUSED", "LongMethod")
    @JvmStatic
    fun collectLogBySize(
        dir: String, appLogFiles: Array<File>, majorLogFiles: ArrayList<File?>,
        zipDir: String, userId: Long
    ): String? {
        // Returns the absolute path of the new zip, or null on empty input, low storage or any
        // compression error. The folder dir is deleted only on the success path and on the
        // nothing-to-pack path.
        KLog.i(TAG, "collectLogBySize")
        val waitFiles = ArrayList<File>()
        val srcFiles = java.util.ArrayList<File>()
        // With an empty appLogFiles array the call ends before dir is read or deleted.
        if (appLogFiles.isEmpty()) {
            KLog.e(TAG, "logArray == null || logArray.size == 0")
            KLog.e(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)")
            return null
        }
        // Snapshot of each existing file's lastModified, keyed by File, that
        // LastModifiedComparator sorts by. Files that no longer exist get no entry.
        val map = LinkedHashMap<File?, Long?>()
        try {
            appLogFiles.forEach {
                if (it.exists()) {
                    it.lastModified()
                    map[it] = it.lastModified()
                }
            }
        } catch (e: Exception) {
            // A failure while reading timestamps is only logged; the sort below still runs with
            // whatever the map holds.
            KLog.e(TAG, "Arrays.sort exception")
        }
        // Sorts appLogFiles in place, so the comparator's order decides which files spend the byte
        // budget first.
        Arrays.sort(appLogFiles, LastModifiedComparator(map))
        // Byte budget of 60 MiB (62,914,560). Example: a 50 MiB file leaves 10 MiB. A following 20
        // MiB archive is then skipped, while a 20 MiB plain log is still added and only logged as
        // discarded.
        var srcSize = (60 * 1024 * 1024).toFloat()
        for (file in appLogFiles) {
            if (file.exists()) {
                val logName = file.name
                // Archives (.zip/.7z) are taken only if they fit in what is left of the budget.
                if (logName.endsWith(".zip") || logName.endsWith(".7z")) {
                    if (0 <= srcSize - file.length()) {
                        srcSize -= file.length().toFloat()
                        srcFiles.add(file)
                    }
                } else {
                    if (srcSize - file.length() >= 0) {
                        srcSize -= file.length().toFloat()
                        srcFiles.add(file)
                    } else {
                        srcFiles.add(file)
                        KLog.e(TAG, "fillAppLogs discard file : " + file.name)
                    }
                }
            }
        }
        KLog.d(TAG, "fillAppLogs end srcLogFiles.size : " + srcFiles.size)
        FeedbackLogger.appendLog("fillAppLogs end srcLogFiles.size : " + srcFiles.size)

        val externalStorageDirectory =
            Environment.getExternalStorageDirectory()
        // Both factors are widened to Long before multiplying, so 4096-byte blocks times 1,000,000
        // free blocks give 4,096,000,000 instead of overflowing Int. Any failure yields 0, which
        // forces the early return below.
        val sdFreeSize = try {
            val fStat = StatFs(externalStorageDirectory.path)
            fStat.blockSize.toLong() * fStat.availableBlocks.toLong()
        } catch (t: Throwable) {
            KLog.e(TAG, "sdFreeSize error ", t)
            0L
        }
        if (sdFreeSize <= SD_CARD_FREE_SIZE_THREADHOLD) {
            KLog.e(TAG, "collectLogBySize getSDFreeSize = $sdFreeSize <= $SD_CARD_FREE_SIZE_THREADHOLD")
            return null
        }

        // Second pass over the budgeted files: archives are filtered, and plain files are
        // deduplicated by name before queueing.
        srcFiles.forEach { file ->
            val logName = file.name
            if (logName.endsWith(".zip") || logName.endsWith(".7z")) {
                try {
                //不为空 移除已上传
                    if (file.length() < 200) {
                        file.delete()
                        KLog.d(TAG, "collectLogBySize delete too little file: ${file.name}")
                    } else if (logNameRegex.matches(file.name)) {
                        tv.athena.util.file.FileUtils.FileOps.deleteFile(file.absolutePath)
                        KLog.e(TAG, "collectLogBySize delete uploaded file ${file.absolutePath}")
                    } else {
                        waitFiles.add(file)
                    }
                } catch (e: Exception) {
                    KLog.e(TAG, "collectLogBySize ", e)
                }
            } else {
                // Plain files are queued unless a file with the same name is already queued, since
                // zip entries are named by file name.
                if (!isDuplicateFile(waitFiles, file)) {
                    waitFiles.add(file)
                }
            }
        }

        val imgFiles = ArrayList<File>()
        val file = File(dir)
        // listFiles is null when dir is missing or not a directory; the safe call then skips the
        // merge.
        val rawUnzipFiles = file.listFiles()
        rawUnzipFiles?.forEach {
            if (!isDuplicateFile(waitFiles, it)) {
                val name = it.name
                // Entries whose name contains upload_img are collected apart so they can be put at
                // the front of the queue.
                if (name.contains("upload_img")) {
                    imgFiles.add(it)
                } else {
                    waitFiles.add(it)
                }
            } else {
                val name = it.name
                if (!name.contains("upload_img")) {
                    // A name clash is resolved by renaming the folder entry with from_zip appended
                    // directly to its canonical path. For example, /x/log.txt becomes
                    // /x/log.txtfrom_zip and gets its own entry name.
                    val zipFile = File(it.canonicalPath + "from_zip")
                    // If the renamed target already exists or its name is already queued, the
                    // clashing entry stays out of the zip.
                    if (zipFile.exists() || isDuplicateFile(waitFiles, zipFile)) {
                        KLog.e(TAG, "collectLogBySize renameFail " + zipFile.canonicalPath + " exists")
                    } else {
                        // renameTo reports failure only by returning false; the file is then
                        // silently left out.
                        if (it.renameTo(zipFile)) {
                            waitFiles.add(zipFile)
                        }
                    }
                }
            }
        }
        KLog.d(TAG, "collectLogBySize imageList size:  ${imgFiles.size}")
        // Images go to index 0, so they are packed right after the major logs and survive a size
        // cutoff before the other files.
        waitFiles.addAll(0, imgFiles)
        KLog.d(TAG, "collectLogBySize end waitCompressFiles.size:  " + waitFiles.size)
        FeedbackLogger.appendLog("collectLogBySize end waitCompressFiles.size:  " + waitFiles.size)
        var zipPath: String? = null
        // When nothing is queued, zipping is skipped, zipPath stays null, and dir is still deleted
        // at the end.
        if (waitFiles.size > 0) {
            val dst = File(zipDir)
            if (!dst.exists()) {
                dst.mkdirs()
            }
            // Creates the shared LogZipCompress instance once, under the class lock, before any
            // deleteZipFile call can run.
            synchronized(LogZipCompress::class.java) {
                if (LogZipCompress.instance == null) {
                    LogZipCompress.instance = LogZipCompress()
                }
            }
            // 压缩: 先放主要日志文件, 再放其余文件, 超过大小上限时提前结束
            val compressResult: Pair<Int, String> = run compress@{
                if (waitFiles.size <= 0) {
                    return@compress Pair(-1012, "")
                }
                // For example, userId 42 gives zipDir/Android_42_<stamp>.zip, and userId 0 gives
                // Android_unknown_userId_<stamp>.zip. The stamp comes from ZipNameDateFormat.
                val zipFilePath = if (userId == 0L) {
                    zipDir + File.separator + "Android_unknown_userId_" +
                        ZipNameDateFormat.get().format(System.currentTimeMillis()) + ".zip"
                } else {
                    zipDir + File.separator + "Android_" + userId + "_" +
                        ZipNameDateFormat.get().format(System.currentTimeMillis()) + ".zip"
                }
                // One 1 KiB buffer is reused by every copy loop below.
                val buffer = ByteArray(1024)
                val zipFile = File(zipFilePath)
                // A leftover file of the same name is removed so the archive starts empty.
                if (zipFile.exists()) {
                    zipFile.delete()
                }
                try {
                    zipFile.createNewFile()
                } catch (e: IOException) {
                    Log.e(ZIP_TAG, "printStackTrace", e)
                    KLog.e(ZIP_TAG, "compressFiles zipFile.createNewFile()", e)
                    return@compress Pair(-101, "")
                }
                val fos = try {
                    FileOutputStream(zipFilePath)
                } catch (e: FileNotFoundException) {
                    Log.e(ZIP_TAG, "fos = new FileOutputStream(zipPath)", e)
                    KLog.e(ZIP_TAG, "compressFiles fos = new FileOutputStream(zipPath)", e)
                    return@compress Pair(-102, "")
                }
                val zos = ZipOutputStream(fos)
                // Names already written. ZipOutputStream throws a ZipException on a duplicate
                // entry name, so every entry is checked here first.
                val entryNames = ArrayList<String>()
                FeedbackLogger.appendLog("majorFile list.size: " + majorLogFiles.size)
                KLog.d(ZIP_TAG, "majorFile list.size: " + majorLogFiles.size)
                var zipFileCount = 0
                // Major logs go in first, stored flat under their plain names. Null, missing and
                // directory elements are skipped.
                majorLoop@ for (majorFile in majorLogFiles) {
                    if (majorFile != null && majorFile.exists() && !majorFile.isDirectory) {
                        if (!entryNames.contains(majorFile.name)) {
                            entryNames.add(majorFile.name)
                            val entry = ZipEntry(majorFile.name)
                            try {
                                zos.putNextEntry(entry)
                                zipFileCount++
                            } catch (e: IOException) {
                                Log.e(ZIP_TAG, "major printStackTrace", e)
                                KLog.e(ZIP_TAG, "major compressFiles zos.putNextEntry(ze)", e)
                                zos.closeQuietly()
                                fos.closeQuietly()
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-107, "")
                            }
                            val input = try {
                                FileInputStream(majorFile)
                            } catch (e: FileNotFoundException) {
                                Log.e(ZIP_TAG, "major printStackTrace", e)
                                KLog.e(ZIP_TAG, "major compressFiles in = new FileInputStream(file)", e)
                                zos.closeQuietly()
                                fos.closeQuietly()
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-108, "")
                            }
                            // A read or write failure is captured and the loop is left, so one
                            // cleanup path deletes the partial zip and returns -109.
                            var copyError: IOException? = null
                            while (true) {
                                val read = try {
                                    input.read(buffer)
                                } catch (e: IOException) {
                                    copyError = e
                                    break
                                }
                                // read returns -1 at end of file; any count of 0 or less ends the
                                // copy.
                                if (read <= 0) {
                                    break
                                }
                                try {
                                    zos.write(buffer, 0, read)
                                } catch (e: IOException) {
                                    copyError = e
                                    break
                                }
                            }
                            if (copyError != null) {
                                Log.e(ZIP_TAG, "major printStackTrace", copyError)
                                KLog.e(ZIP_TAG, "major compressFiles zos.write(buffer, 0, len)", copyError)
                                input.closeQuietly()
                                zos.closeQuietly()
                                fos.closeQuietly()
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-109, "")
                            }
                            try {
                                input.close()
                            } catch (e: IOException) {
                                Log.e(ZIP_TAG, "major printStackTrace", e)
                                KLog.e(ZIP_TAG, "major compressFiles in.close()", e)
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-1010, "")
                            }
                            // Major files stop at a share of the full cap. For example,
                            // feedBackZipMaxSize 10 and feedBackMajorPercent 0.5 stop after the
                            // file that brings the zip to 5 MiB (5,242,880 bytes). This leaves
                            // only the major loop; the zip stays open for the remaining files.
                            if (zipFile.exists()) {
                                // length() counts bytes already written to disk, so data still
                                // held by the deflater is not included and the check can trail the
                                // real size.
                                val zipSize = zipFile.length().toFloat()
                                val maxSize = FeedbackService.feedBackZipMaxSize * 1024.0f * 1024.0f
                                if (zipSize >= FeedbackService.feedBackMajorPercent * maxSize) {
                                    KLog.d(ZIP_TAG, "major compressFiles max out " + zipFile.name)
                                    KLog.d(
                                        ZIP_TAG,
                                        "major compressFiles max out end of->" + majorFile.name +
                                            " zipFileCount: " + zipFileCount
                                    )
                                    FeedbackLogger.appendLog(
                                        "major compressFiles max out end of->" + majorFile.name +
                                            " zipFileCount: " + zipFileCount
                                    )
                                    break@majorLoop
                                }
                            }
                        } else {
                            KLog.e(ZIP_TAG, "majorFile compressFiles duplicate entry!")
                        }
                    }
                }
                // Remaining files follow, with the cap checked after every entry.
                for (srcFile in waitFiles) {
                    if (srcFile.exists()) {
                        // Directories are flattened one level: only their direct non-directory
                        // children are packed, and deeper folders are skipped.
                        if (srcFile.isDirectory) {
                            val children = srcFile.listFiles()
                            if (children != null && children.isNotEmpty()) {
                                for (child in children) {
                                    if (!child.isDirectory) {
                                        if (entryNames.contains(child.name)) {
                                            KLog.e(ZIP_TAG, "compressFiles duplicate entry!")
                                        } else {
                                            entryNames.add(child.absolutePath)
                                            // Entries are named folder/child, for example
                                            // logs/a.txt, so same-named children of different
                                            // folders stay distinct.
                                            val entry = ZipEntry(srcFile.name + File.separator + child.name)
                                            try {
                                                zos.putNextEntry(entry)
                                                zipFileCount++
                                            } catch (e: IOException) {
                                                Log.e(ZIP_TAG, "printStackTrace", e)
                                                KLog.e(ZIP_TAG, "compressFiles zos.putNextEntry(ze)", e)
                                                LogZipCompress.deleteZipFile(zipFile)
                                                return@compress Pair(-103, "")
                                            }
                                            val input = try {
                                                FileInputStream(child)
                                            } catch (e: FileNotFoundException) {
                                                Log.e(ZIP_TAG, "printStackTrace", e)
                                                KLog.e(ZIP_TAG, "compressFiles in = new FileInputStream(f)", e)
                                                LogZipCompress.deleteZipFile(zipFile)
                                                return@compress Pair(-104, "")
                                            }
                                            try {
                                                while (true) {
                                                    val read = input.read(buffer)
                                                    if (read <= 0) {
                                                        break
                                                    }
                                                    zos.write(buffer, 0, read)
                                                }
                                            } catch (e: IOException) {
                                                Log.e(ZIP_TAG, "printStackTrace", e)
                                                KLog.e(ZIP_TAG, "compressFiles zos.write(buffer, 0, len)", e)
                                                LogZipCompress.deleteZipFile(zipFile)
                                                return@compress Pair(-105, "")
                                            }
                                            try {
                                                input.close()
                                            } catch (e: IOException) {
                                                Log.e(ZIP_TAG, "printStackTrace", e)
                                                KLog.e(ZIP_TAG, "compressFiles in.close()", e)
                                                LogZipCompress.deleteZipFile(zipFile)
                                                return@compress Pair(-106, "")
                                            }
                                            if (zipFile.exists()) {
                                                val zipSize = zipFile.length().toFloat()
                                                // Reaching the full cap of feedBackZipMaxSize MiB
                                                // closes the zip and returns success at once. The
                                                // files not yet packed are left out.
                                                if (zipSize >= FeedbackService.feedBackZipMaxSize * 1024.0f * 1024.0f) {
                                                    KLog.d(ZIP_TAG, "compressFiles max out " + zipFile.name)
                                                    KLog.d(
                                                        ZIP_TAG,
                                                        "compressFiles max out end of-> " + srcFile.name +
                                                            " zipFileCount: " + zipFileCount
                                                    )
                                                    FeedbackLogger.appendLog(
                                                        "compressFiles max out end of-> " + srcFile.name +
                                                            " zipFileCount: " + zipFileCount
                                                    )
                                                    // Flushed before closeEntry and close so the
                                                    // buffered log output ends up in the stream.
                                                    FeedbackLogger.writeLogToZip(zos)
                                                    try {
                                                        zos.closeEntry()
                                                        zos.close()
                                                    } catch (e: IOException) {
                                                        Log.e(ZIP_TAG, "printStackTrace", e)
                                                        KLog.e(ZIP_TAG, "compressFiles zos.closeEntry()", e)
                                                        return@compress Pair(-1011, "")
                                                    }
                                                    return@compress Pair(0, zipFile.absolutePath)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (entryNames.contains(srcFile.name)) {
                            KLog.e(ZIP_TAG, "compressFiles duplicate entry!")
                        } else {
                            entryNames.add(srcFile.name)
                            val entry = ZipEntry(srcFile.name)
                            try {
                                zos.putNextEntry(entry)
                                zipFileCount++
                            } catch (e: IOException) {
                                Log.e(ZIP_TAG, "printStackTrace", e)
                                KLog.e(ZIP_TAG, "compressFiles zos.putNextEntry(ze)", e)
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-107, "")
                            }
                            val input = try {
                                FileInputStream(srcFile)
                            } catch (e: FileNotFoundException) {
                                Log.e(ZIP_TAG, "printStackTrace", e)
                                KLog.e(ZIP_TAG, "compressFiles in = new FileInputStream(file)", e)
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-108, "")
                            }
                            try {
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read <= 0) {
                                        break
                                    }
                                    zos.write(buffer, 0, read)
                                }
                            } catch (e: IOException) {
                                Log.e(ZIP_TAG, "printStackTrace", e)
                                KLog.e(ZIP_TAG, "compressFiles zos.write(buffer, 0, len)", e)
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-109, "")
                            }
                            try {
                                input.close()
                            } catch (e: IOException) {
                                Log.e(ZIP_TAG, "printStackTrace", e)
                                KLog.e(ZIP_TAG, "compressFiles in.close()", e)
                                LogZipCompress.deleteZipFile(zipFile)
                                return@compress Pair(-1010, "")
                            }
                            if (zipFile.exists()) {
                                val zipSize = zipFile.length().toFloat()
                                // Same full-cap cutoff as for folder children, checked after each
                                // plain file.
                                if (zipSize >= FeedbackService.feedBackZipMaxSize * 1024.0f * 1024.0f) {
                                    KLog.d(ZIP_TAG, "compressFiles max out " + zipFile.name)
                                    KLog.d(
                                        ZIP_TAG,
                                        "compressFiles max out end of->" + srcFile.name +
                                            " zipFileCount: " + zipFileCount
                                    )
                                    FeedbackLogger.appendLog(
                                        "compressFiles max out end of-> " + srcFile.name +
                                            " zipFileCount: " + zipFileCount
                                    )
                                    FeedbackLogger.writeLogToZip(zos)
                                    try {
                                        zos.closeEntry()
                                        zos.close()
                                    } catch (e: IOException) {
                                        Log.e(ZIP_TAG, "printStackTrace", e)
                                        KLog.e(ZIP_TAG, "compressFiles zos.closeEntry()", e)
                                        return@compress Pair(-1011, "")
                                    }
                                    return@compress Pair(0, zipFile.absolutePath)
                                }
                            }
                        }
                    }
                }
                // Normal end: every queued file fit under the cap.
                FeedbackLogger.appendLog("compressFiles success zipFileCount: $zipFileCount")
                FeedbackLogger.writeLogToZip(zos)
                try {
                    zos.closeEntry()
                    zos.close()
                } catch (e: IOException) {
                    Log.e(ZIP_TAG, "printStackTrace", e)
                    KLog.e(ZIP_TAG, "compressFiles zos.closeEntry()", e)
                    return@compress Pair(-1011, "")
                }
                KLog.d(ZIP_TAG, "compressFiles success zipFileCount: $zipFileCount")
                Pair(0, zipFile.absolutePath)
            }
            val errorId = compressResult.first
            // Any nonzero code or blank path returns null before the delete below, so dir is kept
            // for a later attempt.
            if (errorId == null || errorId != 0 || StringUtil2.isBlankString(compressResult.second)) {
                KLog.e(TAG, "collectLogBySize compressFiles errorId = " + compressResult.first)
                return null
            }
            zipPath = compressResult.second
            KLog.i(TAG, "collectLogBySize compressFiles success = " + compressResult.second)
        }
        // Removes dir and everything in it, including files renamed with from_zip, once their
        // content is in the zip.
        deleteRecursively(file)
        return zipPath
    }

    @JvmStatic
    fun deleteRecursively(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list() ?: return false
            for (child in children) {
                if (!deleteRecursively(File(file, child))) {
                    return false
                }
            }
        }
        return file.delete()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun isDuplicateFile(waitFiles: java.util.ArrayList<File>, file: File): Boolean {
        // Compares plain names only, so two files in different folders with the same name count as
        // duplicates. canonicalPath is read only on a match, which is where the declared
        // IOException can come from.
        val rawUnzipFileName = file.name
        for (item in waitFiles) {
            if (item.name == rawUnzipFileName) {
                KLog.i(
                    TAG,
                    "isDuplicationFile " + file.canonicalPath + "  " + item.canonicalPath
                )
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun saveBitmap(
        bitmap: Bitmap?,
        fileName: String?, parentPath: String
    ): String {
        // The output format is fixed to JPEG at quality 80, and the name is given a .jpg suffix
        // when needed.
        var imageName = fileName
        val format = Bitmap.CompressFormat.JPEG
        var savePath = ""
        val sp = ".jpg"
        if (!imageName.isNullOrEmpty()) {
            // The suffix is everything from the first dot. For example, shot.png gives .png, which
            // is not .jpg, so the name becomes shot.png.jpg. a.b.jpg gives .b.jpg and becomes
            // a.b.jpg.jpg. A name without a dot just gains .jpg.
            val dotIndex = imageName.indexOf(".")
            val oldSp: String = if (dotIndex == -1) {
                ""
            } else {
                imageName.substring(dotIndex, imageName.length)
            }
            when (format) {
                Bitmap.CompressFormat.JPEG -> {
                    if (sp != oldSp) {
                        imageName += sp
                    }
                }
                Bitmap.CompressFormat.PNG -> {
                    if (".png" != oldSp) {
                        imageName += ".png"
                    }
                }
                Bitmap.CompressFormat.WEBP -> {
                    if (".webp" != oldSp) {
                        imageName += ".webp"
                    }
                }
                else -> {
                }
            }
        }
        // A null or recycled bitmap or an empty parentPath returns an empty string and writes
        // nothing.
        if (bitmap == null || bitmap.isRecycled || parentPath.isEmpty()) {
            KLog.e(
                TAG,
                "[saveImg] wrong params, parentPath: $parentPath"
            )
            return ""
        }
        try {
            val dirFile = File(parentPath)
            if (!dirFile.exists()) {
                // mkdir creates only the last folder level. If a parent is missing, opening the
                // stream throws, the catch logs it, and the method returns an empty string.
                dirFile.mkdir()
            }
            // A null or empty fileName skips the suffix step. A null name then makes the File
            // constructor throw NullPointerException, which the catch turns into an empty result.
            val file = File(dirFile, imageName)
            // An existing file of the same name is deleted, so each call overwrites rather than
            // appends.
            if (file.exists()) {
                file.delete()
            }
            FileOutputStream(file).use { fos ->
                bitmap.compress(format, 80, fos)
                fos.flush()
            }
            savePath = file.absolutePath
            KLog.d(
                TAG,
                "[saveImg] path: %s",
                savePath
            )
            // On success returns the absolute path of the JPEG. Any exception during writing
            // leaves savePath empty and returns that instead.
            return savePath
        } catch (e: Exception) {
            KLog.e(TAG, "save error", e)
        }
        return savePath
    }

}
