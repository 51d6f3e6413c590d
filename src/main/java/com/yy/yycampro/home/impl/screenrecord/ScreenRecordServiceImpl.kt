/*
 * Keeps the screen-recording state, the capture configuration and the privacy-mode bitmap, and
 * starts and stops capture sessions. The state and the config are exposed as MutableStateFlow
 * objects. Setters reject non-positive or unchanged values, then emit a copied config from the
 * main coroutine scope, so observers only see the change after that coroutine runs. Canvas-size
 * changes are also pushed straight to TextureFrameFacade. Starting a capture first opens a session
 * ticket in the shared session holder, then launches ScreenCaptureService with that ticket's id,
 * and returns a handle wrapping the ticket.
 */
package com.yy.yycampro.home.impl.screenrecord

import android.content.Intent
import android.graphics.Bitmap

import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordFixedCanvasComposer
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSessionHolder

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

import unnamed.AxisCenter
import unnamed.ContextHolder
import unnamed.CoroutineScopes
import unnamed.ScreenCaptureSessionManager
import unnamed.ScreenRecordConfig

@ServiceRegister(serviceInterface = IScreenRecordService::class)
class ScreenRecordServiceImpl: IScreenRecordService {
    private val TAG = "StartWayServiceImpl"

    /**
     * Starts at 0 and only changes through setScreenRecordState; callers get the flow object
     * itself.
     */
    private var mScreenRecordState = MutableStateFlow(0)
    /**
     * These flags are set at once, while the config flow gets its copy later from a launched
     * coroutine, so for a short time they can be ahead of the config.
     */
    private var isRecordSingleApp = false
    private var isScreenRecordLandscape = false
    /**
     * Always a private copy made in setPrivacyModeBitmap, so recycling it never touches a bitmap
     * the caller still holds.
     */
    private var privacyModeBitmap: android.graphics.Bitmap? = null
    /**
     * Capture size 0x0 marks a size not yet reported; the update methods accept only positive
     * sizes, so any size set later is always positive.
     */
    private val mScreenRecordConfig = MutableStateFlow(
        ScreenRecordConfig(
            captureWidth = 0,
            captureHeight = 0,
            fps = 30,
            isLandscape = false,
            isSingleApp = false,
            canvasWidth = 1080,
            canvasHeight = 1920
        )
    )

    override val screenRecordState: MutableStateFlow<Int>
        get() = mScreenRecordState

    /**
     * 设置当前录屏模式
     */
    override fun setScreenRecordState(state: Int) {
        KLog.i(TAG, "setCurrentStartLiveType: $state, current: ${mScreenRecordState.value}")
        if (mScreenRecordState.value != state) {
            mScreenRecordState.value = state
        }
    }

    /**
     * 设置是否录制单独APP页面
     */
    override fun setRecordSignalApp(isSingleApp: Boolean) {
        KLog.i(TAG, "setRecordSignalApp: $isSingleApp")
        isRecordSingleApp = isSingleApp
        val config = mScreenRecordConfig.value
        if (config.isSingleApp != isSingleApp) {
            val newConfig = config.copy(isSingleApp = isSingleApp)
            // Emission is deferred, so screenRecordConfig.value still holds the old config
            // right after this method returns.
            CoroutineScopes.mainScope.launch {
                mScreenRecordConfig.update { it.copy(isSingleApp = newConfig.isSingleApp) }
            }
        }
    }

    /**
     * 当前是否是单独录制APP
     */
    override fun isRecordSingleApp(): Boolean {
        return isRecordSingleApp
    }

    override fun isScreenRecordLandscape(): Boolean {
        return isScreenRecordLandscape
    }

    /**
     * 设置是否横屏
     */
    override fun setScreenRecordLandscape(isLandscape: Boolean) {
        isScreenRecordLandscape = isLandscape
        KLog.i(TAG, "setScreenRecordLandscape $isLandscape")
        val config = mScreenRecordConfig.value
        if (config.isLandscape != isLandscape) {
            val newConfig = config.copy(isLandscape = isLandscape)
            CoroutineScopes.mainScope.launch {
                mScreenRecordConfig.update { it.copy(isLandscape = newConfig.isLandscape) }
            }
        }
    }

    override fun updateOrientationConfig(
        isLandscape: Boolean,
        canvasWidth: Int,
        canvasHeight: Int,
        captureWidth: Int,
        captureHeight: Int
    ) {
        // One non-positive dimension drops the whole update, including the orientation flag.
        if (canvasWidth <= 0 || canvasHeight <= 0 || captureWidth <= 0 || captureHeight <= 0) {
            return
        }
        // Set before the equality check, so the flag changes even when the config turns out
        // unchanged.
        isScreenRecordLandscape = isLandscape
        val config = mScreenRecordConfig.value
        val newConfig = config.copy(
            isLandscape = isLandscape,
            canvasWidth = canvasWidth,
            canvasHeight = canvasHeight,
            captureWidth = captureWidth,
            captureHeight = captureHeight
        )
        // Example: landscape 1920x1080 canvas and capture already stored, called again with the
        // same values: it returns without logging, without resizing the facade canvas and without
        // emitting.
        if (newConfig == config) {
            return
        }
        KLog.i(
            TAG,
            "updateOrientationConfig: isLandscape=$isLandscape canvas=${canvasWidth}x$canvasHeight capture=${captureWidth}x$captureHeight"
        )
        // Resizes the facade canvas synchronously, before the config flow emits.
        TextureFrameFacade.getInstance().setScreenRecordCanvasSize(canvasWidth, canvasHeight)
        CoroutineScopes.mainScope.launch {
            mScreenRecordConfig.update {
                it.copy(
                    isLandscape = newConfig.isLandscape,
                    canvasWidth = newConfig.canvasWidth,
                    canvasHeight = newConfig.canvasHeight,
                    captureWidth = newConfig.captureWidth,
                    captureHeight = newConfig.captureHeight
                )
            }
        }
    }

    override val screenRecordConfig: MutableStateFlow<ScreenRecordConfig>
        get() = mScreenRecordConfig

    override fun updateCaptureSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        val config = mScreenRecordConfig.value
        // Example: stored 1080x2400, called with 1080x2400: it returns with no log and no
        // emission; 720x1600 would emit a copy.
        if (config.captureWidth == width && config.captureHeight == height) return
        val newConfig = config.copy(captureWidth = width, captureHeight = height)
        KLog.i(TAG, "updateCaptureSize: ${width}x$height")
        CoroutineScopes.mainScope.launch {
            mScreenRecordConfig.update {
                it.copy(captureWidth = newConfig.captureWidth, captureHeight = newConfig.captureHeight)
            }
        }
    }

    override fun updateCanvasSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        val config = mScreenRecordConfig.value
        if (config.canvasWidth == width && config.canvasHeight == height) return
        val newConfig = config.copy(canvasWidth = width, canvasHeight = height)
        KLog.i(TAG, "updateCanvasSize: ${width}x$height")
        // Like updateOrientationConfig, the facade is resized before observers see the new config.
        TextureFrameFacade.getInstance().setScreenRecordCanvasSize(width, height)
        CoroutineScopes.mainScope.launch {
            mScreenRecordConfig.update {
                it.copy(canvasWidth = newConfig.canvasWidth, canvasHeight = newConfig.canvasHeight)
            }
        }
    }

    override fun updateFps(fps: Int) {
        if (fps <= 0) return
        val config = mScreenRecordConfig.value
        if (config.fps == fps) return
        val newConfig = config.copy(fps = fps)
        KLog.i(TAG, "updateFps: $fps")
        CoroutineScopes.mainScope.launch {
            mScreenRecordConfig.update { it.copy(fps = newConfig.fps) }
        }
    }

    /**
     * Same start path, but the returned run handle is dropped.
     */
    override fun startScreenCapture(resultCode: Int, resultData: Intent) {
        startScreenCaptureRun(resultCode, resultData)
    }

    override fun startScreenCaptureRun(resultCode: Int, resultData: Intent): ScreenCaptureRun {
        val context = ContextHolder.getContext()
        // Throws IllegalStateException when the service lookup returns null, before any session is
        // opened.
        val thunderApi = checkNotNull(AxisCenter.ServiceLookup.getService(IThunderApi::class.java))
        // The block given to startSession returns a completed future only when restoreMicState
        // returns 0, after clearing the privacy bitmap; any other result makes it throw.
        val ticket = ScreenCaptureSessionManager.sessionHolder.startSession {
            if (thunderApi.restoreMicState() == 0) {
                resetPrivacyModeState()
                CompletableFuture.completedFuture(Unit)
            } else {
                throw IllegalStateException("录屏MIC归还失败")
            }
        }
        val sessionId = ticket.id
        // The intent carries the projection result code and data plus the ticket id, under string
        // keys.
        val intent = Intent(context, ScreenCaptureService::class.java).apply {
            putExtra("RESULT_CODE", resultCode)
            putExtra("RESULT_DATA", resultData)
            putExtra("SCREEN_SESSION_ID", sessionId)
        }
        // If the service cannot start, the session is finished so the holder does not keep a
        // ticket with no service; the exception is then rethrown to the caller.
        try {
            context.startForegroundService(intent)
        } catch (e: Exception) {
            ScreenCaptureSessionManager.sessionHolder.finishSession(sessionId)
            KLog.e(TAG, "startScreenCapture ERROR: ", e)
            throw e
        }
        // Each call wraps the ticket in a new handle object.
        return runHandle(ticket)
    }

    override fun currentScreenCaptureRun(): ScreenCaptureRun? {
        // Null when the holder has no current ticket.
        return ScreenCaptureSessionManager.sessionHolder.currentTicket?.let { runHandle(it) }
    }

    override fun stopScreenCapture() {
        stopScreenCaptureAsync()
    }

    override fun stopScreenCaptureAsync(): CompletableFuture<Unit> {
        // Passes null instead of a session id, unlike ScreenCaptureRunHandle.stopAsync, which
        // passes its own id.
        return ScreenCaptureSessionManager.sessionHolder.requestStop(null)
    }

    override fun setPrivacyModeBitmap(bitmap: Bitmap?) {
        // The old copy is recycled before the new one is made, even when the new bitmap is null.
        privacyModeBitmap?.recycle()
        // Makes an immutable copy; a bitmap whose config is null is copied as ARGB_8888.
        val newBitmap = bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        privacyModeBitmap = newBitmap
        KLog.i(TAG, "setPrivacyModeBitmap: ${privacyModeBitmap?.width ?: 0}x${privacyModeBitmap?.height ?: 0}")
        // Any exception from the facade or composer is logged and swallowed; the stored copy stays
        // in place either way.
        runCatching {
            val facade = TextureFrameFacade.getInstance()
            val localBitmap = privacyModeBitmap
            val composer = facade.ensureScreenRecordComposer()
            // A released composer gets nothing; the copy is still kept here.
            if (!composer.released) {
                val texture = localBitmap?.let { ScreenRecordFixedCanvasComposer.pinBitmap(it) }
                // 有图片但转换失败时不更新
                if ((localBitmap == null || texture != null) && composer.setPrivacy(texture)) {
                    KLog.i(
                        "ScreenRecordComposer",
                        "setPrivacyBitmap bitmap=${localBitmap?.width ?: 0}x${localBitmap?.height ?: 0}"
                    )
                }
            }
        }.onFailure {
            KLog.w(TAG, "setPrivacyModeBitmap skipped: facade unavailable")
        }
    }

    override fun clearPrivacyModeBitmap() {
        privacyModeBitmap?.recycle()
        privacyModeBitmap = null
        KLog.i(TAG, "clearPrivacyModeBitmap")
        runCatching {
            // Unlike setPrivacyModeBitmap, this does not check isReleased before calling
            // setAltBitmap.
            if (TextureFrameFacade.getInstance().ensureScreenRecordComposer().setPrivacy(null)) {
                KLog.i("ScreenRecordComposer", "clearPrivacyBitmap")
            }
        }.onFailure {
            KLog.w(TAG, "clearPrivacyModeBitmap skipped: facade unavailable")
        }
    }

    private fun resetPrivacyModeState() {
        // Returns early when no bitmap is stored, so in that case the composer is never touched.
        val bitmap = privacyModeBitmap ?: return
        bitmap.recycle()
        privacyModeBitmap = null
        runCatching {
            if (TextureFrameFacade.getInstance().ensureScreenRecordComposer().setPrivacy(null)) {
                KLog.i("ScreenRecordComposer", "clearPrivacyBitmap")
            }
        }.onFailure {
            KLog.w(TAG, "resetPrivacyModeState skipped: facade unavailable")
        }
    }

    private fun runHandle(ticket: ScreenRecordSessionHolder.Ticket): ScreenCaptureRun {
        return ScreenCaptureRunHandle(ticket)
    }

}
