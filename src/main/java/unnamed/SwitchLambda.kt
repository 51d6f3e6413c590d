/*
 * One function object serves many callbacks: kind selects the branch, first and second carry the
 * captured values, and the invoke argument supplies the callback's input. Each branch casts these
 * three to the types it expects, so a kind paired with a mismatched payload fails with
 * ClassCastException. Kinds 3, 5, 6 and 8 return a computed value; every other branch returns
 * Unit, and any kind not listed falls to the job-clearing branch.
 */
package unnamed

import android.net.Uri
import android.view.Surface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.yy.yycampro.baselib.api.push.IPushService
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.home.impl.resourcelibrary.ResourceLibraryServiceImpl
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.home.main.ui.startway.ndi.NdiSelectionStore
import com.yy.yycampro.home.main.ui.startway.ndi.NdiSettingsPanel
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpPublishViewModel
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.PushUrlManager
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerStateHolder
import com.yy.yycampro.person.main.person.ScanLoginActivity
import com.yy.yycampro.person.main.person.ScanLoginCompleteActivity
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlin.sequences.`SequencesKt___SequencesKt$minus$1`
import kotlinx.coroutines.Job
import tv.athena.klog.api.KLog

class SwitchLambda(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {

    /**
     * Only reorders the arguments; marker is ignored.
     */
    constructor(second: Any?, kind: Int, first: Any?, marker: Boolean) : this(kind, first, second)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val path = first as String
                val source = second as Media3VideoStreamSource
                val player = p1 as ExoPlayer
                KLog.i(
                    "Media3VideoStreamSource",
                    "prepare sourceId=${source.sourceId} path=$path playWhenReady=${source.playWhenReady} looping=${source.looping}"
                )
                // The media item, repeat mode and volume are set before prepare, and playWhenReady
                // is applied last from the source's flag.
                player.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
                player.repeatMode = if (source.looping) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
                player.volume = source.volume
                player.prepare()
                player.playWhenReady = source.playWhenReady
            }

            1 -> {
                val source = second as Media3VideoStreamSource
                val surface = first as Surface?
                val player = p1 as ExoPlayer
                KLog.i(
                    "Media3VideoStreamSource",
                    "setSurface sourceId=${source.sourceId} attached=${surface != null} path=${source.path}"
                )
                // A null surface detaches video output, and the log then shows attached=false.
                player.setVideoSurface(surface)
            }

            2 -> {
                val beautyButton = first as AppCompatImageView
                val dialog = second as MicSettingsDialog
                // A false argument only syncs the button with the current mic state; true flips
                // the mic, and the button shows the new value even when thunderApi is null.
                if (!(p1 as Boolean)) {
                    beautyButton.isSelected = dialog.homeViewModel().isMicEnabled()
                    return Unit
                }

                val enabled = !dialog.homeViewModel().isMicEnabled()
                dialog.homeViewModel().thunderApi?.enableMicPhone(enabled)
                beautyButton.isSelected = enabled
            }
            3 -> {
                val manager = first as PushUrlManager
                val entry = second as PushUrlManager.Entry
                val pushUrlBean = p1 as PushUrlBean

                val supplierFuture: CompletableFuture<*>

                // The entry's future is read under the manager's lock, and thenApply is chained
                // after the lock is released.
                synchronized(manager.lock) {
                    supplierFuture = entry.urlFuture
                }

                return supplierFuture.thenApply { pushUrlBean }
            }

            4 -> {
                val context = second as ScanLoginCompleteActivity
                val url    = first as String
                val showTitle  = p1 as Boolean
                WebViewActivity.open(context, url)
                // When the flag is true, the push service is also initialized, but only if the
                // locator returns one.
                if (showTitle) {
                    ServiceLocator.getService(IPushService::class.java)?.init(context)
                }
            }
            5 -> {
                val service = first as ResourceLibraryServiceImpl
                val updatedChapter = second as ArrayList<*>
                // The argument is passed on as a nullable Long, and the handler's result is
                // returned as is.
                return ResourceLibraryServiceImpl.handleChapterResult(service, updatedChapter, p1 as Long?)
            }
            6 -> {
                val viewModel = first as RtmpPublishViewModel
                val it = second as PublishProtocol
                val cur = p1 as PublishState
                // Drops every target whose protocol is the same instance as it: targets A(p1) and
                // B(p2) with it = p1 leave only B. The copy receives viewModel.currentIndex and
                // the filtered targets.
                val filtered = cur.targets.filter { (_, v) -> v.protocol !== it }
                return cur.copy(viewModel.currentIndex, filtered)
            }
            7 -> {
                val activity = second as ScanLoginActivity
                val status = first as String
                val cs = p1 as QrLoginScanResult
                KLog.i("ScanLoginActivity", "qrLoginScan callback: ${cs}")
                // The result is handled on the activity's UI thread through DispatchRunnable.
                activity.runOnUiThread(DispatchRunnable(activity, 25, cs, status))
            }
            8 -> {
                return `SequencesKt___SequencesKt$minus$1`.a(first as Ref.BooleanRef, second, p1)
            }
            9 -> {
                val view = first as View;
                val availableMusicPanel = second as NdiSettingsPanel
                val itemClick = p1 as Boolean
                // Only item clicks toggle the view; the new selection is passed to the panel and
                // to the shared selection store.
                if (itemClick) {
                    view.isSelected = !view.isSelected
                    availableMusicPanel.onSelectedChanged(view.isSelected)
                    NdiSelectionStore.getInstance().setSelected(view.isSelected)
                }
            }

            else -> {
                (first as VoiceChangerStateHolder).let {
                    // Clears the holder's job only if it is still the captured one, so a newer job
                    // is left in place.
                    if (it.job == second as Job) {
                        it.job = null
                    }
                }
            }
        }
        return Unit
    }
}
