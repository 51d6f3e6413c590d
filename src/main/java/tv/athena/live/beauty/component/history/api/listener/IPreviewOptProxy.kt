package tv.athena.live.beauty.component.history.api.listener

import android.content.Context
import android.view.View

/**
 * Implemented by the host: lends the camera preview view to the beauty history page.
 */
interface IPreviewOptProxy {
    fun getCameraPreview(context: Context): View?
}
