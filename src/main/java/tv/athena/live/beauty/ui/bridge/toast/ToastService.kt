/*
 * Implements MessageHelper by posting toast tasks to the main looper, so it can be called from any
 * thread. In the test environment every request is dropped.
 */
package tv.athena.live.beauty.ui.bridge.toast

import android.os.Handler
import android.os.Looper
import unnamed.BeautyConfig
import unnamed.MessageHelper
import unnamed.PageScrollTask
import unnamed.ShowToastTask

class ToastService : MessageHelper {
    /**
     * Built on first use, so in the test environment no Handler is ever created.
     */
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun showToast(text: String) {
        if (BeautyConfig.isTestEnv) {
            return
        }
        mainHandler.post(ShowToastTask(this, text))
    }

    override fun showToastForDuration(duration: Int, text: String) {
        if (BeautyConfig.isTestEnv) {
            return
        }
        mainHandler.post(PageScrollTask(this, text, duration))
    }
}
