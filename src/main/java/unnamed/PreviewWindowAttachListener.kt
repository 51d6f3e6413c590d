/*
 * Only logs when the view tree's window is attached or detached, under the PreviewLayoutHandler
 * tag. It holds no state and changes nothing.
 */
package unnamed

import android.view.ViewTreeObserver

class PreviewWindowAttachListener: ViewTreeObserver.OnWindowAttachListener {
    override fun onWindowAttached() {
        BeautyLog.logInfo("PreviewLayoutHandler", "EditLayoutWindowAttachListener: onWindowAttached")
    }

    override fun onWindowDetached() {
        BeautyLog.logInfo("PreviewLayoutHandler", "EditLayoutWindowAttachListener: onWindowDetached")
    }
}
