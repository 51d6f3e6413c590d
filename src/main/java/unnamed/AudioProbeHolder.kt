/*
 * The one audio timestamp probe of the process, the id it gives observer identities and their
 * counter. Removing an observer stops the probe's sampling for it.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.AudioTimestampProbe
import java.util.concurrent.atomic.AtomicInteger

object AudioProbeHolder {
    val clock = System.nanoTime()
    val idCounter = AtomicInteger()
    val probe = AudioTimestampProbe()

    fun removeObserver(identity: AudioObserverIdentity) = probe.stopObserver(identity)
}

typealias AudioFrameHub = AudioProbeHolder
