/*
 * Keeps the latest server effect list and, the first time a list arrives while a configuration
 * string is set, launches one background check on the Default dispatcher. It also reports which
 * effect counts as the current intelligent effect. onEffectListUpdate needs config and scope set
 * first: with an empty config the list is dropped, and with no scope no check is launched.
 * curIntelligentEffect reads the render effect of the provider's intelligent-shape pair (selected
 * flow), gated by beauty mode and the new-beauty switch.
 */
package tv.athena.live.beauty.component.ui.newui.effect.check

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.LogUtil

class EffectApplyChecker(private val host: BeautyManager) {

    var scope: CoroutineScope? = null

    /**
     * 待执行
     */
    var job: Job? = null

    /**
     * 当前效果列表，用来查看效果是否已经应用成功。
     */
    var effects: List<ServerEffect>? = null

    /**
     * Read once when the checker is constructed, so the checker keeps this same effectState object
     * from then on.
     */
    val effectState = host.provider

    /**
     * 当前的配置信息
     */
    var config = ""

    fun onEffectListUpdate(list: List<ServerEffect>) {
        if (config.isEmpty()) {
            BeautyLog.logInfo("EffectApplyChecker", "onEffectListUpdate: empty config")
            return
        }

        // The field is read into a local before being overwritten, so firstUpdate reflects whether
        // a list had already been accepted; nothing here resets effects, so only the first
        // accepted list launches a check.
        val effects = effects
        val firstUpdate = effects == null
        LogUtil.logBoolean("onEffectListUpdate: called firstUpdate:", "EffectApplyChecker", firstUpdate)
        this.effects = list

        // 只在首次收到列表时启动检查
        if (firstUpdate) {
            // Any earlier job is cancelled before relaunching; if scope is null, job becomes null
            // and checkEffectAllMatch never runs.
            job?.cancel()
            job = scope?.launch(Dispatchers.Default) {
                checkEffectAllMatch()
            }
        }
    }

    fun curIntelligentEffect(): ServerEffect? {
        // In Default mode the switch is never consulted; a null status value or a null first
        // element returns null.
        if (host.config.beautyMode == BeautyMode.Default) {
            val effect = effectState.getSelectedFlow().value?.first ?: return null
            return effect
        }


        val isSwitchOpen = kotlin.run {
            host.componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)
                ?.switchNewBeautyStateFlow?.value == true
        }

        if (isSwitchOpen) {
            val effect = effectState.getSelectedFlow().value?.first

            return effect
        } else {
            BeautyLog.logInfo(
                "BeautyHistoryItemResourceManager",
                "curIntelligentEffect return null ${
                    host.componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)
                        ?.switchNewBeautyStateFlow?.value
                }"
            )
            return null
        }
    }

    /**
     * Reports whether the received effect list holds the current intelligent effect (when there is
     * one). The config's entries are not compared against the list, and this check only logs its
     * outcome and changes nothing.
     */
    private fun checkEffectAllMatch() {
        val list = effects.orEmpty()
        val intelligent = curIntelligentEffect()
        val matched = intelligent == null || list.any { it.id == intelligent.id }
        BeautyLog.logInfo(
            "EffectApplyChecker",
            "checkEffectAllMatch: configLength=${config.length}, effects=${list.size}, intelligent=${intelligent?.id}, matched=$matched"
        )
    }
}
