/*
 * Checks whether a directory holds a usable effect package, reads one integer field from an
 * extension JSON string, and decides whether an effect allows landscape display using the effect
 * lists held by a StateProvider. Each method keeps no state. When input is missing or malformed it
 * returns a default (false or 0) instead of throwing, and logs the reason through BeautyLog.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import org.json.JSONException
import org.json.JSONObject
import tv.athena.live.beauty.core.tempdata.ServerEffect

object EffectUtils {
    /**
     * Returns true only when effectconfig.conf exists under dir and the scan yields at least one
     * entry. Entries come from the config's effectList array or, when the config is absent at the
     * trimmed path, from the files that EffectFileFilter accepts. Listed files are only checked
     * for existence and logged, so a missing entry does not make the result false.
     */
    public fun isEffectResourceValid (dir: String?): Boolean {
        var isValid = false
        BeautyLog.logInfo("VideoEffectFileUtil", "checkEffectResource resDir $dir")
        if (!TextUtils.isEmpty(dir)) {
            if (FileUtil.isFileExist(dir + "/effectconfig.conf")) {
                var fileList: List<String>
                BeautyLog.logInfo("VideoEffectFileUtil", "parseEffectConfig dir =$dir")
                if (TextUtils.isEmpty(dir)) {
                    fileList = arrayListOf()
                } else {
                    var theDir: String = dir!!
                    val jsonFile = arrayListOf<String>()
                    fileList = jsonFile

                    // drop the trailing separator
                    if (theDir.endsWith("/")) {
                        // Trimming keeps joined paths to a single slash: dir "res/" with entry
                        // "a.json" becomes "res/a.json", not "res//a.json".
                        theDir = theDir.substring(0, theDir.length - 1)
                    }
                    val configFilePath = theDir + "/" + "effectconfig.conf"
                    if (FileUtil.isFileExist(configFilePath)) {
                        var linetxt = ""
                        try {
                            val fileStream = FileInputStream(configFilePath)
                            val inputreader = BufferedReader(InputStreamReader(fileStream))
                            var line: String?
                            try {
                                while (true) {
                                    line = inputreader.readLine()
                                    if (line == null) {
                                        break
                                    }
                                    // Lines are appended without separators, so the JSON is parsed as
                                    // one line. A read error below leaves whatever text was collected
                                    // so far for the parse step.
                                    linetxt += line
                                }
                            } finally {
                                fileStream.close()
                                inputreader.close()
                            }
                        } catch (ex: Exception) {
                            BeautyLog.logError("VideoEffectFileUtil", "exception:$ex")
                        }
                        try {
                            // Unparsable text or a missing effectList key throws JSONException,
                            // which is caught below. Entries added before the failure stay in the
                            // list, so only a failure before the first entry gives false.
                            val jasonObject = JSONObject(linetxt)
                            BeautyLog.logInfo("VideoEffectFileUtil", "parseEffectConfig jsonobject = " + jasonObject.toString())
                            val effectArray = jasonObject.getJSONArray("effectList")
                            val arrayLen = effectArray.length()
                            for (i in 0 until arrayLen) {
                                val fileName = theDir + "/" + effectArray.getString(i)
                                jsonFile.add(fileName)
                                val file = File(fileName)
                                val isFileExist = try {
                                    file.exists()
                                } catch (ex: Exception) {
                                    BeautyLog.logWarn("VideoEffectFileUtil", "isFileExist.exception = ${Log.getStackTraceString(ex)}")
                                    false
                                }
                                BeautyLog.logInfo("VideoEffectFileUtil", "parseEffectConfig: $fileName, exist=$isFileExist")
                            }
                        } catch (ex: JSONException) {
                            BeautyLog.logError("VideoEffectFileUtil", "exception:$ex , jsonFile:$configFilePath, content:$linetxt")
                        }
                    } else {
                        BeautyLog.logError("VideoEffectFileUtil", "parseEffectConfig: ignore, not exist: $configFilePath")
                        val compatDir = File(theDir)
                        if (compatDir.exists()) {
                            // Without a config file, every file in the directory that passes
                            // EffectFileFilter counts as part of the effect list.
                            val files = compatDir.listFiles(EffectFileFilter())
                            for (file in files!!) {
                                if (file.exists()) {
                                    BeautyLog.logWarn("VideoEffectFileUtil", "parseEffectConfig: hit compat path: ${file.absolutePath}")
                                    jsonFile.add(file.absolutePath)
                                }
                            }
                        }
                    }
                }
                isValid = !fileList.isNullOrEmpty()
            }
        }
        return isValid
    }
    /**
     * Returns the integer under lpfm2OvoEmotionType in str. Null, empty or unparsable input, and a
     * missing or non-numeric field, all give 0.
     */
    public fun getExpandJsonEmotionType (str: String?): Int {
        if (str != null) {
            try {
                var jsonStr = str
                jsonStr = if (str.length > 0) jsonStr else null
                if (jsonStr != null) {
                    val jsonObj = JSONObject(jsonStr)
                    return jsonObj.optInt("lpfm2OvoEmotionType")
                }
            } catch (t: Exception) {
                BeautyLog.logError("EffectUtils", "parse getExpandJsonEmotionType json error")
            }
        }

        return 0
    }
    /**
     * Collects emoticons from the emoji groups first and then from the expression groups, so when
     * both hold the same id the emoji entry decides. Landscape is supported only when the match
     * has a non-empty channelDisplaySupport other than "0". For example, "1" gives true, while
     * "0", empty, null, no match or a null stateProvider give false.
     */
    public fun isSupportLandscape (stateProvider: StateProvider?, effectId: Int): Boolean {
        val allEffectList = mutableListOf<ServerEffect>()
        stateProvider?.getEmojiFlow()?.value?.map {
            it.emoticonsList.forEach {
                allEffectList.add(it)
            }
        }
        stateProvider?.getExpressFlow()?.value?.map {
            it.emoticonsList.forEach {
                allEffectList.add(it)
            }
        }

        val filterEffect = allEffectList.find {
            it.id == effectId
        }

        val channelDisplaySupport = filterEffect?.channelDisplaySupport
        val isSupport = channelDisplaySupport == "0"
        BeautyLog.logInfo("EffectUtils", "[supportLandscape] channelDisplaySupport = $channelDisplaySupport, isSupportLandscape = ${!isSupport}")
        return if (channelDisplaySupport.isNullOrEmpty()) {
            false
        } else {
            !isSupport
        }
    }
}
