/*
 * An OnLayoutChangeListener for a preview surface binding: kind picks the branch, and target
 * carries that branch's object (the binding's SurfaceBindingArgs). The branch runs on every layout
 * pass, because old and new bounds are never compared.
 */
package unnamed

import android.view.View
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.SurfaceUpdateTask
import com.yy.yycampro.camera.impl.capture.SurfaceBindingArgs

/**
 * [kind] 用 Int 区分分支；kind=0 时 [target] 为 `SurfaceBindingArgs`。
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
                val owner = args.owner
                // A layout change posts the same surface update as a size change, with the
                // binding's attached flag.
                CameraPreviewBinder.postWhenReady(args.attached, owner, SurfaceUpdateTask(owner, args.session, args.token, args.target))
            }
        }
    }

    companion object {
        const val KIND_BIND_SURFACE = 0
    }
}
