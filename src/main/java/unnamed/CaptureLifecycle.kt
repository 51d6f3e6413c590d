/*
 * A camera whose preview view binds asynchronously: the binding tells when it is ready.
 */
package unnamed

import android.view.View

interface CaptureLifecycle {
    fun bindPreviewAsync(view: View?): PreviewBindResult
}
