/*
 * Holds one update offer (target version, full-package and diff-patch paths with their MD5s, CDN
 * host list, force and silent flags, old base package details) and turns it into download file
 * names and full HTTPS URLs. Every URL builder first picks a host through getCdnAddr and then
 * joins it to a stored path. upgradetype chooses the full package when 0 and the diff patch when
 * 1. Setters must run before the getters that read their fields, because unset paths yield null
 * URLs or empty file names.
 */
package com.duowan.appupdatelib.bean

import android.text.TextUtils
import unnamed.DownloadTask
import unnamed.Logger2
import java.io.File

class UpdateEntity {
    companion object {
        const val TAG = "UpdateEntity"
    }

    /**
     * CDN hosts indexed by whichServer in the URL builders; null until set. Read and set as a
     * property or through getCdnList/setCdnList, and likewise ver, des and downloadFileName.
     */
    @get:JvmName("cdnListValue") @set:JvmName("cdnListValue")
    var cdnList: List<String>? = null
    var ruleId: Int = 0
    @get:JvmName("verValue") @set:JvmName("verValue")
    var ver: String? = null
    var apkUrl: String? = null
    var isSilentDownload: Boolean = false//后台自动下载
    var isForce: Boolean = false//是否强制升级
    @get:JvmName("desValue") @set:JvmName("desValue")
    var des: String = ""
    var upgradetype: Int = 0//0全量升级；1增量升级；
    var diffPatchUrl: String? = null
    var diffPatchMd5: String? = null
    var md5: String? = null//全量升级包用的md5
    var networkService: DownloadTask? = null
    var sourcePkgUri: String = ""//旧版本包的URI
    var sourceChannel: String = ""//旧版本包的渠道
    var sourceVersion: String = "" //old base version
    var sourceVerMd5: String = ""
    var progress: Int = 0//当前下载进度
    var configPath: String? = null

    fun getCdnList(): List<String>? {
        return cdnList
    }

    fun setCdnList(cdnList: List<String>) {
        this.cdnList = cdnList
    }

    fun getVer(): String? {
        return ver
    }

    fun setVer(ver: String) {
        this.ver = ver
    }

    fun getIsForce(): Boolean {
        return isForce
    }

    fun setIsForce(isforce: Boolean) {
        isForce = isforce
    }

    fun getDes(): String {
        return des
    }

    fun setDes(des: String) {
        this.des = des
    }

    /**
     * Joins the host straight onto diffPatchUrl with no separator added; an empty or null patch
     * path gives null whatever the host.
     */
    private fun getCdnDiffPatchUrl(whichServer: Int): String? {
        val cdn = getCdnAddr(whichServer)
        if (!TextUtils.isEmpty(diffPatchUrl)) {
            return "${cdnScheme()}://$cdn$diffPatchUrl"
        } else {
            return null
        }
    }

    fun getCdnConfigPath(whichServer: Int): String? {
        val cdn = getCdnAddr(whichServer)
        return if (!TextUtils.isEmpty(configPath)) {
            "${cdnScheme()}://$cdn$configPath"
        } else {
            null
        }
    }

    /**
     * Picks a host by index and falls back to the first entry when the index is too large. For
     * example, with two hosts, which = 1 returns the second and which = 5 returns the first. A
     * null or empty list gives null.
     */
    /** The CDN addresses' scheme: https, or the one the setting appupdate.cdn.scheme (a system property) gives. */
    private fun cdnScheme(): String = System.getProperty("appupdate.cdn.scheme") ?: "https"

    fun getCdnAddr(which:Int): String? {
        cdnList.let {
            if (cdnList.isNullOrEmpty()) {
                return null
            }
            val size = cdnList?.size ?: 0
            // Falls back to the first CDN when the requested index is out of range
            if (size <= which) {
                return cdnList?.get(0)
            } else {
                return cdnList?.get(which)
            }
        }
    }

    /**
     * These getters recompute on every read, so they follow later changes to apkUrl, diffPatchUrl
     * or sourcePkgUri.
     */
    val targetApkFileName: String
        get() = getDownloadFileName(apkUrl)

    val diffPatchFileName: String
        get() = getDownloadFileName(diffPatchUrl)

    val sourceApkFileName: String
        get() = getDownloadFileName(sourcePkgUri)

    val downloadFileName: String
        @JvmName("downloadFileNameValue") get() = getDownloadFileName()

    /**
     * Keeps the text after the last separator character, so "/a/b/app.apk" gives "app.apk". A path
     * with no separator, or an empty or null one, gives "".
     */
    fun getDownloadFileName(downloadUrl: String?): String {
        var fileName: String?
        if (!TextUtils.isEmpty(downloadUrl)) {
            val index = downloadUrl?.lastIndexOf(File.separatorChar)?: -1
            if (index != -1) {
                fileName = downloadUrl?.substring(index+1)
            } else {
                fileName = ""
            }
        } else {
            fileName = ""
        }
        Logger2.sharedLogger.i(TAG, "filename = " + fileName)
        // Every branch above assigns a non-null string, so this assertion cannot fail.
        return fileName!!
    }

    /**
     * Names the file for the current upgradetype; any value other than 0 or 1 gives "".
     */
    fun getDownloadFileName(): String {
        when(upgradetype) {
            0 -> {
                return getDownloadFileName(apkUrl)
            }
            1 ->{
                return diffPatchFileName
            }
        }
        return ""
    }

    /**
     * Builds the download URL for the current upgradetype. Type 0 joins the chosen host to apkUrl,
     * type 1 delegates to the diff-patch builder, and any other type or an empty apkUrl gives
     * null.
     */
    fun getCdnApkUrl(whichServer: Int):String?{
        val cdn = getCdnAddr(whichServer)
        when(upgradetype) {
            0 -> {
                if (!TextUtils.isEmpty(apkUrl)) {
                    return "${cdnScheme()}://$cdn$apkUrl"
                } else {
                    return null
                }
            }
            1 ->{
                return getCdnDiffPatchUrl(whichServer)
            }
        }
        return null
    }

    override fun toString(): String {
        return "UpdateEntity(cdnList=$cdnList, ruleId=$ruleId, md5=$md5, targetVer=$ver, apkUrl=$apkUrl, " +
                "isSilentDownload=$isSilentDownload, isForce=$isForce, description='$des', " +
                "networkService=$networkService, configPath=$configPath)"
    }
}
