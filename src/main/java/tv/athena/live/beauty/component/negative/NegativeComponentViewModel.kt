/*
 * Holds per-user negative-feedback state for NegativeComponent. setComponent caches the video
 * effect service and builds a NegativeFeedbackRepository on its own coroutine scope. onUserChange
 * cancels that scope and rebuilds the repository, and clearComponent tears everything down. Each
 * rebuild or teardown first stops the previous repository's shake detector. The repository's
 * callback feeds emitFeedbackInfo, which formats the reported map into devConfigState only while
 * debugEnabled is set.
 */
package tv.athena.live.beauty.component.negative

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.ui.negativefeedback.NegativeFeedbackRepository
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.ExceptionLogger
import unnamed.NullSafety
import java.util.HashMap

class NegativeComponentViewModel : BaseComponentViewModel<NegativeComponent>() {

    companion object {

        private const val TAG = "NegativeComponentViewModel"
    }

    /**
     * Created in createRepo, then cancelled and nulled on user change or clear.
     */
    private var scope: CoroutineScope? = null

    private var videoEffectService: IVideoEffectService? = null

    /**
     * 是否收集负反馈信息
     */
    var debugEnabled = false

    /**
     * Null until the first repository is built, and null again after clearComponent.
     */
    val feedbackState = MutableStateFlow<NegativeFeedbackRepository?>(null)

    private val exceptionHandler = ExceptionLogger(CoroutineExceptionHandler.Key)

    val devConfigState = MutableStateFlow("")

    override fun setComponent(component: IComponent) {
        val component = component as NegativeComponent
        this.component = component
        videoEffectService = component.manager.store.getVideoEffectService()
        createRepo(component)
    }

    override fun clearComponent() {
        component = null
        videoEffectService = null
        scope?.cancel()
        scope = null
        // The shake detector is detached from its sensor manager and listener before the
        // repository is dropped, so sensor callbacks stop with it.
        feedbackState.value?.shakeDetector?.also { detector ->
            BeautyLog.logDebug("ShakeDetector", "stop")
            detector.sensorManager?.unregisterListener(detector)
            detector.feedback = null
        }
        feedbackState.value = null
    }

    override fun onUserChange(oldUid: Long?, newUid: Long?) {
        super.onUserChange(oldUid, newUid)
        BeautyLog.logDebug(TAG, "[onUserDestroy]")
        scope?.cancel()
        scope = null
        (component as? NegativeComponent)?.also {
            createRepo(it)
        }
    }

    private fun createRepo(component: NegativeComponent) {
        // The new SupervisorJob replaces the manager's Job, so this scope is stopped only by the
        // cancel calls here, and one failed child does not cancel its siblings.
        scope = CoroutineScope(
            component.manager.scope.coroutineContext + Dispatchers.Default +
                    SupervisorJob() + exceptionHandler
        )
        // The old repository's detector is stopped before feedbackState is overwritten, since
        // afterwards nothing here references it.
        feedbackState.value?.shakeDetector?.also { detector ->
            BeautyLog.logDebug("ShakeDetector", "stop")
            detector.sensorManager?.unregisterListener(detector)
            detector.feedback = null
        }
        // Falls back to 0 when the sticker manager has no state yet; the value is only logged.
        val uid = component.manager.store.getStickerManager().stateFlow.value?.uid ?: 0L
        BeautyLog.logDebug(TAG, "createRepo: uid=${uid}")
        NullSafety.letBoth(scope, videoEffectService) { scope, service ->
            feedbackState.value = NegativeFeedbackRepository(component.manager, component, service, scope) { map, repo ->
                emitFeedbackInfo(map, repo)
            }
        }
    }

    private fun emitFeedbackInfo(map: HashMap<String, Any>, repo: NegativeFeedbackRepository) {
        if (!debugEnabled) return
        val sb = StringBuilder("\n~~~~~ 负反馈信息: ~~~~~~~~")
        sb.append("\n提示阈值: ${repo.shakeIntensity}")
        map.keys.forEach { key ->
            sb.append("\n$key: ${map[key]}")
        }
        // On a MutableStateFlow, tryEmit always succeeds, and a string equal to the current value
        // does not notify collectors.
        devConfigState.tryEmit(sb.toString())
    }
}
