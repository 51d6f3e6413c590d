/*
 * Packs one of many small deferred actions into a single Runnable. The opcode picks the action,
 * and the two untyped slots carry its arguments, which run() casts back to the types that action
 * expects. Most branches pass both values to a static helper on another class. The others do short
 * UI, rendering, camera or player work that had to wait for a later point, such as after layout or
 * on a particular thread. Callers must pair each opcode with arguments of the right runtime types,
 * because a mismatch only shows up as a ClassCastException when the task runs.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.MetadataImageReader
import androidx.camera.core.Preview
import androidx.camera.core.SafeCloseImageReaderProxy
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.video.Recorder
import androidx.camera.video.VideoOutput
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.media3.common.Player
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.exoplayer.ExoPlayer
import androidx.profileinstaller.ProfileInstallerInitializer

import com.bumptech.glide.Glide

import com.yy.udbauth.yyproto.outlet.AuthLoginEvent
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import com.yy.yycampro.egl.core.GlExecutor
import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.ImageWidgetView
import com.yy.yycampro.home.main.ui.bottom.LiveModeAreaFragment
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlView
import com.yy.yycampro.login.main.LoginHandler

import java.util.concurrent.Executor

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.android.HandlerContext

import org.chromium.net.ProxyChangeListener

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.videoeffect.api.render.MultiVideoEffectRenderImpl
import com.yy.yycampro.home.R

/**
 * first and second are read only inside run(), and their meaning and type depend entirely on
 * opcode. Any opcode outside 0 to 28, including a negative one, falls through to the Recorder
 * branch at the end.
 */
class TaskRunnable(
    val opcode: Int,
    val first: Any?,
    val second: Any?
) : Runnable {

    /**
     * Builds an opcode 0 task, storing host as first and fragmentManager as second.
     */
    constructor(
        host: BeautyFocusController,
        focusedView: ViewGroup?,
        fragmentManager: FragmentManager
    ) : this(0, host, fragmentManager)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (opcode) {
            0 -> {
                val host = first as BeautyFocusController
                val fragmentManager = second as FragmentManager

                val config = host.focusConfig
                // Acts only while the fragment manager can still take work, meaning its state is
                // not saved and it is not destroyed. In addition, either the configuration is not
                // debuggable or the debug settings hide the debug view.
                if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed &&
                    (!config.isDebuggable() || host.host.debugSettings.hideDebugView)
                ) {
                    config.isDevelopingPackage()
                }
            }

            1 -> {
                val policy = first as FragmentStrictMode.Policy
                val violation = second as Violation
                // Passes the policy and the violation unchanged to FragmentStrictMode's static
                // helper.
                FragmentStrictMode.b(policy, violation)
            }

            2 -> {
                val violation = first as String
                val state = second as Violation
                FragmentStrictMode.a(violation, state)
            }

            3 -> {
                val task = first as (() -> Unit)
                val executor = second as GlExecutor
                // Any failure of the posted block is caught here, so it never reaches the thread
                // that drains the GL executor. The failure is logged at ERROR level with the
                // message "post failed".
                try {
                    task.invoke()
                } catch (throwable: Throwable) {
                    // Logging is guarded as well: if the logger throws, that error is dropped too,
                    // so this branch never throws.
                    try {
                        executor.logger.log(
                            GlLogLevel.ERROR,
                            "GlExecutor",
                            throwable
                        ) { "post failed" }
                    } catch (_: Throwable) {
                    }
                }
            }

            4 -> {
                val op = first as String
                val r = second as Runnable
                // The op name is logged before r runs, so the log shows which operation started
                // even if r then throws.
                Logger2.log("GlHandler", "exec: op[$op]")
                r.run()
            }

            5 -> {
                val continuation = first as CancellableContinuation<*>
                val context = second as HandlerContext
                HandlerContext.a(
                    continuation,
                    context
                )
            }

            6 -> {
                val session = first as CaptureSessionCoordinator
                val token = second
                // Compares by identity against the session's current retryToken. A retry posted
                // earlier whose token has since been replaced or cleared does nothing, so only the
                // latest scheduled retry acts.
                if (session.retryToken === token) {
                    // Clearing the token before pump() or abortAll() marks this retry as used, so
                    // running the same task again is a no-op.
                    session.retryToken = null
                    // Pumping resumes only if the session is started, auto-retry is on and
                    // checkCondition() passes. If any of the three fails, all work is aborted
                    // instead.
                    if (session.started && session.autoRetry && session.checkCondition()) {
                        session.pump()
                    } else {
                        session.abortAll()
                    }
                }
            }

            7 -> {
                val imageProxy = first as SafeCloseImageReaderProxy
                val imageWrapper = second as SafeCloseImageReaderProxy
                ImageAnalysis.b(imageProxy, imageWrapper)
            }

            8 -> {
                val view = first as ImageWidgetView
                val path = second as String
                val iv = view.imageView
                // The view may release its ImageView between posting and running, so a null here
                // just logs a warning and skips the load.
                if (iv == null) {
                    KLog.w(
                        "ImageWidgetView",
                        "onWidgetBound: skip static image, imageView released after post, widgetId=${view.getWidgetId()}, path=$path"
                    )
                } else {
                    // With no resource item there is nothing to size against, so the load is
                    // skipped without a log line.
                    val item = view.getResourceItem() ?: return
                    // Width and height are read when the task runs, not when it was posted, so
                    // they reflect the view's current laid-out size. computeTargetSize combines
                    // them with the item to get the decode size.
                    val safeW = iv.width
                    val safeH = iv.height
                    val (targetW, targetH) = ImageWidgetView.computeTargetSize(item, safeW, safeH)
                    // Binds the Glide request to the ImageView, sets the boolean decode option and
                    // the override size, and loads the result into the same view.
                    Glide.with(iv)
                        .i()
                        .load(path)
                        .set(DecodeOptions.booleanOption, true)
                        .override(targetW, targetH)
                        .into(iv)
                }
            }

            9 -> {
                val targetView = first as EditText
                val activity = second as Activity

                // Focus is requested first because the input method shows the keyboard for the
                // focused view. SHOW_IMPLICIT marks the request as not explicitly made by the
                // user.
                targetView.requestFocus()
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT)
            }

            10 -> {
                val activity = first as LabActivity
                val view = second as EditText
                val inputManager = ContextCompat.getSystemService(
                    activity,
                    InputMethodManager::class.java
                )
                // ContextCompat.getSystemService can return null, in which case no keyboard is
                // shown.
                inputManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }

            11 -> {
                val observable = first as LiveDataObservable<*>
                val completer = second as CallbackToFutureAdapter.Completer<*>
                LiveDataObservable.c(observable, completer)
            }

            12 -> {
                val fragment = first as LiveModeAreaFragment
                val constraintLayout = second as ConstraintLayout

                // Applies only when the fragment's activity is a HomeActivity. A detached
                // fragment, a different host activity or a missing launch_guide_bg view all make
                // this a no-op.
                val targetActivity = fragment.activity as? HomeActivity
                if (targetActivity != null) {
                    val view = targetActivity.findViewById<LaunchGuideBackgroundView>(R.id.launch_guide_bg)
                    view?.setTopRect(constraintLayout)
                }
            }

            13 -> {
                val event = second as AuthLoginEvent.ETLoginKickoff

                LoginHandler.handleKickoff(first as LoginHandler, event)
            }

            14 -> {
                val source = first as ExoPlayerVideoStreamSource
                val onReady = second as (ExoPlayer) -> Unit

                // A released source never creates a player and never calls onReady.
                if (source.released) {
                    return
                }
                val context = source.appContext
                val id = source.sourceId
                var exoPlayer = source.player
                // The player is created lazily on the first run and stored on the source. Later
                // runs reuse it and only call onReady.
                if (exoPlayer == null) {
                    KLog.i(
                        "Media3VideoStreamSource",
                        "ensurePlayer creating sourceId=$id path=${source.path} playWhenReady=${source.playing}" +
                                " looping=${source.ready} volume=${source.volume}"
                    )
                    val renderersFactory = TeeRenderersFactory(source, context)
                    exoPlayer = ExoPlayer.Builder(context, renderersFactory).build()
                    exoPlayer.addListener(Media3PlayerListener(source, exoPlayer))
                    // The source's ready flag selects looping: true gives REPEAT_MODE_ALL, false
                    // gives REPEAT_MODE_OFF. Volume and playWhenReady are copied from the source
                    // only when the player is created.
                    exoPlayer.repeatMode = if (source.ready)
                        Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
                    exoPlayer.volume = source.volume
                    exoPlayer.playWhenReady = source.playing
                    source.player = exoPlayer
                    KLog.i(
                        "Media3VideoStreamSource",
                        "ensurePlayer created sourceId=$id repeatMode=${exoPlayer.repeatMode}" +
                                " volume=${exoPlayer.volume} playWhenReady=${exoPlayer.playWhenReady} path=${source.path}"
                    )
                }
                // Called with either the existing player or the one just built.
                onReady.invoke(exoPlayer)
            }

            15 -> {
                val listener = first as VideoExportListener
                val error = second as Throwable

                // Reports error code -1. When the throwable has no message, a fixed fallback text
                // is passed instead, so the listener never receives null.
                listener.onError(-1, error.message ?: "导出启动异常")
            }

            16 -> {
                val imageReader = first as MetadataImageReader
                val listener = second as ImageReaderProxy.OnImageAvailableListener
                MetadataImageReader.a(imageReader, listener)
            }

            17 -> {
                val renderer = first as MultiVideoEffectRenderImpl
                val params = second as RenderParams

                // Stores the params as the renderer's default, then pushes the same instance to
                // every renderer currently in its map, casting each one to IVideoEffectRender.
                renderer.defaultRenderParams = params
                for ((_, value) in renderer.renderers()) {
                    (value as IVideoEffectRender).setRenderParams(params)
                }
            }

            18 -> {
                val observer = first as NetworkTypeObserver
                val listener = second as NetworkTypeObserver.Listener
                NetworkTypeObserver.a(observer, listener)
            }

            19 -> {
                // The restore reads and sets the list's private members, so its lines stand in
                // ObservableScrollRecyclerView.restoreScroll.
                (first as ObservableScrollRecyclerView).restoreScroll(second as ObservableScrollRecyclerView.ScrollRule)
            }

            20 -> {
                val fragment = first as OverlayControlFragment
                val id = second as String
                // The control is removed from the map first. Only if it was present is its view
                // detached from the container and the removal logged.
                val view = fragment.controls.remove(id) as OverlayControlView?
                if (view != null) {
                    fragment.container.removeView(view)
                    LogHelper.logJoined("Removed control view: ", id, fragment.tag)
                    // Clears the selection only when the removed control was the selected one.
                    if (fragment.selectedControlId == id) {
                        fragment.selectedControlId = null
                    }
                }
            }

            21 -> {
                val fragment = first as OverlayControlFragment
                val info = second as ImageInfo

                // Before layout is ready, the image is queued in images instead of being added, so
                // no control view is created in an unmeasured container.
                if (!fragment.ready) {
                    fragment.images.add(info)
                    LogHelper.logJoined("Layout not ready, pending image: ", info.id, fragment.tag)
                } else {
                    fragment.addControlView(info)
                }
            }

            22 -> {
                val render = first as PlayerTextureRender
                val params = second as RenderParams

                // Stores a new RenderParams built from the given renderIndex and
                // saveInstanceState, rather than the passed instance itself.
                render.renderParams = RenderParams(params.renderIndex, params.saveInstanceState)
            }

            23 -> {
                val render = first as PlayerTextureRender
                val effectInfo = second as EffectInfo

                // The effect leaves the engine first, and only then is its id destroyed through
                // EffectUtil.
                render.engine.removeEffect(effectInfo)
                val effectId = effectInfo.effectId
                Logger2.log("OfpPlayerEffectEngine", "destroyEffect: $effectId")
                EffectUtil.destroyEffect(effectId)
                Logger2.log(render.getLogTag(), "destroyEffect")
            }

            24 -> {
                val preview = first as Preview
                val cameraInternal = second as CameraInternal

                Preview.b(preview, cameraInternal)
            }

            25 -> {
                val provider = first as Preview.SurfaceProvider
                val request = second as SurfaceRequest
                Preview.c(provider, request)
            }

            26 -> {
                val initializer = first as ProfileInstallerInitializer
                val context = second as Context

                ProfileInstallerInitializer.a(initializer, context)
            }

            27 -> {
                val listener = first as ProxyChangeListener
                val intent = second as Intent

                ProxyChangeListener.a(listener, intent)
            }

            28 -> {
                val executor = first as Executor
                val task = second as Runnable
                // The task is passed before the executor here, the reverse of how this branch
                // stores them.
                Recorder.b(task, executor)
            }

            else -> {
                // Catch-all branch for every opcode not matched above. It expects a Recorder and a
                // VideoOutput.SourceState.
                val recorder = first as Recorder
                val sourceState = second as VideoOutput.SourceState
                Recorder.e(recorder, sourceState)
            }
        }
    }
}
