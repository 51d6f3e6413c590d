package tv.athena.feedback.hide.logupload.filter

import android.text.TextUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import tv.athena.feedback.hide.FeedbackService
import tv.athena.klog.api.KLog
import unnamed.ContextHolder
import unnamed.FeedbackLogger
import unnamed.LastModifiedComparator
import unnamed.LogUtil
import unnamed.ResourceKey

/**
 * 文件过滤器
 */
object FileFilter {

    private const val TAG = "feedback_LogUploadTask"

    /**
     * Builds a ResourceKey from a log file name. It drops everything from the first dot onward and
     * splits the rest on "__". A "pid_" token fills localPath, a "date_" token fills timestamp,
     * and a "proc_" token fills url with every '-' turned into '.'. For example,
     * "proc_com-example-app__pid_42__date_<yyyy_MM_dd_HH_mm>.log" gives url "com.example.app",
     * localPath "42" and the parsed date.
     */
    private fun                                                                     getFileData(filename: String): ResourceKey? {
        val fileRealName = getFileRealName(filename)
        // The result is null when the name has no dot, when its only dot is the last character, or
        // when it starts with a dot. In each case getFileRealName returns "" and filterFilesByTime
        // ignores the file completely.
        if (fileRealName.isEmpty()) return null

        val fileArray: List<String> = fileRealName.split("__")
        val resourceKey = ResourceKey()
        // These defaults stay in place when the name lacks a token: url and localPath are empty
        // and ready is true. The timestamp keeps whatever default ResourceKey gives it.
        resourceKey.url = ""
        resourceKey.localPath = ""
        resourceKey.ready = true
        // A name containing "__major__" sets ready to false. In both branches of
        // filterFilesByTime, that routes the file into majorLogList instead of filterLogList.
        if (filename.contains("__major__")) {
            resourceKey.ready = false
        }

        // Tokens can appear in any order. If a prefix occurs twice, the later token overwrites the
        // earlier value, and tokens with other prefixes are ignored.
        for (fileArg in fileArray) {
            if (fileArg.startsWith("pid_")) {
                resourceKey.localPath = fileArg.replace("pid_","")
            }

            if (fileArg.startsWith("date_")) {
                // If the date text cannot be parsed, getTimeByTimeFormat gives 0. That value is
                // below any valid logTimeStart, so the time check then falls back to lastModified.
                resourceKey.timestamp = getTimeByTimeFormat(fileArg.replace("date_",""))
            }

            if (fileArg.startsWith("proc_")) {
                resourceKey.url = fileArg.replace("proc_","").replace("-",".")
            }
        }

        return resourceKey
    }

    /**
     * Returns the part of the name before the first dot, but only when a dot exists and is not the
     * last character. For example, "a.log" has its dot at index 1, which is in 0 until 4, so it
     * gives "a". "a." has its dot at index 1, which is not below 1, so it gives "". "x.y.log"
     * gives "x".
     */
    private fun getFileRealName(filename: String):String {
        if (filename.isNotEmpty()) {
            val index = filename.indexOf('.')
            if (index in 0 until (filename.length - 1)) {
                return filename.substring(0, index)
            }
        }
        return ""
    }

    /**
     * Writes a plain-text report to <externalCacheDir>/logs/local.txt. It holds the feedback
     * settings, the requested time range, every file path under logList and the sizes of both
     * result lists. It returns that File even if writing failed partway, so the caller only checks
     * exists() before attaching it.
     */
    private fun getLocalAllFile(
        logList: List<File>,
        filterLogList: List<File>,
        majorLogList: List<File>,
        logTimeStart: Long,
        logTimeEnd: Long
    ): File {
        // If externalCacheDir is null, the !! throws before the try block starts. The exception
        // then reaches the catch in filterFilesByTime, which returns the reversed input list.
        val localFile = File(
            LogUtil.join(
                StringBuilder().append(ContextHolder.context.externalCacheDir!!.absolutePath),
                File.separator,
                "logs",
                File.separator,
                "local.txt"
            )
        )
        if (!localFile.parentFile!!.exists()) {
            localFile.parentFile!!.mkdirs()
        }
        // Any report from an earlier run is deleted first, so the file only ever describes the
        // current call.
        if (localFile.exists()) {
            localFile.delete()
        }
        var bufferedWriter: BufferedWriter? = null
        try {
            val fileWriter = FileWriter(localFile)
            bufferedWriter = BufferedWriter(fileWriter)
            bufferedWriter.write("feedback配置:\n")
            bufferedWriter.write("feedBackZipMaxSize：" + FeedbackService.feedBackZipMaxSize + "\n")
            bufferedWriter.write("feedBackMajorPercent：" + FeedbackService.feedBackMajorPercent + "\n")
            bufferedWriter.write("feedBackReportPkg：" + FeedbackService.feedBackReportPkg + "\n")
            bufferedWriter.write("logStartTime：" + logTimeStart + "\n")
            bufferedWriter.write("logEndTime：" + logTimeEnd + "\n")
            bufferedWriter.write("version：1.3.45_report_api\n\n")
            bufferedWriter.write("log目录下的全部文件如下:\n")
            // count covers top-level regular files and regular files directly inside top-level
            // directories. Directory paths are written to the report but not counted, and deeper
            // levels are not listed.
            var count = 0
            for (logFile in logList) {
                if (logFile.isDirectory) {


                        bufferedWriter.write(logFile.path)
                        bufferedWriter.write("\n")
                        val childArray = logFile.listFiles()
                        if (childArray != null) {
                            for (child in childArray) {
                                if (child.isFile) {
                                    bufferedWriter.write(child.path)
                                    bufferedWriter.write("\n")
                                    count++
                                }
                            }
                        }


                } else {
                    bufferedWriter.write(logFile.path)
                    bufferedWriter.write("\n")
                    count++
                }
            }
            // These three totals are also sent to KLog and FeedbackLogger, so the same numbers
            // show up in the report, the app log and the feedback log.
            bufferedWriter.write("log目录下的全部文件数目为: $count\n")
            bufferedWriter.write("添加到压缩目录中的文件数目为: ${filterLogList.size}\n")
            bufferedWriter.write("添加到压缩目录中的major文件数目为: ${majorLogList.size}\n")

            KLog.i(TAG, "log目录下的全部文件数目为: $count")
            KLog.i(TAG, "添加到压缩目录中的文件数目为: ${filterLogList.size}")
            KLog.i(TAG, "添加到压缩目录中的major文件数目为: ${majorLogList.size}")
            FeedbackLogger.appendLog("log目录下的全部文件数目为: $count")
            FeedbackLogger.appendLog("添加到压缩目录中的文件数目为: ${filterLogList.size}")
            FeedbackLogger.appendLog("添加到压缩目录中的major文件数目为: ${majorLogList.size}")

            // The writer is closed on both paths. If an exception occurs, it is logged
            // through LogUtil and the half-written file is still returned.
            bufferedWriter.close()

        } catch (e: Exception) {
            LogUtil.logException(e, StringBuilder("getLocalAllFile: "), TAG)
            try {
                bufferedWriter?.close()
            } catch (ignored: Exception) {
            }
        }
        return localFile
    }

    /**
     * This is the pattern used to parse the "date_" token from file names, at minute precision.
     * SimpleDateFormat reads it in the device's default time zone.
     */
    private val timeFormat = "yyyy_MM_dd_HH_mm"

    /**
     * 时间转换
     */
    private fun getTimeByTimeFormat(date: String): Long {
        // Returns the parsed time in epoch milliseconds, or 0 when parsing fails. The exception is
        // only printed, never rethrown.
        var dateTime: Long = 0
        try {
            val simple = SimpleDateFormat(timeFormat)
            val d = simple.parse(date)
            dateTime = d.time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dateTime
    }

    // 按最后修改时间排序
    private fun timeSort(logFiles: MutableList<File>) {
        // Takes a snapshot of each existing file's lastModified into the map, so
        // LastModifiedComparator gets fixed values while sorting. Files that no longer exist are
        // left out of the map.
        val hashMap = LinkedHashMap<File?, Long?>()
        try {
            for (file in logFiles) {
                if (file.exists()) {
                    file.lastModified()
                    hashMap[file] = file.lastModified()
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, "Arrays.sort exception", null)
        }
        // The array is a separate copy, so the sorted order has to be written back to keep the
        // caller's list up to date. This matters because majorLogList is an output of
        // filterFilesByTime.
        val sortedFiles = logFiles.toTypedArray()
        Arrays.sort(sortedFiles, LastModifiedComparator(hashMap))
        // 数组只是副本，排序结果写回列表
        logFiles.clear()
        logFiles.addAll(sortedFiles)
    }

    /**
     * 根据时间过滤log文件列表，返回的列表为需要压缩的log文件列表
     *
     * @param logList log文件列表
     * @param majorLogList 本地优先日志文件
     * @param logTimeStart 时间范围的起始时间戳
     * @param logTimeEnd   时间范围的结束时间戳
     * @return 满足时间范围的日志文件列表
     */
    fun filterFilesByTime(
        logList: MutableList<File>,
        majorLogList: MutableList<File>,
        logTimeStart: Long,
        logTimeEnd: Long
    ): List<File> {
        // This reverses the caller's logList in place. Both branches and the add-all fallback then
        // walk it in reversed order, and that order decides which pids are already in pidList when
        // later files are checked.
        try {
            Collections.reverse(logList)
            val filterLogList: MutableList<File> = ArrayList()
            KLog.i(TAG, "feedBackZipMaxSize: ${FeedbackService.feedBackZipMaxSize}")
            KLog.i(TAG, "feedBackMajorPercent: ${FeedbackService.feedBackMajorPercent}")
            KLog.i(TAG, "logTimeStart: $logTimeStart")
            KLog.i(TAG, "logTimeEnd: $logTimeEnd")
            KLog.i(TAG, "FeedbackService.feedBackReportPkg: ${FeedbackService.feedBackReportPkg}")
            FeedbackLogger.appendLog("feedBackZipMaxSize: ${FeedbackService.feedBackZipMaxSize}")
            FeedbackLogger.appendLog("feedBackMajorPercent: ${FeedbackService.feedBackMajorPercent}")
            FeedbackLogger.appendLog("logTimeStart: $logTimeStart")
            FeedbackLogger.appendLog("logTimeEnd: $logTimeEnd")
            FeedbackLogger.appendLog("FeedbackService.feedBackReportPkg: ${FeedbackService.feedBackReportPkg}")

            //时间范围合法时按时间过滤，否则只按包名过滤
            if (logTimeStart > 0 && logTimeEnd > 0 && logTimeStart < logTimeEnd) {
                // pidList collects the localPath of each file accepted as in range. An
                // out-of-range file is kept only if a file with its pid was accepted earlier in
                // the loop.
                val pidList: MutableSet<String?> = LinkedHashSet()
                // This becomes true once any ready file passes the package and time checks. It
                // decides whether the add-all fallback below runs.
                var hasGeneralLogFile = false
                for (logFile in logList) {
                    if (logFile.isFile) {
                        val fileName = logFile.name
                        val fileData = getFileData(fileName)
                        if (fileData != null) {
                            // A file whose ResourceKey is not complete skips the package, major
                            // and time checks and always goes into the upload list.
                            if (!fileData.isComplete()) {
                                filterLogList.add(logFile) // (文件不包含特定参数，添加到压缩文件列表中))
                            } else {
                                // The package filter applies only when feedBackReportPkg is set. A
                                // file whose "proc_" value differs from it is dropped here and
                                // never reaches majorLogList or pidList.
                                if (!TextUtils.isEmpty(FeedbackService.feedBackReportPkg) &&
                                    !TextUtils.equals(FeedbackService.feedBackReportPkg, fileData.url)
                                ) {
                                    //根据包名过滤(这次log段包名和任务一致或者包名不存在)
                                    continue
                                } else {
                                    // Major files go to majorLogList whatever their date. They
                                    // also do not touch pidList or hasGeneralLogFile.
                                    if (!fileData.ready) {
                                        majorLogList.add(logFile)
                                    } else {
                                        // 根据文件名里面的日期过滤
                                        val dateTimeLong = fileData.timestamp
                                        // This is a two-stage inclusive range check. A file
                                        // survives if either its name date or its lastModified
                                        // lies in [logTimeStart, logTimeEnd]. For example, with
                                        // the range 1000..2000, a name date of 500 and a
                                        // lastModified of 1500, the file is kept.
                                        if (logTimeStart > dateTimeLong || logTimeEnd < dateTimeLong) {
                                            // 根据最后修改时间过滤
                                            val lastModified = logFile.lastModified()
                                            if (logTimeStart > lastModified || logTimeEnd < lastModified) {
                                                if (pidList.contains(fileData.localPath)) {
                                                    filterLogList.add(logFile) // (不在时间范围内，但同一进程已有文件被添加)
                                                }
                                                continue
                                            }
                                        }
                                        if (fileData.ready) {
                                            hasGeneralLogFile = true
                                        }
                                        pidList.add(fileData.localPath)
                                        filterLogList.add(logFile) // (文件满足包含特定参数，并且在时间压缩范围，才添加到压缩列表)
                                    }

                                }
                            }
                        }
                    } else {
                        // For a directory, only its direct children are examined, and
                        // subdirectories inside it are skipped. Each child goes through exactly
                        // the same rules as a top-level file.
                        val files = logFile.listFiles()
                        if (files != null && files.isNotEmpty()) {

                            for (child in files) {
                                if (!child.isDirectory) {
                                    val fileName = child.name
                                    val fileData = getFileData(fileName)
                                    if (fileData != null) {
                                        if (!fileData.isComplete()) {
                                            filterLogList.add(child) // (文件不包含特定参数，添加到压缩文件列表中))
                                        } else {
                                            if (!TextUtils.isEmpty(FeedbackService.feedBackReportPkg) &&
                                                !TextUtils.equals(FeedbackService.feedBackReportPkg, fileData.url)
                                            ) {
                                                //根据包名过滤(这次log段包名和任务一致或者包名不存在)
                                                continue
                                            } else {
                                                if (!fileData.ready) {
                                                    majorLogList.add(child)
                                                } else {

                                                    // 根据文件名里面的日期过滤
                                                    val dateTimeLong = fileData.timestamp
                                                    if (logTimeStart > dateTimeLong || logTimeEnd < dateTimeLong) {
                                                        // 根据最后修改时间过滤
                                                        val lastModified = child.lastModified()
                                                        if (logTimeStart > lastModified || logTimeEnd < lastModified) {
                                                            if (pidList.contains(fileData.localPath)) {
                                                                filterLogList.add(child) // (不在时间范围内，但同一进程已有文件被添加)
                                                            }
                                                            continue
                                                        }
                                                    }
                                                    if (fileData.ready) {
                                                        hasGeneralLogFile = true
                                                    }
                                                    pidList.add(fileData.localPath)
                                                    filterLogList.add(child) // (文件满足包含特定参数，并且在时间压缩范围，才添加到压缩列表)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Sorts majorLogList in place, including any entries the caller put in before this
                // call.
                timeSort(majorLogList)

                KLog.i(TAG, "hasGeneralLog： $hasGeneralLogFile")
                FeedbackLogger.appendLog("hasGeneralLog： $hasGeneralLogFile")
                // If no ready file passed the time filter, or nothing was collected at all, every
                // entry of logList is appended on top of what was already collected. Directories
                // and files that are already in the list are included.
                if (hasGeneralLogFile.not() || filterLogList.isEmpty()) {
                    KLog.i(TAG, "no general file or time zone has no log file , add all files")
                    filterLogList.addAll(logList)
                }
                KLog.i(TAG, "filterLogList size: ${filterLogList.size}")
                KLog.i(TAG, "pidList toString: $pidList")
                FeedbackLogger.appendLog("filterLogList size: ${filterLogList.size}")
                FeedbackLogger.appendLog("pidList toString: $pidList")
                KLog.i(TAG, "创建记录本地文件和上传文件的txt")
                FeedbackLogger.appendLog("创建记录本地文件和上传文件的txt")
                // The report is built after filtering so its counts match the final lists. It is
                // placed at index 0, ahead of every log file.
                val localFile =
                    getLocalAllFile(logList, filterLogList, majorLogList, logTimeStart, logTimeEnd)
                if (localFile.exists()) {
                    filterLogList.add(0, localFile)
                }

            } else {
                // This branch runs whenever either bound is 0 or negative, or when logTimeStart is
                // not below logTimeEnd. For example, start 2000 and end 1000 land here.
                KLog.i(TAG, "filterFilesByTime validTimeStart and validTimeEnd is 0 , add all files")
                FeedbackLogger.appendLog("filterFilesByTime validTimeStart and validTimeEnd is 0 , add all files")

                // This uses the same package filter and major routing as above, but with no time
                // or pid checks and no add-all fallback.
                for (logFile in logList) {
                    if (logFile.isFile) {
                        val fileName = logFile.name
                        val fileData = getFileData(fileName)
                        if (fileData != null) {
                            if (!fileData.isComplete()) {
                                filterLogList.add(logFile) // (文件不包含特定参数，添加到压缩文件列表中))
                            } else {
                                //根据包名过滤(这次log段包名和任务一致或者包名不存在)
                                if (TextUtils.isEmpty(FeedbackService.feedBackReportPkg) ||
                                    TextUtils.equals(FeedbackService.feedBackReportPkg, fileData.url)
                                ) {
                                    if (!fileData.ready) {
                                        majorLogList.add(logFile)
                                    } else {
                                        filterLogList.add(logFile)
                                    }
                                }
                            }
                        }
                    } else {
                        val files = logFile.listFiles()
                        if (files != null && files.isNotEmpty()) {

                            for (child in files) {
                                if (!child.isDirectory) {
                                    val fileName = child.name
                                    val fileData = getFileData(fileName)
                                    if (fileData != null) {
                                        if (!fileData.isComplete()) {
                                            filterLogList.add(child) // (文件不包含特定参数，添加到压缩文件列表中))
                                        } else {
                                            //根据包名过滤(这次log段包名和任务一致或者包名不存在)
                                            if (TextUtils.isEmpty(FeedbackService.feedBackReportPkg) ||
                                                TextUtils.equals(FeedbackService.feedBackReportPkg, fileData.url)
                                            ) {
                                                if (!fileData.ready) {
                                                    majorLogList.add(child)
                                                } else {
                                                    filterLogList.add(child)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                timeSort(majorLogList)

                KLog.i(TAG, "filterLogList size: ${filterLogList.size}")
                FeedbackLogger.appendLog("filterLogList size: ${filterLogList.size}")

                KLog.i(TAG, "创建记录本地文件和上传文件的txt")
                FeedbackLogger.appendLog("创建记录本地文件和上传文件的txt")
                val localFile =
                    getLocalAllFile(logList, filterLogList, majorLogList, logTimeStart, logTimeEnd)
                if (localFile.exists()) {
                    filterLogList.add(0, localFile)
                }
            }
            // The major files are handed back only through the majorLogList parameter, not in this
            // return value.
            return filterLogList
        } catch (e: Exception) {
            // On any exception, the caller gets back its own logList, which is already reversed
            // and may have no report attached.
            e.printStackTrace()
            return logList
        }
    }
}
