/*
 * Reads effect (sticker) metadata: whether a server effect allows landscape display, whether an
 * unpacked effect directory holds usable resources, and an emotion type from an effect's extra
 * JSON. Each method stands alone and keeps no state. Its inputs are the data API's current flow
 * values, files on disk and JSON strings. I/O and parse failures are logged and become a false or
 * zero result instead of being thrown.
 */
package tv.athena.live.beauty.utils

import B.StringUtil2
import android.text.TextUtils
import android.util.Log
import androidx.camera.core.impl.c_2
import com.yy.yycampro.home.main.beauty.user.BeautyLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.InputStreamReader
import org.json.JSONException
import org.json.JSONObject
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * Description : 贴纸数据工具类
 */
object EffectUtils {
    private const val TAG = "EffectUtils"
    private const val FILE_TAG = "VideoEffectFileUtil"
    private const val CONFIG_FILE = "/effectconfig.conf"

    //判断是否支持横屏 true === 支持横屏
    fun isSupportLandscape(dataApi: ICoreEffectDataApi?, id: Int): Boolean {
        // Effects from the regular and the extra group flows are pooled, regular first, so when an
        // id appears in both, the regular entry wins.
        val list = mutableListOf<ServerEffect>()
        // A null API or a null flow value adds nothing to the pool.
        dataApi?.getEffectGroupFlow()?.value?.apply {
            forEach { group ->
                group.emoticonsList.forEach { e ->
                    list.add(e)
                }
            }
        }
        dataApi?.getExtraEffectGroupFlow()?.value?.apply {
            forEach { group ->
                group.emoticonsList.forEach { e ->
                    list.add(e)
                }
            }
        }
        val supportLandscape= list.firstOrNull { it.id == id }?.channelDisplaySupport
        val isTrue = supportLandscape == "0"
        LogWrapper.debug(TAG, "[supportLandscape] channelDisplaySupport = $supportLandscape, isSupportLandscape = ${!isTrue}")
        // Only a non-empty value other than "0" means supported: "1" gives true and "0" gives
        // false. An unknown id (null) or an empty string also gives false.
        return  if (TextUtils.isEmpty(supportLandscape) || isTrue) {
            false
        } else{
            true
        }
    }

    /**
     * 判断贴纸文件是否是正确的
     */
    fun checkEffectResource(resDir: String?): Boolean {
        LogWrapper.debug(FILE_TAG, "checkEffectResource resDir $resDir")
        // Null or empty input is rejected before any file is touched.
        if (resDir == null || TextUtils.isEmpty(resDir)) {
            return false
        }
        var isCorrectResource = true
        LogWrapper.debug(FILE_TAG, "parseEffectConfig dir =$resDir")
        var dir: String = resDir
        if (dir.endsWith("/")) {
            // drop the trailing separator
            dir = c_2.d(1, 0, dir)
        }
        // Two layouts are accepted: a config file listing effect names under "effectList", or,
        // when no config exists, plain sub directories of dir.
        val configPath = StringUtil2.concat(dir, CONFIG_FILE)
        val configList = ArrayList<String>()
        if (BeautyLogger.fileExists(configPath)) {
            var content = ""
            try {
                val stream = FileInputStream(configPath)
                val reader = BufferedReader(InputStreamReader(stream))
                try {
                    while (true) {
                        val line = reader.readLine() ?: break
                        // Lines are joined without newlines, which JSON does not need between
                        // tokens.
                        content += line
                    }
                } finally {
                    stream.close()
                    reader.close()
                }
            } catch (e: Exception) {
                // If reading fails, content keeps whatever was read so far, possibly nothing, and
                // the JSON step below decides the outcome.
                LogWrapper.warning(FILE_TAG, "exception:$e")
            }
            try {
                // Empty or malformed content, or a missing "effectList" array, throws
                // JSONException and leaves configList with whatever was added before the failure.
                val jsonObject = JSONObject(content)
                LogWrapper.debug(FILE_TAG, "parseEffectConfig jsonobject = $jsonObject")
                val jsonArray = jsonObject.getJSONArray("effectList")
                for (i in 0 until jsonArray.length()) {
                    // For example, dir "/a/b" and entry "e1" give "/a/b/e1".
                    val effectPath = dir + "/" + jsonArray.getString(i)
                    configList.add(effectPath)
                    val exists = try {
                        File(effectPath).exists()
                    } catch (e: Exception) {
                        LogWrapper.error(FILE_TAG, "isFileExist.exception = " + Log.getStackTraceString(e))
                        false
                    }
                    LogWrapper.debug(FILE_TAG, "parseEffectConfig: $effectPath, exist=$exists")
                }
            } catch (e: JSONException) {
                LogWrapper.warning(FILE_TAG, "exception:$e , jsonFile:$configPath, content:$content")
            }
        } else {
            LogWrapper.warning(FILE_TAG, "parseEffectConfig: ignore, not exist: $configPath")
            // older packages keep their effects directly in sub directories
            val file = File(dir)
            if (file.exists()) {
                // listFiles can return null, for example when dir is not a directory, and orEmpty
                // turns that into no entries.
                for (child in file.listFiles(FileFilter { it.isDirectory }).orEmpty()) {
                    if (child.exists()) {
                        LogWrapper.error(FILE_TAG, "parseEffectConfig: hit compat path: " + child.absolutePath)
                        configList.add(child.absolutePath)
                    }
                }
            }
        }
        // The directory counts as valid exactly when either branch collected at least one effect
        // path.
        if (configList.isEmpty()) {
            isCorrectResource = false
        }
        return isCorrectResource
    }


    /**
     * Returns lpfm2OvoEmotionType from the JSON, or 0 when the input is null, empty or not a JSON
     * object, or when the key is missing or not numeric (optInt's fallback).
     */
    fun getExpandJsonEmotionType(expandJson: String?): Int {
        if (expandJson != null) {
            try {
                if (expandJson.isNotEmpty()) {
                    val info = JSONObject(expandJson)
                    return info.optInt("lpfm2OvoEmotionType")
                }
            } catch (e: Exception) {
                LogWrapper.warning(TAG, "parse getExpandJsonEmotionType json error")
            }
        }
        return 0
    }
}
