/*
 * A single OnLayoutChangeListener class serves several views. kind picks the branch, and target
 * carries that branch's object, so the two must be paired as the class doc lists. Each branch
 * casts target unchecked and throws ClassCastException on a mismatch. Any kind other than 0, 1 or
 * 2 falls to the PreviewView branch. The branch runs on every layout pass, because old and new
 * bounds are never compared.
 */
package unnamed

import android.view.View
import androidx.camera.view.PreviewView
import androidx.media3.ui.PlayerControlView
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.PreviewBindAction
import com.yy.yycampro.camera.impl.capture.SurfaceBindingArgs
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialVideoPlayDialog

/**
 * 跨 [PreviewView] / [PlayerControlView] / [MaterialVideoPlayDialog] 等复用的 `OnLayoutChangeListener`。
 *
 * [kind] 用 Int 区分分支。
 * [target] 按不同 kind 含不同数据：
 *   - kind=0：`SurfaceBindingArgs`
 *   - kind=1：`MaterialVideoPlayDialog`
 *   - kind=2：`PlayerControlView`
 *   - 其他：`PreviewView`
 */
internal class LayoutChangeDispatcher(
    private val target: Any,
    private val kind: Int,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        when (kind) {
            KIND_BIND_SURFACE -> {
                val args = target as SurfaceBindingArgs
                val triggered = args.triggered
                val owner = args.owner
                // Passes the triggered value and owner to postWhenReady, with a new
                // PreviewBindAction built from the args' owner, session and token on every layout
                // change.
                CameraPreviewBinder.postWhenReady(triggered, owner, PreviewBindAction(owner, args.session, args.token, 1))
            }
            KIND_RESIZE_DIALOG -> {
                val dialog = target as MaterialVideoPlayDialog
                dialog.applyVideoLayout()
                // If the binding or secondImageView is null, the image update is skipped after
                // applyVideoLayout has already run. A null player counts as not playing, so it
                // picks the second resource id.
                dialog.binding?.secondImageView?.setImageResource(
                    if (VideoPlayerHolder.player?.isPlaying() == true) {
                        2131231339
                    } else {
                        2131231336
                    }
                )
            }
            KIND_REFRESH_CONTROL -> PlayerControlView.a(
                target as PlayerControlView,
                v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom
            )
            else -> PreviewView.b(
                target as PreviewView,
                v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom
            )
        }
    }

    companion object {
        const val KIND_BIND_SURFACE = 0
        const val KIND_RESIZE_DIALOG = 1
        const val KIND_REFRESH_CONTROL = 2
    }
}
