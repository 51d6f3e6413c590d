/*
 * Keeps a per-user coroutine scope that launches the light repository through RepoLauncher and
 * publishes the launched repository in stateFlow. setComponent must run first, since it stores the
 * component, video effect service and reporter before building the scope. A user change cancels
 * that scope and builds a new one for the same component.
 */
package tv.athena.live.beauty.component.light

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.ui.light.LightIdentifyRepository
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.ClickLightReporter
import unnamed.LightComponentExceptionHandler
import unnamed.NullSafety

class LightComponentViewModel : BaseComponentViewModel<LightComponent>() {

    var videoEffectService: IVideoEffectService? = null

    var scope: CoroutineScope? = null
    var repo: ClickLightReporter? = null
    val stateFlow = MutableStateFlow<Any?>(null)
    val exceptionHandler = LightComponentExceptionHandler(CoroutineExceptionHandler)

    override fun setComponent(component: IComponent) {
        component as LightComponent
        this.component = component
        // This is set before createLightRepo because RepoLauncher.launch takes it as an argument.
        videoEffectService =
            component.manager.store.videoEffectService

        repo = ClickLightReporter(component.manager)

        createLightRepo(component)
    }

    override fun clearComponent() {
        scope?.cancel()
        scope = null
        component = null
        videoEffectService = null
    }

    override fun onUserChange(oldUid: Long?, newUid: Long?) {
        super.onUserChange(oldUid, newUid)
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        // The previous user's scope is cancelled before the new one replaces it, so its work
        // stops.
        scope?.cancel()
        scope = null
        (component as LightComponent?)?.let(this::createLightRepo)
    }

    private fun createLightRepo(component: LightComponent) {
        // SupervisorJob comes after the parent context, so it replaces the parent's Job: this
        // scope is not cancelled along with the component scope, and one failing child does not
        // cancel the others.
        scope = CoroutineScope(
            component.manager.scope.coroutineContext + Dispatchers.Default +
                SupervisorJob() + exceptionHandler
        )
        // Read only for the log line; a missing user is logged as uid=0.
        val loginedUser = component.manager.store.getStickerManager().stateFlow.value
        BeautyLog.logInfo(
            TAG,
            "createLightRepo: uid=${loginedUser?.uid ?: 0L}"
        )
        NullSafety.letBoth(scope, videoEffectService) { scope, service ->
            stateFlow.value = LightIdentifyRepository(service, scope, component.manager)
        }
    }

    companion object {
        private const val TAG = "LightComponentViewModel"
    }
}
