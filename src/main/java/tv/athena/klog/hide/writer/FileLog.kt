package tv.athena.klog.hide.writer

import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes log lines to a text file in the log directory, named
 * `<namePrefix>__date_<yyyy_MM_dd_HH_mm>[__part_<n>].txt`. Lines below the set level are dropped; once the
 * file reaches the size limit a new one is begun. Only the writer thread calls it.
 */
object FileLog {
    private var logDir: String = ""
    private var namePrefix: String = ""
    private var writer: BufferedWriter? = null
    private var written = 0L
    private var part = 0
    private var minLevel = 0
    private var maxFileSize = 0
    private var consoleLog = true
    private val lineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val fileTime = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US)

    /** cacheDir, mode and pubKey are not used: lines go to logDir as plain text. */
    @JvmStatic
    fun open(cacheDir: String, logDir: String, namePrefix: String, level: Int, mode: Int, pubKey: String) {
        close()
        this.logDir = logDir
        this.namePrefix = namePrefix
        minLevel = level
        part = 0
        newFile()
    }

    private fun newFile() {
        val dir = File(logDir)
        dir.mkdirs()
        val file = File(dir, namePrefix + "__date_" + fileTime.format(Date()) + (if (part > 0) "__part_$part" else "") + ".txt")
        writer = BufferedWriter(FileWriter(file, true))
        written = file.length()
    }

    @JvmStatic
    fun logWrite(
        level: Int, tag: String, fileName: String, funcName: String, line: Int,
        pid: Int, tid: Int, mainTid: Int, msg: String
    ) {
        if (level < minLevel) return
        val text = lineTime.format(Date()) + " " + pid + "-" + tid + (if (tid == mainTid) "*" else "") +
            " " + "VDIWE".getOrElse(level) { '?' } + "/" + tag + ": " + msg + "\n"
        if (consoleLog) Log.println(Log.VERBOSE + level.coerceIn(0, 4), tag, msg)
        if (writer == null) return
        if (maxFileSize > 0 && written + text.length > maxFileSize) {
            close()
            part++
            newFile()
        }
        writer?.write(text)
        written += text.length
    }

    @JvmStatic
    fun flush(sync: Boolean) {
        writer?.flush()
    }

    @JvmStatic
    fun close() {
        writer?.close()
        writer = null
    }

    @JvmStatic
    fun level(level: Int) {
        minLevel = level
    }

    @JvmStatic
    fun fileMaxSize(size: Int) {
        maxFileSize = size
    }

    @JvmStatic
    fun useConsoleLog(use: Boolean) {
        consoleLog = use
    }
}
