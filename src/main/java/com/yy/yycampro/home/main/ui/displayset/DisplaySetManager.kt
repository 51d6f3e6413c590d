/*
 * Builds the list of picture-adjustment items, such as brightness and contrast, and pushes their
 * values to an optional video effect renderer. On construction, a coroutine on the supplied scope
 * calls initialLoad once. initialLoad reads the current user's saved JSON or falls back to ten
 * built-in items, then attaches string and icon resource ids. It sends each value to the renderer,
 * sorts the list and publishes it through displayItemsFlow. applyAllEffects and resumeEffect later
 * replay the published items through updateEffectValue. useDefaultValues decides whether each
 * item's default or current effect value is replayed.
 */
package com.yy.yycampro.home.main.ui.displayset

import com.yy.yycampro.baselib.api.login.ILoginService

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.DisplaySetSortComparator
import unnamed.TextUtils2
import unnamed.DisplaySetEffectListener
import unnamed.EffectFile
import unnamed.EffectInfoCallback
import unnamed.unzipAsset

/**
 * 画面设置管理器 - 管理画面调节配置与特效参数
 */
class DisplaySetManager(scope: CoroutineScope) {

    /** 画面设置项列表 */
    val displayItemsFlow = MutableStateFlow<ArrayList<DisplaySetItemData>>(arrayListOf())

    /** 配置文件路径 */
    private val configFilePath: String =
        AppContextHolder.getAppContext().filesDir.path + File.separator + "displaysetting"

    /** 特效参数对象 */
    var effectInfo: EffectInfo? = null

    var pendingCount: Int = 0

    private var lastSavedUid: Long = 0

    /** 特效渲染器引用；每次重建特效后由 DisplaySetEffectListener 重新应用画面设置 */
    var effectRender: IVideoEffectRender? = null
        set(value) {
            field = value
            value?.setEventHandler(DisplaySetEffectListener(this))
        }

    /** 是否使用默认特效值 */
    @Volatile
    var useDefaultValues: Boolean = false

    /**
     * Loading runs in a coroutine, so displayItemsFlow holds an empty list until initialLoad
     * emits.
     */
    init {
        KLog.i(tag, "init: ")
        scope.launch {
            initialLoad()
        }
    }

    /**
     * 刷新排序并加载配置
     */
    private fun initialLoad() {
        KLog.i(tag, "prepareList: ")
        pendingCount = 0
        val items = arrayListOf<DisplaySetItemData>()
        // The key is per user, so each uid has its own saved list, and a missing or empty string
        // counts as no saved config.
        val savedConfig = CommonPrefs.getInstance()?.getString(buildConfigKey())

        if (savedConfig.isNullOrEmpty()) {
            KLog.i(tag, "prepareList: new config")
            // Arguments follow the JSON key order: sort 1, progress range -50..50, default 0,
            // current 0, effect range -1f..1f, then the report event id.
            items.add(DisplaySetItemData(1, "brightnessIntensity", -50, 50, 0, 0, -1f, 1f, "60142122"))
            items.add(DisplaySetItemData(2, "contrastIntensity", -50, 50, 0, 0, -1f, 1f, "60142123"))
            items.add(DisplaySetItemData(3, "saturationIntensity", -50, 50, 0, 0, -1f, 1f, "60142124"))
            items.add(DisplaySetItemData(4, "lightSensationIntensity", -50, 50, 0, 0, -1f, 1f, "60142127"))
            items.add(DisplaySetItemData(5, "highlightIntensity", -50, 50, 0, 0, -1f, 1f, "60142125"))
            items.add(DisplaySetItemData(6, "shadowIntensity", -50, 50, 0, 0, -1f, 1f, "60142128"))
            items.add(DisplaySetItemData(7, "temperatureIntensity", -50, 50, 0, 0, -1f, 1f, "60142121"))
            items.add(DisplaySetItemData(8, "tintIntensity", -50, 50, 0, 0, -1f, 1f, "60142169"))
            // Sharpen is the only built-in item with a one-sided range: progress 0..100 and effect
            // 0f..1f.
            items.add(DisplaySetItemData(9, "sharpenIntensity", 0, 100, 0, 0, 0f, 1f, "60142168"))
            items.add(DisplaySetItemData(10, "vignettingIntensity", -50, 50, 0, 0, -1f, 1f, "60142171"))
        } else {
            try {
                KLog.i(tag, "prepareList: from save config")
                // opt* readers fill in missing keys with 0, 0.0 or an empty string instead of
                // throwing, so an entry with no sort key sorts as 0.
                val arr = JSONArray(savedConfig)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    items.add(
                        DisplaySetItemData(
                            obj.optInt("sort", 0),
                            obj.optString("effectParamName", ""),
                            obj.optInt("progressMin", 0),
                            obj.optInt("progressMax", 0),
                            obj.optInt("progressDefault", 0),
                            obj.optInt("progressCur", 0),
                            obj.optDouble("effectMin", 0.0).toFloat(),
                            obj.optDouble("effectMax", 0.0).toFloat(),
                            obj.optString("reportEventId", "")
                        )
                    )
                }
            } catch (e: Exception) {
                // A parse failure part-way keeps the items already added, so the list can be
                // partial or empty rather than falling back to the built-in set.
                TextUtils2.logErrorWithMessage(e, "prepareList: ", tag)
            }
        }

        // Names without a match, such as an empty effectParamName from a bad entry, get resource
        // id 0 for both name and icon.
        items.forEach { item ->
            // 根据特效参数名设置对应的名称和图标资源id
            item.name = when (item.effectParamName) {
                "brightnessIntensity" -> R.string.brightness
                "contrastIntensity" -> R.string.contrast
                "saturationIntensity" -> R.string.saturation
                "lightSensationIntensity" -> R.string.light_sensation
                "highlightIntensity" -> R.string.highlight
                "shadowIntensity" -> R.string.shadow
                "temperatureIntensity" -> R.string.temperature
                "tintIntensity" -> R.string.tint
                "sharpenIntensity" -> R.string.sharpen
                "vignettingIntensity" -> R.string.vignetting
                else -> 0
            }
            item.icon = when (item.effectParamName) {
                "brightnessIntensity" -> R.drawable.ycme_ic_display_set_brightness
                "contrastIntensity" -> R.drawable.ycme_ic_display_set_contrast
                "saturationIntensity" -> R.drawable.ycme_ic_display_set_saturation
                "lightSensationIntensity" -> R.drawable.ycme_ic_display_set_light_sensation
                "highlightIntensity" -> R.drawable.ycme_ic_display_set_highlight
                "shadowIntensity" -> R.drawable.ycme_ic_display_set_shadow
                "temperatureIntensity" -> R.drawable.ycme_ic_display_set_temperature
                "tintIntensity" -> R.drawable.ycme_ic_display_set_tint
                "sharpenIntensity" -> R.drawable.ycme_ic_display_set_sharpen
                "vignettingIntensity" -> R.drawable.ycme_ic_display_set_vignetting
                else -> 0
            }
            // Each item's value (its default while useDefaultValues is set) is pushed as it is read;
            // the first one makes the render, and the values reach the effect once it is made.
            updateEffectValue(
                item.effectParamName,
                if (useDefaultValues) item.getDefaultEffectValue() else item.getEffectValue()
            )
        }
        if (items.size > 1) {
            // Lists of zero or one item are already ordered, so only longer lists are sorted with
            // the comparator.
            items.sortWith(DisplaySetSortComparator<DisplaySetItemData>())
        }
        // tryEmit on a MutableStateFlow never fails, so this always replaces the current list with
        // the loaded one.
        displayItemsFlow.tryEmit(items)
    }

    companion object {
        /** 日志标签 */
        private const val tag: String = "DisplaySetManager"

        /** 构建配置存储key */
        fun buildConfigKey(): String {
            // With no login service the uid falls back to 0, so such settings share the key built
            // for uid 0.
            val uid = AxisCenter.ServiceLookup.getService(ILoginService::class.java)?.getUid() ?: 0L
            return "display_set_config_$uid"
        }

        /** 重新加载配置：特效建好后由 EffectInfoCallback 调用，读当前 uid 的配置并应用到新特效 */
        fun prepareList(manager: DisplaySetManager) = manager.initialLoad()
    }

    /**
     * 应用所有特效值
     */
    fun applyAllEffects() {
        // Reads the list currently published, so nothing is applied before initialLoad has
        // emitted.
        displayItemsFlow.value.forEach { item ->
            val valueToApply = if (useDefaultValues) item.getDefaultEffectValue() else item.getEffectValue()
            updateEffectValue(item.effectParamName, valueToApply)
        }
    }

    /**
     * 暂时应用默认特效值（resumeEffect 恢复）
     */
    fun applyDefaultEffects() {
        useDefaultValues = true
        applyAllEffects()
    }

    /**
     * 恢复特效：重新应用当前特效值
     */
    fun resumeEffect() {
        KLog.i(tag, "resumeEffect: restore current effects, render=$effectRender")
        // The flag is cleared before replaying, so the current values are sent rather than the
        // defaults.
        useDefaultValues = false
        applyAllEffects()
    }

    /**
     * 创建画面设置特效：渲染器首次使用时创建，特效包取自 [configFilePath]（应用自带的 assets effect/displaysetting.zip 解压而来）
     *
     * The effect is asked for again while the render holds none, because the effect engine makes
     * effects only once its context exists and drops requests held when its context goes.
     * EffectInfoCallback keeps the new effect and loads the list again (prepareList) for it.
     */
    private fun createRender() {
        val render = effectRender
            ?: AxisCenter.ServiceLookup.getService(IVideoEffectService::class.java)
                ?.createEffectRender("画面设置")?.also { effectRender = it }
            ?: return
        KLog.i(tag, "createRender: $configFilePath")
        // The package ships with the app and is unpacked where it is read, once.
        if (!File(configFilePath).exists()) unzipAsset("effect/displaysetting.zip", configFilePath)
        render.createEffect(EffectFile(configFilePath, 0, "displaysetting"), EffectInfoCallback(this))
    }

    /**
     * 更新特效值
     */
    fun updateEffectValue(paramName: String, value: Float) {
        KLog.i(tag, "updateEffectValue: render=$effectRender, effectParamName=$paramName, value=$value")
        if (effectRender?.isEffectCreated() != true) createRender()
        // Every parameter is sent on index 0 with a null last argument; until the effect exists the
        // render ignores it, and the effect gets every value once it is made.
        effectRender?.setFilterParam(0, paramName, value, null)
    }
}
