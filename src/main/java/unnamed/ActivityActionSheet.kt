/*
 * Holds an activity with two optional actions for an action sheet, plus a main-looper Handler that
 * is created only when first used.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper

internal class ActivityActionSheet(
    val activity: Activity,
    val primaryAction: Runnable?,
    val secondaryAction: Runnable?
) {

    val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

    companion object

}
