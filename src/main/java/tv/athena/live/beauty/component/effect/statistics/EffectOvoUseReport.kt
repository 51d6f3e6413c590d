/*
 * Starts the usage report for the OVO effect kind. start() copies the nullable scope, component
 * manager, effect kind and OVO API into locals, and registers the OVO resource unicast listener
 * only when all four are present. Otherwise it logs a warning that lists the values it had.
 */
package tv.athena.live.beauty.component.effect.statistics

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import unnamed.BeautyLog
import unnamed.OvoUseReportCallback

class EffectOvoUseReport(private val scope: CoroutineScope?,
                         private val effectComponent: EffectComponent?,
                         internal val effectKind: EmojiEffectRepository?,
                         val beautyOvoApi: IBeautyOvoApi?) {
    /** Key of the unicast registration, handed back to unRegisterOvoResourceUnicast. */
    var unicastResourceId: String? = null
    private val useReporter = OvoUseReportCallback(this)

    fun start() {
        val component = this.effectComponent
        val manager = component?.manager
        val kind = effectKind
        val currentScope = scope
        val ovoApi = beautyOvoApi

        // Locals let the null checks smart-cast. If any one of the four is null, for example the
        // scope, the call is skipped and job stays null.
        val job = if (kind != null && currentScope != null && ovoApi != null && manager != null) {
            // Registers the use-report unicast listener (re-registering replaces an earlier key);
            // OvoUseReportCallback shows the tip for the selected emoji's resource.
            unicastResourceId?.let { ovoApi.unRegisterOvoResourceUnicast(it) }
            ovoApi.registerOvoResourceUnicast(useReporter).also { unicastResourceId = it }
        } else {
            null
        }
        // Missing inputs skip the registration and are logged.
        if (job == null) {
            BeautyLog.logWarn(TAG, "start: ignore, $currentScope, $component, $kind, $ovoApi")
        }
    }

    companion object {
        private const val TAG = "EffectOvoUseReport"
    }

}
