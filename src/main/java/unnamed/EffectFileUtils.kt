/*
 * File helpers for effect resources: recursive copy, delete and size of files or directory trees,
 * whole-file UTF-8 text read and write, and zip extraction from an asset or a file. Copy, delete
 * and size catch every Exception and log it through BeautyLog instead of throwing. Read and write
 * rethrow IOException as RuntimeException, and unzip lets it escape. Both unzip functions use
 * isInsideOutDir to drop entries that resolve outside the output directory.
 */
package unnamed

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.Writer
import java.util.zip.ZipInputStream

/**
 * 递归拷贝文件/目录，过程出现任何异常均只记录日志，不抛出异常。
 *
 * @param source 源文件或目录
 * @param target 目标文件或目录
 */
fun copyDirectory(source: File, target: File) {
    // Each recursive call has its own try, so a child that fails is logged and skipped while its
    // siblings are still copied.
    try {
        // 先检查源文件
        if (source.isDirectory) {
            // 确保目标文件夹存在
            var fileSuccess = true
            if (!target.exists()) {
                fileSuccess = target.mkdirs()
            }

            // If the target directory cannot be created, nothing under this source is copied.
            if (!fileSuccess) {
                BeautyLog.logWarn("EffectFileUtils", "cannot create dir ${target.absolutePath}")
                return
            }

            // list() returns null when the directory cannot be read; null and empty both end the
            // copy here.
            val files = source.list()
            if (!files.isNullOrEmpty()) {
                files.forEach {
                    copyDirectory(File(source, it), File(target, it))
                }
            }
        } else {
            // A plain file is written over target, creating missing parent directories first. If
            // they cannot be created, the file is skipped.
            val parent = target.parentFile
            if (parent != null && !parent.exists()) {
                val parentFileSuccess: Boolean = parent.mkdirs()
                if (!parentFileSuccess) {
                    BeautyLog.logWarn("EffectFileUtils", "cannot create dir ${parent.absolutePath}")
                    return
                }
            }
            FileInputStream(source).use { inputStream ->
                FileOutputStream(target).use { outputStream ->
                    val buf = ByteArray(1024)
                    do {
                        val read = inputStream.read(buf)
                        if (read <= 0) {
                            break
                        }
                        outputStream.write(buf, 0, read)
                    } while (true)
                }
            }
        }
    } catch (e: Exception) {
        BeautyLog.logErrorWithThrowable("EffectFileUtils",
            "[copyDirectory] sourceLocation:${source.absolutePath} copy to targetLocation:${target.absolutePath} error",
            e)
    }
}

/**
 * 递归拷贝文件/目录，过程出现任何异常均只记录日志，不抛出异常。
 *
 * @param source 源文件或目录路径
 * @param target 目标文件或目录路径
 */
fun copyPath(source: String, target: String) {
    val sourceFile = File(source)
    val targetFile = File(target)
    copyDirectory(sourceFile, targetFile)
}

/**
 * 递归删除文件/目录，过程出现任何异常均只记录日志，不抛出异常。
 *
 * @param recursive 为 true 时输出删除结果日志
 */
fun deleteFile(file: File, recursive: Boolean = false) {
    // Children are deleted with the default flag, so when recursive is true only this top-level
    // call logs its result. A missing path does nothing.
    try {
        val ret: Boolean
        // 首先判断文件是不是文件夹，如果是文件夹，则先递归删除内部的文件
        if (file.exists() && file.isDirectory) {
            val files = file.listFiles()
            if (!files.isNullOrEmpty()) {
                files.forEach {
                    deleteFile(it)
                }
            }
            // Runs after the children because File.delete fails on a non-empty directory, so a
            // child that could not be deleted also keeps this directory.
            ret = file.delete()
            if (recursive) {
                BeautyLog.logDebug("EffectFileUtils", "deleteFile:${file.name}, res:$ret")
            }
        } else if (file.exists()) {
            ret = file.delete()
            if (recursive) {
                BeautyLog.logDebug("EffectFileUtils", "deleteFile:${file.name}, res:$ret")
            }
        }
    } catch (e: Exception) {
        BeautyLog.logErrorWithThrowable("EffectFileUtils", "[deleteFile] file:${file.absolutePath} error", e)
    }
}

/**
 * 获取文件/文件夹大小，单位b,过程出现任何异常均只记录日志，不抛出异常。
 *
 */
fun getFileSizeInBytes(fileOrDirectory: File): Long {
    // Sums length() over every regular file below, recursing into directories. A missing path
    // gives 0, and a subtree whose walk throws adds 0 because the nested call catches its own
    // exception.
    try {
        var blockSize: Long = 0
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory) {
                val files = fileOrDirectory.listFiles()
                if (!files.isNullOrEmpty()) {
                    files.forEach {
                        blockSize += getFileSizeInBytes(it)
                    }
                }
            } else {
                blockSize = fileOrDirectory.length()
            }
        }
        return blockSize
    } catch (e: Exception) {
        BeautyLog.logErrorWithThrowable("EffectFileUtils", "[getFileSizeInBytes] file:${fileOrDirectory.absolutePath} error", e)
    }
    return 0
}

/**
 * 获取文件大小，单位M。
 *
 */
fun getFileSizeInMB(filePath: String): Double {
    val file = File(filePath)
    return if (file.exists()) {
        // Bytes are divided by 1024 twice, so 3,145,728 bytes gives 3.0.
        file.length()/1024.0/1024.0
    } else {
        // 0.0 is returned only if throwIllegalArgument returns normally.
        throw IllegalArgumentException("File does not exist.")
        return 0.0
    }
}

/**
 * 确保文件所在目录存在。
 */
fun ensureParentDir(filePath: String) {
    // Keeps everything before the last separator, so "/a/b/c.txt" gives "/a/b".
    val directoryName = filePath.substringBeforeLast(File.separator, "")
    val dirFile = File(directoryName)
    if (!dirFile.exists() || !dirFile.isDirectory) {
        dirFile.mkdirs()
    }
}

/**
 * 读取文本文件的内容。
 *
 * @param filePath 文件路径
 * @return 返回文件内容，如果文件为空或不存在则为 ""，如果关闭读取流失败则为 null。
 */
fun readFile(filePath: String): String? {
    val file = File(filePath)

    // A missing file is logged and yields "", and an empty file also yields "".
    if (!file.exists()) {
        BeautyLog.logWarn("FileUtils", "[readFile] not found file , filePath=$filePath")
        return ""
    }

    val content = StringBuilder("")
    var reader: BufferedReader? = null
    try {
        reader = BufferedReader(InputStreamReader(FileInputStream(file), "utf-8"))
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            // A separator is added only once content is non-empty, so lines are joined by \r\n
            // with none at the end. Blank lines before the first non-empty line add nothing: lines
            // "", "a", "b" give "a\r\nb".
            if (content.toString() != "") {
                content.append("\r\n")
            }
            content.append(line)
        }
        // The reader is closed again in finally, and closing an already closed BufferedReader has
        // no effect.
        reader.close()
        return content.toString()
    } catch (e: IOException) {
        throw RuntimeException("IOException occurred. ", e)
    } finally {
        if (reader != null) {
            try {
                reader.close()
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
                return null
            }
        }
    }
}

/**
 * Extracts a zip stored in the app's assets into outPathString, creating that directory if it is
 * absent. I/O errors reach the caller after both streams are closed.
 */
fun unzipAssetFile(context: Context, assetName: String, outPathString: String) {
    BeautyLog.logInfo("EffectFileUtils", "unZipAssetFile: assetName=$assetName, outPathString=$outPathString")
    File(outPathString).let {
        if (!it.exists()) {
            it.mkdirs()
        }
    }
    val mInputStream = context.assets.open(assetName)
    val mZipInputStream = ZipInputStream(mInputStream)
    var szName: String
    try {
        do {
            val entry = mZipInputStream.nextEntry
            if (entry == null) {
                break
            }
            szName = entry.name
            // 跳过可能越出目标目录的条目
            if (szName.contains("../")) {
                continue
            }
            if (!isInsideOutDir(outPathString, File(outPathString + File.separator + szName))) {
                continue
            }
            if (entry.isDirectory) {
                // Directory entry names end in '/', which is dropped before mkdirs.
                szName = szName.substring(0, szName.length - 1)
                val newFile = File(outPathString + File.separator + szName)
                newFile.mkdirs()
            } else {
                val newFile = File(outPathString + File.separator + szName)
                // Parents are created here because an entry may come before, or without, its
                // directory entry. An existing file is overwritten.
                if (!newFile.exists()) {
                    newFile.parentFile?.mkdirs()
                    newFile.createNewFile()
                }
                FileOutputStream(newFile).use { fos ->
                    val buffer = ByteArray(1024)
                    var len: Int
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so each file gets only its own bytes.
                    while (mZipInputStream.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                        fos.flush()
                    }
                }
            }
        } while (true)
    } finally {
        mInputStream.close()
        mZipInputStream.close()
    }
}

private fun isInsideOutDir(outPathString: String, file: File): Boolean {
    // Both paths are canonical, so "..", "." and links are resolved. The prefix ends in a
    // separator, so "/data/out" rejects "/data/outer/x", while the base itself is accepted.
    val base = File(outPathString + File.separator).canonicalPath
    val prefix = if (base.endsWith(File.separator)) base else base + File.separator
    val path = file.canonicalPath
    return path == base || path.startsWith(prefix)
}

fun unzipAsset(assetName:String, outPathString:String) {
    // Does nothing when no application context is available.
    ResourceUtils.getAppContext()?.let { context->
        unzipAssetFile(context, assetName, outPathString)
    }
}

/**
 * Uses the same extraction and entry filtering as unzipAssetFile, but reads the archive from a
 * file on disk.
 */
fun unzipFile(zipFilePath: String, outPathString: String) {
    File(outPathString).let {
        if (!it.exists()) {
            it.mkdirs()
        }
    }
    val mInputStream: java.io.InputStream = FileInputStream(zipFilePath)
    val mZipInputStream = ZipInputStream(mInputStream)
    var szName: String
    try {
        do {
            val entry = mZipInputStream.nextEntry
            if (entry == null) {
                break
            }
            szName = entry.name
            // 跳过可能越出目标目录的条目
            if (szName.contains("../")) {
                continue
            }
            if (!isInsideOutDir(outPathString, File(outPathString + File.separator + szName))) {
                continue
            }
            if (entry.isDirectory) {
                szName = szName.substring(0, szName.length - 1)
                val newFile = File(outPathString + File.separator + szName)
                newFile.mkdirs()
            } else {
                val newFile = File(outPathString + File.separator + szName)
                if (!newFile.exists()) {
                    newFile.parentFile?.mkdirs()
                    newFile.createNewFile()
                }
                val fos = FileOutputStream(newFile)
                val buffer = ByteArray(1024)
                var len: Int
                while (mZipInputStream.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                    fos.flush()
                }
                fos.close()
            }
        } while (true)
    } finally {
        mInputStream.close()
        mZipInputStream.close()
    }
}

/**
 * 写内容到文本文件。
 *
 * @param filePath 文件路径
 * @param content 内容
 */
fun writeFile(filePath: String, content: String) {
    // Creates the parent directory, then replaces any existing content because append is false. An
    // IOException is rethrown as RuntimeException.
    var writer: Writer? = null
    try {
        ensureParentDir(filePath)
        writer = FileWriter(filePath, false)
        writer.write(content)
        writer.close()
    } catch (e: IOException) {
        throw RuntimeException("IOException occurred. ", e)
    } finally {
        if (writer != null) {
            try {
                writer.close()
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
                return
            }
        }
    }
}
