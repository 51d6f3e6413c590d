/*
 * Creates a new Handler on the calling thread's Looper for each invocation.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.os.Handler

internal object HandlerInitializer : () -> Handler {
    override fun invoke(): Handler = Handler()
}
