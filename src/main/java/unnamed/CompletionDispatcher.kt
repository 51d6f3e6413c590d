package unnamed

import android.widget.TextView
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResManagerFragment
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.method.UIMethod
import com.yy.yycampro.home.impl.HomeServiceImpl
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import kotlinx.coroutines.CompletableDeferred
import tv.athena.klog.api.KLog
import java.util.concurrent.CompletableFuture

// Completion callbacks for futures and deferreds; [kind] selects which one runs. (The kinds of the
// camera-module, Camera2 capture, video pipeline and recorder paths of another version, whose
// classes are left out or exist nowhere, are not here.)
class CompletionDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function2<Any?, Any?, Any?> {

    /**
     * Dispatches on kind. first and second must be the types each branch casts them to, or a
     * ClassCastException is thrown. Any kind not listed, including a negative one, returns Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?, error: Any?): Any? {
        return when (kind) {
            // Kind 2 ignores value and error. A null adapter or an empty selection gives the
            // second colour, and any selected item gives the first.
            2 -> {
                val fragment = first as AudioResManagerFragment
                val label = second as TextView
                var selected: Set<*>? = null
                val adapter = fragment.adapter
                if (adapter != null) {
                    selected = adapter.selectedIds.toSet()
                }
                if (selected != null && !selected.isEmpty()) {
                    label.setTextColor(fragment.resources.getColor(R.color.material_delete_enabled))
                } else {
                    label.setTextColor(fragment.resources.getColor(R.color.pc_live_tab_normal))
                }
                Unit
            }
            19 -> HomeServiceImpl.onStartResult(
                first as HomeServiceImpl, second as Function1<Any?, Unit>,
                value as Int?, error as Throwable?
            )
            // Kind 20 always fails the late future, with the stage's error or else a CANCELLED
            // VideoSessionException. done completes normally either way.
            20 -> {
                val late = first as CompletableFuture<*>
                val done = second as CompletableFuture<Any?>
                val throwable = error as Throwable?
                late.completeExceptionally(
                    throwable ?: VideoSessionException(
                        VideoFailureReason.CANCELLED,
                        "\u8fdf\u5230\u8f93\u5165\u5df2\u53d6\u6d88"
                    )
                )
                done.complete(Unit)
                Unit
            }
            // Kind 22 never fails the deferred: it becomes false after a logged error and true on
            // success.
            22 -> {
                val fragment = first as NewRtmpLiveFragment
                val selected = second as CompletableDeferred<Boolean>
                val throwable = error as Throwable?
                if (throwable != null) {
                    KLog.w(fragment.logTag, "ending video: select file source failed", throwable)
                }
                selected.complete(throwable == null)
                Unit
            }
            // Kind 25 forwards to UIMethod.deliverResult, with the error slot holding a String. The
            // page may give no callback, so the cast allows null.
            25 -> UIMethod.deliverResult(
                first as ResultData, second as IApiModule.JsCallback?,
                value as Int?, error as String?
            )
            // Kind 26 does nothing once done is complete, so a late answer cannot overwrite it. An
            // error, or a grant that is false or null, fails done. A true grant runs onGranted,
            // and only a throw from it fails done in this branch.
            26 -> {
                val done = first as CompletableFuture<*>
                val onGranted = second as () -> Any?
                val granted = value as Boolean?
                val throwable = error as Throwable?
                if (!done.isDone) {
                    if (throwable != null) {
                        done.completeExceptionally(throwable)
                    } else if (granted != true) {
                        done.completeExceptionally(
                            SecurityException("\u5bbf\u4e3b\u62d2\u7edd\u672c\u6b21 USB \u6743\u9650\u8bf7\u6c42")
                        )
                    } else {
                        try {
                            onGranted.invoke()
                        } catch (e: Throwable) {
                            done.completeExceptionally(e)
                        }
                    }
                }
                Unit
            }
            else -> Unit
        }
    }
}
