/*
 * Holds the state behind the intelligent face-shape feature: an optional IntelligentShapeRender,
 * two nullable MutableStateFlow download states, and an orientationState that the guide dialog
 * uses to save and restore screen orientation. On construction it launches initStateObserver on
 * the render, passing this instance. requestGuideHandle runs handleIntelligentGuide in the
 * supplied scope to decide whether IntelligentGuideDialogFragment is shown.
 * ensureIntelligentPrepare starts the effect download, and destroy tears the render's effects
 * down. The prepare dialog's stay requests (美颜, 美型) are applied on the face effects.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.ui.business.utils.LoadFaceEffectExt
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DownloadState
import unnamed.IntelligentRepository
import unnamed.findLiveRepository

class IntelligentManage(
    val beautyParams: BeautyManager,
    private val scope: CoroutineScope,
    private val beautyComponent: BeautyComponentViewModel
) {
    // 屏幕方向记录
    val orientationState = IntelligentRepository(scope)

    /**
     * Null when renderEffectEnable is off; then ensureIntelligentPrepare, destroy and the init
     * observer do nothing with it.
     */
    val effectRender = if (beautyParams.config.renderEffectEnable) {
        IntelligentShapeRender(scope, beautyComponent.videoEffectApi, beautyParams.store)
    } else {
        null
    }

    // 美型效果加载的状态
    val renderEffectState = MutableStateFlow<DownloadState?>(null)
    // 参数识别加载的状态
    val calculateEffectState = MutableStateFlow<DownloadState?>(null)


    // 是否正在下载特效
    private var downloadJob: Job? = null

    /** Whether this manager has shown its guide (handleIntelligentGuide). */
    val guideShown = AtomicBoolean(false)


    /**
     * 开始下载特效
     */
    suspend fun ensureIntelligentPrepare() {
        // Returns early inside a live room unless forceShowIntelligentGuideDialog is exactly true
        // (null counts as false). It also returns while an earlier downloadJob is still active, so
        // overlapping calls don't start a second job.
        BeautyLog.logDebug(TAG, "[ensureIntelligentPrepare] start")
        // 在直播间模式下，无效
        if (beautyParams.findLiveRepository() != null && beautyParams.config.forceShowIntelligentGuideDialog != true) {
            BeautyLog.logWarn(TAG, "[ensureIntelligentPrepare] isLiving, ignore!")
            return
        }
        // 正在下载中
        if (downloadJob?.isActive == true) {
            BeautyLog.logWarn(
                TAG,
                "[ensureIntelligentPrepare] intelligent is downloading, ignore!"
            )
            return
        }

        downloadJob = scope.launch {
            with(scope) {
                try {
                    effectRender?.createEffect(this@IntelligentManage, beautyParams)
                } catch (e: Exception) {
                    BeautyLog.logError(TAG, "[ensureIntelligentPrepare] failed!!", e)
                }
            }
        }

        // downloadJob is cleared after join, so a finished job never blocks the next call.
        downloadJob?.join()
        downloadJob = null
        BeautyLog.logDebug(TAG, "[ensureIntelligentPrepare] end")
    }

    companion object {
        private const val TAG = "IntelligentManage"

        /**
         * 引导dialog
         */
        @Suppress("KotlinConstantConditions")
        fun handleIntelligentGuide(manage: IntelligentManage, fm: FragmentManager) {
            // Checks run in order: disableIntelligentShape == 1 in the channel config stops
            // everything, then a live room stops it unless forced. Only after both pass are other
            // panels released and the dialog shown, so a rejected call leaves open panels
            // untouched.
            val beautyParams = manage.beautyParams
            // 关闭智能美型引导，则禁止展示美型
            if (beautyParams.store.beautyPanelState.channelConfig.disableIntelligentShape == 1) {
                BeautyLog.logDebug(
                    TAG,
                    "[intelligentGuideHandle] intelligent is disable, ignore!"
                )
                return
            }

            // 如果在直播间内，不做弹窗处理
            val repository = beautyParams.findLiveRepository()
            if (repository != null && beautyParams.config.forceShowIntelligentGuideDialog != true) {
                BeautyLog.logDebug(TAG, "[showNewUserGuide] is living, ignore!")
                return
            }
            // The user config is parsed again on each data change; the guide shows once a manager.
            if (!manage.guideShown.compareAndSet(false, true)) {
                return
            }
            // 关闭其他面板
            beautyParams.store.release()

            // 显示
            BeautyLog.logWarn(TAG, "[showNewUserGuide] show now")
            IntelligentGuideDialogFragment(beautyParams, manage.beautyComponent)
                .show(
                    fm,
                    IntelligentGuideDialogFragment.TAG
                )
        }
    }

    /**
     * Destroys the render's own effect, its shapingRender and its effectRender, then drops
     * effectInfo; nothing happens when effectRender is null, and the state flows and
     * orientationState are left as they are.
     */
    fun destroy() {
        BeautyLog.logDebug(TAG, "[destroy]")
        effectRender?.also {
            it.destroyEffect()
            it.shapingRender?.destroyEffect()
            it.effectRender?.destroyEffect()
            it.effectInfo = null
        }
    }
    /**
     * 入口处理
     */
    fun requestGuideHandle() {
        // handleIntelligentGuide runs inside the try, so any exception it throws is logged rather
        // than propagated to the scope.
        scope.launch {
            try {
                // The fragment manager the beauty panel is shown in; none before the panel shows,
                // and none while it is still the one of an activity that has been destroyed since.
                handleIntelligentGuide(this@IntelligentManage, beautyParams.fragmentManager?.takeUnless { it.isDestroyed } ?: return@launch)
            } catch (e: Exception) {
                BeautyLog.logError(TAG, "[intelligentGuideHandle] Failed!", e)
            }
        }
    }



    /**
     * Placed after all property declarations, so the state flows and effectRender already exist
     * when this instance is handed to initStateObserver.
     */
    init {
        BeautyLog.logDebug(TAG, "new IntelligentManage:$this")
        scope.launch {
            // 1、初始化_renderEffectState 的状态
            effectRender?.initStateObserver(this@IntelligentManage)
        }
        scope.launch {
            orientationState.stayRequest.collect { stay(it) }
        }
    }

    /**
     * 美颜 or 美型 in the prepare dialog: the request's effect, loaded for its mode, becomes the face
     * effect (美颜) or the user's own shape, which ends the shape preview (美型).
     */
    private suspend fun stay(request: IntelligentRepository.StayRequest) {
        val effect = request.effect ?: return
        val faces = beautyComponent.faceEffectState.value ?: return
        val face = LoadFaceEffectExt.loadFaceEffect(
            effect, beautyParams.store.videoEffectService, request.provider,
            request.beautyMode ?: beautyParams.config.beautyMode, beautyParams.config.fileDownloadProvider ?: return, false
        )
        BeautyLog.logInfo(TAG, "[stay] ownShape:${request.asOwnShape}, face:$face")
        face ?: return
        if (request.asOwnShape) faces.applyIntelligentShapeEffect(face) else faces.applyFaceEffect(face)
    }


    fun restoreLastScreenOrientation(activity: FragmentActivity?) {
        // Example: saved 1 with the activity at SCREEN_ORIENTATION_UNSPECIFIED (-1) writes 1 back;
        // a saved null, or an activity already at the saved value, writes nothing.
        val lastScreenOrientation = orientationState.selectedSex
        BeautyLog.logDebug(
            TAG,
            "[restoreLastScreenOrientation] lastScreenOrientation=$lastScreenOrientation, cur orientation=${activity?.requestedOrientation}"
        )
        if (lastScreenOrientation != null && (activity == null || activity.requestedOrientation != lastScreenOrientation)) {
            activity?.requestedOrientation = lastScreenOrientation
        }
        // Cleared unconditionally, even when activity is null and nothing was written, so a saved
        // value is applied at most once.
        orientationState.selectedSex = null
        BeautyLog.logDebug("IntelligentRepository", "set lastScreenOrientation=${null}")
    }
}
