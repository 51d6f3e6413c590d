/*
 * Turns depth of field on and off and holds its intensity for the signed-in user. A collector on
 * the supplied Boolean flow enables the effect when the flow becomes true and the switch is on. It
 * disables the effect when the flow becomes false. The renderer is created lazily on the first
 * enable and is then paused and resumed with holdOn rather than recreated. setIntensity and
 * setEnabled update their StateFlows, write the value to preferences under a uid-based key and
 * forward it to the renderer. setEnabled also reports a statistics event when the switch changes.
 */
package com.yy.yycampro.home.main.ui.displayset

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import kotlin.jvm.Volatile

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.ServiceAccessor
import unnamed.StatisticsReporter2

/**
 * 景深管理器 - 管理景深开关、强度配置与特效控制
 */
class DofManager(
    private val scope: CoroutineScope,
    observedState: MutableStateFlow<Boolean>
) {

    /** 观察的状态 */
    private val observedState: StateFlow<Boolean> = observedState

    /** 景深段长配置文件路径 */
    private val segmentFilePath: String =
        AppContextHolder.getAppContext().filesDir.path + File.separator + "segmentlen"

    /** 景深开关状态 */
    val dofEnabledState = MutableStateFlow(false)

    /** 对外暴露的景深开关状态 */
    val dofEnabledFlow: MutableStateFlow<Boolean> = dofEnabledState

    /** 景深强度值 (0-100) */
    val intensityState = MutableStateFlow(50)

    /** 对外暴露的景深强度值 */
    val intensityFlow: MutableStateFlow<Int> = intensityState

    /** 景深特效渲染器 */
    private var effectRender: IVideoEffectRender? = null

    /** 特效开启Job */
    private var enableJob: Job? = null

    /** 观察Job */
    private var observeJob: Job? = null

    /** 待恢复标记 */
    @Volatile
    private var pendingResume: Boolean = false

    /**
     * Collection starts at construction, and a StateFlow replays its current value, so the initial
     * state is handled at once.
     */
    init {
        KLog.i(TAG, "init: ")
        observeLoginState()
    }

    /**
     * 观察登录状态
     */
    private fun observeLoginState() {
        scope.launch {
            // True with the switch off does nothing, and false always clears pendingResume and
            // disables.
            observedState.collect { isLoggedIn ->
                if (isLoggedIn && dofEnabledState.value) {
                    enableDof()
                } else if (!isLoggedIn) {
                    pendingResume = false
                    disableDof()
                }
            }
        }
    }

    /**
     * 开启景深
     */
    private fun enableDof() {
        val intensity = intensityState.value
        KLog.i(TAG, "enableDof: intensity=$intensity, render=$effectRender")
        // Intensity is stored and saved even if no renderer exists yet, and it is sent again once
        // one is attached.
        setIntensity(intensity)

        val videoEffectApi = AxisCenter.ServiceLookup.getService(IVideoEffectService::class.java) ?: run {
            KLog.e(TAG, "enableDof: videoEffectApi is null")
            // Without the video effect service the switch state is left unchanged and no renderer
            // is created.
            return
        }

        // A renderer created earlier is resumed and reused instead of requesting a new one.
        if (effectRender != null) {
            KLog.i(TAG, "enableDof: already created, resume by holdOn(false)")
            effectRender?.holdOn(false)
            setEnabled(true)
            setIntensity(intensityState.value)
            return
        }

        // The renderer is fetched inside a coroutine, so enabled and intensity are applied only
        // after effectRender is assigned.
        scope.launch {
            effectRender = videoEffectApi.createEffectRender("景深")
            setEnabled(true)
            setIntensity(intensityState.value)
        }
    }


    /**
     * 禁用景深
     * 使用 holdOn(true) 暂停渲染
     */
    fun disableDof() {
        // 暂停渲染
        KLog.i(TAG, "disableDof: holdOn(true) to suspend, render=$effectRender")
        effectRender?.holdOn(true)
        // dofEnabledState becomes false, so a later true from the observed flow does not re-enable
        // the effect until setEnabled(true) is called.
        setEnabled(false)
    }

    /**
     * 暂停景深渲染，开关状态不变（resumeDofIfWasEnabled 恢复）
     */
    fun suspendDof() {
        KLog.i(TAG, "suspendDof: holdOn(true), render=$effectRender")
        effectRender?.holdOn(true)
    }

    /**
     * 恢复景深（若之前已开启）
     */
    fun resumeDofIfWasEnabled() {
        pendingResume = false
        if (dofEnabledState.value) {
            KLog.i(TAG, "resumeDofIfWasEnabled: holdOn(false), render=$effectRender")
            // Only the renderer is resumed; the switch state and intensity are not re-sent.
            effectRender?.holdOn(false)
        }
    }

    /**
     * 设置景深强度
     */
    fun setIntensity(intensity: Int) {
        // Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0 before it is stored,
        // saved or sent.
        val value = intensity.coerceIn(0, 100)
        intensityState.value = value
        //保存
        CommonPrefs.getInstance()?.putString(
            "SP_DOF_INTENSITY_" + (ServiceAccessor.getLoginService()?.getUid() ?: 0L), value.toString()
        )
        //设置
        val effectValue = value
        KLog.i(TAG, "setIntensity: value=$value, effectValue=$effectValue, render=$effectRender")
        // The clamped integer is sent unchanged on index 0, and the call is skipped while
        // effectRender is null.
        effectRender?.setFilterParamsV2(0, "Intensity", 1, effectValue, null)
    }

    /**
     * 设置启用状态
     */
    fun setEnabled(enabled: Boolean) {
        // 上报：仅状态实际变化时（disable 路径 enabled=false 且当前已 false 时不重复上报）
        val wasEnabled = dofEnabledState.value
        // Reporting compares against the previous value, so calling setEnabled(false) twice
        // reports only once.
        if (enabled != wasEnabled) {
            StatisticsReporter2.reportEvent(
                "60143158", mapOf(
                    "swth_ste" to if (enabled) "0" else "1",
                    "adj_para_value" to intensityState.value.toString()
                )
            )
        }
        // The state is written after the comparison, and the preference key joins the prefix and
        // uid directly, for example uid 42 gives SP_DOF_ENABLED_42.
        dofEnabledState.value = enabled
        // 保存
        CommonPrefs.getInstance()?.putBoolean(
            "SP_DOF_ENABLED_${
                ServiceAccessor.getLoginService()
                    ?.getUid() ?: 0L
            }", enabled
        )
        // 开启时若已登录则创建或恢复渲染，关闭时暂停渲染
        if (enabled && !wasEnabled && observedState.value) {
            enableDof()
        } else if (!enabled && wasEnabled) {
            effectRender?.holdOn(true)
        }
    }

    companion object {
        private const val TAG = "DofManager"
    }
}
