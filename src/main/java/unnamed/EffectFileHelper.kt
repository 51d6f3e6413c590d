/*
 * Turns effect locations into lists of EffectFile entries, each holding a path, an index and a
 * name. listEffects chooses one source in a fixed order: a lone .zip path, an effect.type JSON
 * file with named and valued entries, an effectconfig.conf JSON file listing relative paths, or
 * else a directory scan through EffectFileFilter. Both JSON branches read their file through
 * readFileText, so each file is parsed as one joined line.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

object EffectFileHelper {

    // 逐行读取文件并直接拼接（不保留换行），出错时返回已读到的内容
    fun readFileText(path: String): String {
        val builder = StringBuilder()
        // useLines closes the reader when the block ends or throws; a missing file throws from the
        // FileInputStream constructor, so the result is then empty, and the JSON parse of that
        // empty text fails with a JSONException.
        return try {
            BufferedReader(
                    InputStreamReader(FileInputStream(path), Charsets.UTF_8),
                    8192).useLines { seq ->
                seq.forEach { builder.append(it) }
                builder.toString()
            }
        } catch (e: Exception) {
            builder.toString()
        }
    }

    /**
     * 传入一个特效根目录（或zip特效包路径），返回其中的特效包列表
     * 默认的特效配置文件，JsonFile格式：
     * <pre>
     * {
     * "effects": [
     * {
     * "name": "wanyaojing",
     * "value": 100
     * }
     * ]
     * }
     * </pre>
     */
    fun listEffects(dir: String): ArrayList<EffectFile> {
        if (TextUtils.isEmpty(dir)) {
            return ArrayList()
        }
        var curDir: String = dir
        // Only one trailing slash is dropped, so "a/b/" becomes "a/b" and the child paths built
        // below get a single separator.
        if (curDir.endsWith("/")) {
            curDir = curDir.substring(0, curDir.length - 1)
        }
        val effectList = ArrayList<EffectFile>()
        // A path that is not a directory but ends in .zip is returned on its own with index -1 and
        // its file name, without checking that the file exists.
        if (!File(curDir).isDirectory && curDir.endsWith(".zip")) {
            effectList.add(EffectFile(curDir, -1, Objects.requireNonNull(File(curDir).name)))
            return effectList
        }

        val jsonFile = "$curDir/effect.type"
        // effect.type takes priority over effectconfig.conf; the directory scan runs only when
        // neither file exists.
        if (!TextUtils2.fileExists(jsonFile)) {
            val confDir = "$curDir/effectconfig.conf"
            if (!TextUtils2.fileExists(confDir)) {
                val folder = File(curDir)
                if (folder.exists()) {
                    val files = folder.listFiles(EffectFileFilter())
                    if (files != null) {
                        for (file in files) {
                            if (file.exists()) {
                                val path = Objects.requireNonNull(file.absolutePath)
                                effectList.add(EffectFile(path, -1, file.name!!))
                            }
                        }
                    }
                }
            } else {
                val confJsonStr = readFileText(confDir)
                try {
                    val jsonObject = JSONObject(confJsonStr)
                    val jsarray = jsonObject.getJSONArray("effectList")
                    for (k in 0 until jsarray.length()) {
                        val path = jsarray.getString(k)
                        val effectPath = "$curDir/$path"
                        effectList.add(EffectFile(effectPath, -1, path))
                    }
                } catch (e: JSONException) {
                    // On a parse error the entries already added are still returned, so the list
                    // may be partial.
                    Logs.error("EffectFileHelper", Log.getStackTraceString(e))
                    return effectList
                }
            }
        } else {
            val effectConfigJson = readFileText(jsonFile)
            Logs.debug("EffectFileHelper", "effectConfigJson: $effectConfigJson")
            try {
                val jsonObject = JSONObject(effectConfigJson)
                val jsarray = jsonObject.getJSONArray("effects")
                val len = jsarray.length()
                for (i in 0 until len) {
                    val json = jsarray.getJSONObject(i)
                    val path = json.getString("name")
                    val serverIndex = json.getInt("value")
                    val effectPath = "$curDir/$path"
                    effectList.add(EffectFile(effectPath, serverIndex, Objects.requireNonNull(path)))
                }
            } catch (e: JSONException) {
                Logs.error("EffectFileHelper", "exception:$e , jsonFile:$jsonFile")
                return effectList
            }
        }
        return effectList
    }
}
