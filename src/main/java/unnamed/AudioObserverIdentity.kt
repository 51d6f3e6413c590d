/*
 * Names one registration of the encoded audio observer: the probe it belongs to and a running
 * number, so the probe can tell which observer claimed it.
 */
package unnamed

data class AudioObserverIdentity(val probeId: Long, val observerId: Int)

/** The RTMP session keeps its audio observer under this name. */
typealias AudioFrameObserver = AudioObserverIdentity
