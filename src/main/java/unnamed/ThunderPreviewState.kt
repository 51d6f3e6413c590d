/*
 * Whether the Thunder preview runs, and the callbacks told when it starts and stops: the beauty
 * bridge sets the state and calls them, the video effect service registers here.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.videoeffect.api.adapter.ThunderEventCallback

object ThunderPreviewState {
    @Volatile
    var isPreviewStarted = false

    val callbacks = CopyOnWriteArrayList<ThunderEventCallback>()
}
