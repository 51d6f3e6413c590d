/*
 * Bundles several deferred actions into one Runnable: it stores a type code and four untyped
 * arguments, and run() picks a branch by that code and casts the arguments back. The branches
 * settle a capture-session task and pump its queue, forward calls to surface processors, media
 * events, sticker renderers and web-view logging, finish a screen-record stop future, and render a
 * bound video widget. No state is kept between runs, so callers must put arguments of the exact
 * expected types in the expected slots.
 */
package unnamed

import android.view.Surface
import androidx.camera.core.DynamicRange
import androidx.camera.core.processing.DefaultSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.framework.webview.method.UIMethod
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.VideoWidgetView
import com.yy.yycampro.home.main.screenrecord.ScreenRecordFragment2
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2
import java.util.concurrent.CompletableFuture
import tv.athena.klog.api.KLog

/**
 * taskType picks the branch in run(), and any value outside 0 to 10 falls through to the
 * video-widget branch. A wrong argument type only shows up as a ClassCastException when run()
 * executes.
 */
class DispatchRunnable(val taskType: Int, val arg1: Any?, val arg2: Any?, val arg3: Any?, val arg4: Any?) : Runnable {
    /**
     * Builds a type-8 task with the arguments reordered: future goes to arg1, page to arg2, ex to
     * arg3 and run to arg4, which matches the casts in that branch.
     */
    constructor(ex: Throwable?, future: CompletableFuture<Unit?>?, page: ScreenRecordFragment2?, run: ScreenCaptureRun?) :
            this(8, future, page, ex, run)

    override fun run() {
        when (taskType) {
            0 -> {
                val self = arg1 as CaptureSession3
                val task = arg2 as CaptureSession3.Task2
                val ex = arg3 as Throwable?
                val code = arg4 as Int?
                if (self.runningTask === task) {
                    self.runningTask = null
                    // While another task is pending, the finished task's future is left as it is
                    // and only the queue is pumped.
                    if (self.pendingTask == null) {
                        // Only a null ex with code 0 counts as success. For example, code 0 while
                        // started keeps the task as stopTask with its future still open, and code
                        // 0 when not started completes it with 0.
                        if (ex == null && code != null && code == 0) {
                            if (self.started) self.stopTask = task
                            else task.future.complete(0)
                        } else {
                            // Any other outcome stops the session and settles every waiter. For
                            // example, code 3 with no error completes the future with 3, and a
                            // null code with no error completes it with -1.
                            self.started = false
                            self.completeAllWaiters(code, ex)
                            if (ex != null) task.future.completeExceptionally(ex)
                            else task.future.complete(code ?: -1)
                        }
                    }
                    // The pump runs only after runningTask is cleared and the outcome is recorded.
                    self.pump()
                    return
                }
            }
            1 -> {
                DefaultSurfaceProcessor.d(
                    arg1 as DefaultSurfaceProcessor,
                    arg2 as DynamicRange,
                    arg3 as Map<Int?, Surface?>,
                    arg4 as CallbackToFutureAdapter.Completer<Unit>
                )
            }
            2 -> {
                val self = arg1 as DefaultUpgradeStrategy
                val newVersion = arg2 as String
                val activity = arg3 as BaseActivity
                val callback = arg4 as Function2<Boolean, ResultData?, Unit>
                // The version is stored on the strategy before the check runs, so it stays set
                // whatever the check does.
                self.updateVersion = newVersion
                DefaultUpgradeStrategy.checkNewVersion(newVersion, activity, callback)
            }
            3 -> {
                DualSurfaceProcessor.h(
                    arg1 as DualSurfaceProcessor,
                    arg2 as DynamicRange,
                    arg3 as Map<Int?, Surface?>,
                    arg4 as CallbackToFutureAdapter.Completer<Unit>
                )
            }
            4 -> {
                val complete = arg1 as AsyncSourceRunner
                val future = arg3 as Function0<Unit?>
                val param = arg4 as CompletableFuture<Unit?>
                try {
                    // A throw from either the supplier or transform fails param, so param is
                    // completed either way.
                    complete.transform(arg2, future.invoke())
                    param.complete(Unit)
                } catch (ttt: Throwable) {
                    param.completeExceptionally(ttt)
                }
            }
            5 -> {
                MediaSourceEventListener.EventDispatcher.b(
                    arg1 as MediaSourceEventListener.EventDispatcher,
                    arg2 as MediaSourceEventListener,
                    arg3 as MediaSource.MediaPeriodId,
                    arg4 as MediaLoadData
                )
            }
            6 -> {
                (arg1 as StickerTextRenderer).updateMultiTextSticker(
                    arg2 as Array<String>,
                    arg3 as Array<String>,
                    arg4 as Array<String>
                )
            }
            7 -> {
                (arg1 as MultiTextStickerRenderImplV2).updateMultiTextSticker(
                    arg2 as Array<String>,
                    arg3 as Array<String>,
                    arg4 as Array<String>
                )
            }
            8 -> {
                val complete = arg1 as CompletableFuture<Unit?>
                val page = arg2 as ScreenRecordFragment2
                val ex = arg3 as Throwable?
                val runToRefuse = arg4 as ScreenCaptureRun?
                if (ex != null) {
                    KLog.e("ScreenRecordFragment2", "录屏退出未确认，继续持有窗口/麦克风恢复意图", ex)
                    complete.completeExceptionally(ex)
                    return
                }
                try {
                    page.cachedBlueVideo = null
                    // captureRun is cleared only when it is still the same run by identity, so a
                    // run started in the meantime is kept.
                    if (page.captureRun === runToRefuse) {
                        page.captureRun = null
                    }
                    page.timerJob?.cancel()
                    // UI changes are skipped once the fragment is detached or its view is gone,
                    // but the future still completes.
                    if (page.isAdded && page.view != null) {
                        page.binding?.textOne?.isEnabled = true
                        page.binding?.iconOne?.isEnabled = true
                        page.setViewState(1)
                    }
                    complete.complete(Unit)
                } catch (t: Throwable) {
                    complete.completeExceptionally(t)
                }
            }
            9 -> {
                val self = arg1 as TextStickerRenderImpl
                val path1 = arg2 as String
                val path2 = arg3 as String
                val path3 = arg4 as String
                self.updateTextSticker(path1, path2, path3)
            }
            10 -> {
                UIMethod.logWebViewMessage(
                    arg1 as String,
                    arg2 as ResultData,
                    arg3 as UIMethod,
                    arg4 as IApiModule.JsCallback
                )
            }
            else -> {
                // parent must itself be a VideoItem, because its geometry is read after a cast.
                val widget = arg1 as VideoWidgetView
                val videoItem = arg2 as ResourceItem.VideoItem
                val parent = arg3 as ResourceItem
                val wrapper = arg4 as VideoRenderer2

                // The layout is synced before the item position is read for rendering.
                widget.syncItemLayout()
                KLog.i("VideoWidgetView", "onWidgetBound: widgetId=${widget.widgetId}, render videoItem=$videoItem")
                // Size, rotation and parent size come from the bound item, the path from the rendered video item.
                wrapper.renderVideo(
                    widget.widgetId.toString(),
                    videoItem.path,
                    widget.getItemX(parent),
                    widget.getItemY(parent),
                    (parent as ResourceItem.VideoItem).w,
                    parent.h,
                    parent.parentW,
                    parent.parentH,
                    rotation = parent.r
                )
                // The widget is made fully opaque only after its render call has been issued.
                wrapper.setAlpha(widget.widgetId.toString(), 1f)
            }
        }
    }
}
