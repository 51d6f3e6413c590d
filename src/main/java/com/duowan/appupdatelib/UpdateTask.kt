/*
 * Decides how to get an installable apk. If apkFile's md5 matches, ApkReadyRunnable is posted. If
 * not, a source apk with a matching md5 leads to a check of the cached diff patch. A valid patch
 * posts PatchApkRunnable; an invalid one posts DeleteApkRunnable, followed by DownloadRunnable.
 * All follow-ups go to updater.mainHandler, so they run in the order posted.
 */
package com.duowan.appupdatelib

import android.text.TextUtils

import com.duowan.appupdatelib.bean.UpdateEntity

import java.io.File
import java.io.IOException

import unnamed.ErrorReporter
import unnamed.UpdateFileUtils
import unnamed.Logger2
import unnamed.Md5Utils
import unnamed.UpdateHelper

class UpdateTask(
    val updater: UpdateHelper,
    val apkFile: File,
    val updateInfo: UpdateEntity,
    val sourceFilePath: String,
    val wifiOnly: Boolean
) : Runnable {


    override fun run() {
        // mainHandler must be non-null; the !! throws otherwise.
        val needInstallApk = updater.mainHandler!!
        // A mismatched apk has already been deleted by isValidUpdateFile when this branch falls
        // through.
        if (isValidUpdateFile(apkFile, "apkFile", apkFile.path, 1, updateInfo.md5, updateInfo.md5)) {
            // 可以安装
            needInstallApk.post(ApkReadyRunnable(this))
        } else {
            // 否则先删除捡，再下载
            executeAdapter(sourceFilePath)
        }
    }


    private fun executeAdapter(sourceVersionFilePath: String?) {
        if (sourceVersionFilePath != null) {
            val sourceFilePath = sourceVersionFilePath
            if (!TextUtils.isEmpty(sourceFilePath)) {
                //master release require checking file existence
                val sourcePath = File(sourceFilePath)
                if (isValidUpdateFile(sourcePath, "sourceFile", sourceFilePath, 2, updateInfo.sourceVerMd5, updateInfo.sourceVerMd5)) {
                    //如果是diff版本，应先校验diff版本，再判断diff版本的md5
                    val mainHandler = updater.mainHandler!!
                    // Posted before the patch decision, so upgradetype becomes 1 whether the patch
                    // is applied or rejected.
                    mainHandler.post(UpgradeTypeRunnable(this))

                    val update = UpdateFileUtils.getDownloadApkFile(updater.cacheDir!!, updateInfo.diffPatchFileName)
                    val diffValid = isValidUpdateFile(update, "diffFile", update.path, 3, updateInfo.diffPatchMd5 ?: "", updateInfo.diffPatchMd5)
                    if (diffValid) {
                        // 补丁文件可以合成新apk校验通过
                        mainHandler.post(PatchApkRunnable(this, update))
                        return
                    } else {
                        mainHandler.post(DeleteApkRunnable(this, update))
                    }
                }
            }
        }
        // Reached when the source path is null or empty, the source md5 fails, or the diff is
        // invalid. In the last case it runs after DeleteApkRunnable.
        updater.mainHandler!!.post(DownloadRunnable(this))
    }

    /**
     * Compares the md5 of [file] with [expectedMd5]; on mismatch the file is deleted and the failure is reported.
     */
    private fun isValidUpdateFile(
        file: File,
        fileLabel: String,
        displayPath: String,
        step: Int,
        expectedMd5: String?,
        reportedMd5: String?
    ): Boolean {
        if (!file.exists()) {
            Logger2.i("UpdateHelper", "$fileLabel=$file not exists")
            return false
        }
        val fileMd5 = try {
            Md5Utils.md5OfFile(file)
        } catch (e: IOException) {
            Logger2.i("UpdateHelper", "GetFileMD5String error " + e.message)
            ""
        }
        // The comparison ignores case, so uppercase and lowercase hex digests of the same bytes
        // are treated as equal.
        val md5Same = expectedMd5.equals(fileMd5, true)
        Logger2.i("UpdateHelper", "UpdateService.isValidUpdateFile, update = $displayPath, md5 same = $md5Same")
        if (!md5Same) {
            // file.delete() runs while the message is built, so a mismatched file is removed here
            // and the delete result is logged.
            val message = "download $step, file = $displayPath, length = ${file.length()}, info.md5 = $reportedMd5, file md5 = $fileMd5" +
                    " + deleteResult:" + file.delete()
            Logger2.i("UpdateHelper", message)
            ErrorReporter.report(505, "UpdateHelper $message")
        }
        return md5Same
    }
}
