/*
 * Loads effect packages through OrangeFilter and turns each one into an EffectInfo that lists its
 * filters, its float parameters with ranges, its other typed parameters and an optional
 * mixed-parameter config read from uiinfo.conf. createEffect is the public entry. It times and
 * guards createEffectInner, which picks a loading route by the shape of the path and then queries
 * each filter's parameters from the native handle. Loaded handles are cached by effect id, with
 * display names, filter lists and current parameter values kept in sibling maps. destroyEffect
 * releases one handle, while clearCache only drops every mapping.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import com.orangefilterpub.OrangeFilter
import java.io.File
import java.util.Collections
import org.json.JSONObject
import org.json.JSONException
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * A Kotlin object, so the four maps below are shared by every caller for the life of the process;
 * only the first two are synchronized maps.
 */
object EffectUtil {
    // 已使用的特效 id集合
    val effectMap = Collections.synchronizedMap(HashMap<String, OrangeFilter.OFP_Effect>())

    // 已使用的特效 id 及其 tag 映射
    private val effectTags = Collections.synchronizedMap(HashMap<String, String>())

    // 每个特效的 filter 列表
    private val filterListMap = HashMap<String, IntArray>()

    // 每个参数的当前值映射
    private val paramValueMap = HashMap<String, Float>()

    /**
     * Stores the start time under "createEffect-<id>" and logs the cost once createEffectInner
     * returns. Any Throwable, including one from a native call, is logged with its stack trace and
     * becomes null, so callers see failure only as a null result.
     */
    fun createEffect(context: OrangeFilter.OFP_Context, file: EffectFile): EffectInfo? {
        // 唯一标识
        val id = file.effectId
        return try {
            Logger2.info("OfUtil", "================================================")
            TimeCostCalculator.beginTimes["createEffect-$id"] = System.currentTimeMillis()
            val effectInfo = createEffectInner(context, file)
            TimeCostCalculator.logCost("createEffect-$id")
            Logger2.info("OfUtil", "================================================")
            effectInfo
        } catch (t: Throwable) {
            Logger2.error("OfUtil", "createEffect: error: ${Log.getStackTraceString(t)}")
            null
        }
    }

    /**
     * Returns null when the path is reported missing, no handle can be made, or getEffectInfo
     * fails. A handle is cached only after every query succeeds. On success it returns the
     * filters, parameters and duration read from the handle.
     */
    private fun createEffectInner(context: OrangeFilter.OFP_Context, file: EffectFile): EffectInfo? {
        val id = file.effectId
        val path = file.filePath
        // Checked first, so none of the loading branches below run on a missing path.
        if (!FileUtil.exists(path)) {
            Logger2.error("OfUtil", "createEffectInner: ignore, not exist file: $file")
            return null
        }
        // A cached handle skips loading, but the queries below still run, so the EffectInfo is
        // rebuilt and paramValueMap is refreshed from the handle's current values.
        var effect = effectMap[id]
        if (effect != null) {
            Logger2.warn("OfUtil", "createEffectInner: reused the exist effect: $id")
        } else if (File(path).isDirectory) {
            // 文件夹路径
            Logger2.info("OfUtil", "createEffectInner: create from dir: $id")
            // An empty path gives no config files, so no handle is made and the method returns
            // null below.
            val configFiles: List<String> = if (TextUtils.isEmpty(path)) {
                ArrayList()
            } else {
                // 解析目录下的 effectconfig.conf, 得到特效文件列表
                val dir = if (path.endsWith("/")) path.dropLast(1) else path
                val configPath = "$dir/effectconfig.conf"
                val files = ArrayList<String>()
                if (File(configPath).exists()) {
                    val content = FileUtil.readText(configPath)
                    try {
                        // The config must be an object whose "effectList" array holds file names
                        // relative to the directory. On a JSON error, any names added before it
                        // are kept.
                        val jsonArray = JSONObject(content).getJSONArray("effectList")
                        for (i in 0 until jsonArray.length()) {
                            val effectPath = dir + "/" + jsonArray.getString(i)
                            files.add(effectPath)
                            // Existence is only logged; every listed path is added regardless.
                            Logger2.info("FileUtil", "parseEffectConfig: $effectPath, exist=${FileUtil.exists(effectPath)}")
                        }
                    } catch (e: JSONException) {
                        Logger2.error("FileUtil", "exception:$e , jsonFile:$configPath")
                    }
                } else {
                    // 没有配置文件时, 兼容目录下符合条件的文件
                    Logger2.error("FileUtil", "parseEffectConfig: ignore, not exist: $configPath")
                    val dirFile = File(dir)
                    if (dirFile.exists()) {
                        // The !! throws when the listing fails, which createEffect turns into
                        // null. File listing order is not guaranteed, so the "first" file picked
                        // below depends on the filesystem.
                        for (child in dirFile.listFiles(EffectFileFilter())!!) {
                            if (child.exists()) {
                                Logger2.warn("FileUtil", "parseEffectConfig: hit compat path: ${child.absolutePath}")
                                files.add(child.absolutePath)
                            }
                        }
                    }
                }
                files
            }
            // Only the first entry is loaded, given to the library as directory plus file name,
            // e.g. ["a.ofeffect","b.ofeffect"] loads a.ofeffect and ignores b.
            val first = if (configFiles.size > 0) configFiles[0] else null
            effect = first?.let { OrangeFilter.createEffect(context, path, File(it).name) }
        } else if (path.endsWith(".ofeffect")) {
            // 单个 .ofeffect 特效文件路径
            Logger2.info("OfUtil", "createEffectInner: create from .ofeffect: $id")
            // The path is split into its parent and its name, e.g. "/x/fx/a.ofeffect" becomes
            // ("/x/fx", "a.ofeffect").
            File(path).let { f -> effect = OrangeFilter.createEffect(context, f.parent, f.name) }
        } else {
            // 资源文件 zip 包路径
            Logger2.info("OfUtil", "createEffectInner: create from zip: $id")
            // Any other regular file is passed whole, with no entry name.
            effect = OrangeFilter.createEffect(context, path, null)
        }
        // No handle from any route ends the method here, before anything is cached.
        effect ?: kotlin.run {
            Logger2.error("OfUtil", "createEffect: error, OFP_Effect is null, from=$id")
            return null
        }
        // 特效配置文件路径, uiinfo.conf
        var uiinfo: String? = null
        // uiinfo.conf is looked up only beside a single .ofeffect file, so directory and package
        // loads never get a MixedConfig.
        if (path.endsWith(".ofeffect")) {
            val dir = File(path).parent?.takeIf { it.isNotEmpty() }?.let { root ->
                (if (root.endsWith("/")) root.dropLast(1) else root) + "/uiinfo.conf"
            }
            dir?.let { uiinfo = if (File(it).exists()) it else null }
        }
        // 解析特效 filter 列表
        val effectInfo = OrangeFilter.OFP_EffectInfo()
        val paramList = ArrayList<EffectInfo.FilterInfo>()
        val colorParamList = ArrayList<EffectInfo.FilterInfoV2>()
        // A newly loaded handle that never reaches the cache is released on the way out.
        var cached = effectMap[id] === effect
        try {
        // A non-zero result aborts before the handle is cached.
        var result = OrangeFilter.getEffectInfo(context, effect, effectInfo)
        if (result != 0) {
            Logger2.error("OfUtil", "parseEffectInfo: getEffectInfo error, result=$result")
            return null
        }
        Logger2.info("OfUtil", "parseEffectInfo: filterCount=${effectInfo.filterCount} from=$id")
        effectInfo.filterList?.let {
            if (effectInfo.filterCount > 0) {
                // The loop is bounded by both the reported count and the array length, e.g. a
                // count of 5 with 3 entries visits indices 0..2.
                val filterCount = minOf(effectInfo.filterCount, it.size)
                for (filterIndex in 0 until filterCount) {
                    val filterList = ArrayList<EffectInfo.ParamInfo>()
                    val colorFilterList = ArrayList<EffectInfo.ColorParamInfo>()
                    val paramsCount = OrangeFilter.getFilterParamCount(effect, filterIndex)
                    Logger2.info("OfUtil", "----filterIndex=${filterIndex}, paramsCount=$paramsCount----")
                    for (paramIndex in 0 until paramsCount) {
                        val paramName = OrangeFilter.getFilterParamName(effect, filterIndex, paramIndex)
                        // Nameless parameters are skipped and leave no entry in either list.
                        if (paramName == null || paramName.isEmpty()) {
                            continue
                        }
                        val param = OrangeFilter.getFilterParamfDetail(effect, filterIndex, paramName)
                        // paramName=, val=37.5，del=50.0
                        if (param == null || param.name.isNullOrEmpty()) {
                            // Parameters without usable detail go to the typed list. A raw type of
                            // -1 or 0..7 is kept, and any other value is logged and stored as -1.
                            val type = OrangeFilter.getFilterParamType(effect, filterIndex, paramName)
                            // OFP_ParamType 转换为参数类型, 无法识别时为 -1
                            val paramsType = when (type) {
                                -1 -> -1
                                in 0..7 -> type
                                else -> {
                                    Logger2.error(
                                        "EffectParamsTypeUtil",
                                        "paramsConvert error paramsName:$paramName OFP_ParamType:$type"
                                    )
                                    -1
                                }
                            }
                            colorFilterList.add(
                                EffectInfo.ColorParamInfo(
                                    effectId = id,
                                    filterIndex = filterIndex,
                                    name = paramName,
                                    paramType = paramsType
                                )
                            )
                            continue
                        }
                        // Only detail of type 0 becomes a ParamInfo; other types are dropped with
                        // a warning.
                        if (param.type != 0) {
                            Logger2.warn("OfUtil", "filterIndex=$filterIndex, paramIndex=$paramIndex, invalid paramType")
                            continue
                        }
                        Logger2.info("OfUtil", "paramName=${param.name}, val=${param.`val`}，del=${param.defVal}")
                        // param.val fills both the second and third value arguments; defVal is
                        // only logged, not passed on.
                        filterList.add(
                            EffectInfo.ParamInfo(
                                id,
                                filterIndex,
                                param.name,
                                param.`val`,
                                param.`val`,
                                param.minVal,
                                param.maxVal
                            )
                        )
                        paramValueMap["$id-$filterIndex-${param.name}"] = param.`val`
                    }
                    // Each filter adds one entry to both lists, even an empty one, so list
                    // positions match filterIndex.
                    paramList.add(EffectInfo.FilterInfo(id, filterIndex, filterList))
                    colorParamList.add(EffectInfo.FilterInfoV2(id, filterIndex, colorFilterList))
                }
                // 缓存
                filterListMap[id] = effectInfo.filterList
            }
        }
        // The earlier null check guarantees the handle is set. A reused id is put again with the
        // same handle and gets its display name refreshed.
        effectMap[id] = effect!!
        cached = true
        } finally {
            if (!cached) OrangeFilter.release(effect)
        }
        effectTags[id] = file.displayName
        // 解析混合配置参数
        var mixedConfig: EffectInfo.MixedConfig? = null
        if (!uiinfo.isNullOrEmpty()) {
            mixedConfig = try {
                val content = FileUtil.readText(uiinfo!!)
                Logger2.info("FileUtil", "parseMixedConfig: $content")
                val json = JSONObject(content)
                // 参数默认值，key="ParamSettingDefVal"
                val paramDefVal = try {
                    json.getString("ParamSettingDefVal").toFloat()
                } catch (e: Exception) {
                    0.0f
                }
                val infoList = ArrayList<EffectInfo.MixedParam>()
                if (json.has("ParamSettingInfo")) {
                    val array = json.getJSONArray("ParamSettingInfo")
                    for (i in 0 until array.length()) {
                        // Each entry must be an object with FilterIndex, ParamName, DefValue,
                        // MaxValue and MinValue. A missing key or a non-object element throws, and
                        // the catch below then drops the whole mixed config.
                        val info = (array[i] as JSONObject)
                            .let {
                                val filterIndex = it.getInt("FilterIndex")
                                val paramName = it.getString("ParamName")
                                val defValue = it.getDouble("DefValue").toFloat()
                                val maxValue = it.getDouble("MaxValue").toFloat()
                                val minValue = it.getDouble("MinValue").toFloat()

                                EffectInfo.MixedParam(filterIndex, paramName, defValue, maxValue, minValue)
                            }

                        // After construction, every entry's def is set to the shared
                        // ParamSettingDefVal.
                        info.def = paramDefVal
                        infoList.add(info)
                    }
                }

                EffectInfo.MixedConfig(id, paramDefVal, infoList)
            } catch (t: Exception) {
                Logger2.warn("FileUtil", buildString {
                    append("parseMixedConfig: error, target=")
                    append(uiinfo)
                    append("\n")
                    append(Log.getStackTraceString(t))
                })
                null
            }
        }
        return EffectInfo(id, effectInfo.duration.toLong(), paramList, mixedConfig, colorParamList)
    }

    /**
     * Cached handles are not passed to OrangeFilter.release here; after this call, getEffect and
     * destroyEffect can no longer reach them.
     */
    fun clearCache() {
        Logger2.info("OfUtil", "clear all cache mapping")
        effectMap.clear()
        effectTags.clear()
        filterListMap.clear()
        paramValueMap.clear()
    }

    /**
     * An unknown id does nothing. A cached handle is removed and released, while paramValueMap
     * entries for the id stay until clearCache.
     */
    fun destroyEffect(id: String) {
        filterListMap.remove(id)
        effectTags.remove(id)
        effectMap.remove(id)?.apply {
            Logger2.info("OfUtil", "destroyEffect: $nativePtr")
            OrangeFilter.release(this)
        }
    }

    /**
     * Returns the cached handle or null; it never loads anything.
     */
    fun getEffect(id: String) = effectMap[id]

    /** The engine's subtype name of one filter of a loaded effect, e.g. "CustomLuaFilter". */
    fun getFilterSubType(effect: OrangeFilter.OFP_Effect, filterIndex: Int): String? =
        OrangeFilter.getFilterSubType(effect, filterIndex)

}
