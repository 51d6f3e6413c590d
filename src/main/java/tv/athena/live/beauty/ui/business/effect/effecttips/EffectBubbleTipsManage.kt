/*
 * Decides whether the body-slim bubble tip may appear and which variant it shows, and keeps the
 * results in flows for observers. Permission comes from a channel-wide hide flag and from boolean
 * flags in the tips preferences. parseBodySlimValueOfTips combines that permission with the slim
 * intensities of two JSON payloads. It emits the variant to tipsStateFlow and then the permission
 * to finishFlow. Once recordBodySlimBubbleTipsFinish writes its flag, the slim tip is no longer
 * allowed and the per-user intelligent shape tip becomes eligible.
 */
package tv.athena.live.beauty.ui.business.effect.effecttips

import android.content.SharedPreferences
import android.view.View
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import unnamed.AppPrefs
import unnamed.ArrowBubblePopup
import unnamed.DialogUtils
import unnamed.BeautyLog
import unnamed.SlimTipsState
import unnamed.StateFlowSource
import tv.athena.live.beauty.core.LiveBeautyKitCommonDataService
import unnamed.UserIdProvider

/**
 * 透瘦体气泡提示管理类
 */
class EffectBubbleTipsManage constructor(
    private val channelProvider: LiveBeautyKitCommonDataService,
    val beautyConfig: ILiveBeautyConfig,
    userInfo: StateFlowSource,
) {

    private val userInfo: UserIdProvider = userInfo

    val tipsStateFlow = MutableStateFlow<SlimTipsState?>(null) //当前气泡提示状态

    private val finishFlow = MutableStateFlow<Boolean?>(null) // 是否可以显示瘦身气泡提示

    val extraTipsStateFlow = MutableStateFlow<Any?>(null)

    /**
     * Evaluated once at construction, while the methods below re-read the mode on each call, so
     * this value can differ from theirs after a mode change.
     */
    val isDefaultBeautyMode = beautyConfig.beautyMode == BeautyMode.Default

    /**
     * A missing channel config counts as not hidden; only the value 1 hides every tip.
     */
    fun isAllBubbleTipHidden(): Boolean = channelProvider.channelConfig.hiddenAllBubbleTip == 1

    /**
     * Outside the default mode the slim tip also waits until the one-click beauty flag is set; in
     * both modes it is allowed only until the slim tip flag is recorded. Example: non-default mode
     * with one-click true and slim false gives true, and with one-click false it gives false.
     */
    fun isCanShowBodySlimBubbleTips(): Boolean {
        if (isAllBubbleTipHidden()) {
            return false
        }
        val preferences = getTipsPreferences()
        if (beautyConfig.beautyMode != BeautyMode.Default) {
            val showBubbleTipOneClickEffect = preferences.getBoolean(sp_key_show_oneClick_beauty_bubble_tip, false)
            return showBubbleTipOneClickEffect && !preferences.getBoolean(sp_key_show_body_effect_slim_param_bubble_tip, false)
        } else {
            val showBubbleTipIntelligentBodyShape = preferences.getBoolean(sp_key_show_body_effect_slim_param_bubble_tip, false)
            return !showBubbleTipIntelligentBodyShape
        }

    }

    /**
     * Becomes true only after the slim tip is recorded as finished. It stays true until a flag
     * keyed by the prefix plus the current user id is set, so each user id has its own flag.
     */
    fun shouldShowIntelligentShapeTip(): Boolean {
        if (isAllBubbleTipHidden()) {
            return false
        }
        val preferences = getTipsPreferences()
        return preferences.getBoolean(sp_key_show_body_effect_slim_param_bubble_tip, false) &&
                !preferences.getBoolean(sp_key_show_intelligent_shape_tip_pre_key + userInfo.getUserId(), false)
    }

    /**
     * The preferences are chosen by the context and the current beauty mode, so the flags above
     * are read for the mode in use at call time.
     */
    fun getTipsPreferences(): SharedPreferences = AppPrefs.getPreferences(beautyConfig.context, beautyConfig.beautyMode)


    /**
     * 解析瘦身数值，更新气泡提示状态
     *
     * @param smartSlimInfoJsonObject 瘦身数据
     * @param isBodySlimValueExist 是否有值
     * @param smartFlatSlimInfoJsonObject 平面瘦身数据
     * @param isFlatSlimValueExist 是否有值
     */
    suspend fun parseBodySlimValueOfTips(smartSlimInfoJsonObject: JSONObject?, isBodySlimValueExist: Boolean?,
                                         smartFlatSlimInfoJsonObject: JSONObject?, isFlatSlimValueExist: Boolean?) {
        // When all tips are hidden nothing is emitted, so both flows keep their previous values.
        if (isAllBubbleTipHidden()) { // 是否全局隐藏气泡激活
            return
        }

        // 缺失的数值(NaN)按0处理
        val bodySlimIsHasValue = isBodySlimValueExist == true &&
                (smartSlimInfoJsonObject?.optDouble("SlimBodyIntensity")?.toFloat()?.takeUnless { it.isNaN() } ?: 0f) != 0f
        val bodyFlatSlimIsHasValue = isFlatSlimValueExist == true &&
                (smartFlatSlimInfoJsonObject?.optDouble("SlimBodyIntensity")?.toFloat()?.takeUnless { it.isNaN() } ?: 0f) != 0f

        val isCanShowBodySlimBubbleTips = isCanShowBodySlimBubbleTips()

        var tipsState: SlimTipsState = SlimTipsState.None
        // Two intensities give Both, and one gives its own variant. In the default mode a
        // flat-only value is shown as BodySlim.
        if (bodySlimIsHasValue && bodyFlatSlimIsHasValue) {
            tipsState = SlimTipsState.Both
        }else if (bodySlimIsHasValue) {
            tipsState = SlimTipsState.BodySlim
        } else if (bodyFlatSlimIsHasValue) {
            tipsState = if(beautyConfig.beautyMode == BeautyMode.Default) SlimTipsState.BodySlim else SlimTipsState.FlatSlim
        }

        // Observers get null instead of the computed variant whenever the tip is not allowed.
        if (!isCanShowBodySlimBubbleTips) {
            tipsStateFlow.emit(null)
        } else {
            tipsStateFlow.emit(tipsState)
        }

        BeautyLog.logDebug("EffectBubbleTipsManage", "[parseBodySlimValueOfTips] bodySlimIsHasValue:$bodySlimIsHasValue, bodyFlatSlimIsHasValue:$bodyFlatSlimIsHasValue" +
                ", isCanShowBodySlimBubbleTips:$isCanShowBodySlimBubbleTips, tipsState:$tipsState")

        // The tip is allowed but there is nothing to show, so it is marked finished at once and a
        // later call finds it no longer allowed.
        if(isCanShowBodySlimBubbleTips && tipsState == SlimTipsState.None){
            recordBodySlimBubbleTipsFinish()
        }

        // Emitted last, after tipsStateFlow and any finish record.
        finishFlow.emit(isCanShowBodySlimBubbleTips)
    }

    /**
     * 美型面板的一键美颜气泡：在锚点上方显示一次，并记录已展示（之后才允许瘦身气泡）
     */
    fun requestShowFaceAdjustBeautyTips(anchor: View) {
        BeautyLog.logDebug("EffectBubbleTipsManage", "[requestShowFaceAdjustBeautyTips]")
        val popup = ArrowBubblePopup(anchor.context)
        popup.setBubbleText(anchor.context.getString(R.string.beauty_one_click_beauty_tip))
        ArrowBubblePopup.showAnchored(popup, anchor, DialogUtils.dpIntToPx(4), ArrowDirection.BOTTOM)
        getTipsPreferences().edit().putBoolean(sp_key_show_oneClick_beauty_bubble_tip, true).apply()
    }

    fun recordBodySlimBubbleTipsFinish() {
        BeautyLog.logDebug("EffectBubbleTipsManage", "[recordBodySlimBubbleTipsFinish]")

        // apply() writes to disk asynchronously, but the in-memory preferences hold the flag at
        // once for later reads.
        getTipsPreferences().edit().putBoolean(sp_key_show_body_effect_slim_param_bubble_tip, true).apply()
        // tryEmit on a MutableStateFlow always succeeds, so this clears the tip from a
        // non-suspending caller.
        tipsStateFlow.tryEmit(null)
    }

    companion object {
        private const val sp_key_show_oneClick_beauty_bubble_tip = "show_oneClick_beautyTips"
        private const val sp_key_show_body_effect_slim_param_bubble_tip = "sp_key_show_body_effect_slim_param_bubble_tip"
        private const val sp_key_show_intelligent_shape_tip_pre_key = "sp_key_show_intelligent_shape_tip_pre_key"
    }

}
