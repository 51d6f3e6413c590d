/*
 * The host's live state as the beauty panel sees it: not live, or on air in a live room.
 */
package unnamed

sealed class LiveState {
    object Idle : LiveState()

    class LiveOnAirState(val details: LivingInfo) : LiveState()
}

/** The live room the host is broadcasting in. */
class LivingInfo
