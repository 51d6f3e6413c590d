package tv.athena.live.beauty.component.history.api.listener

/**
 * Implemented by the host: tells the beauty history whether the live connection is up.
 */
interface ILiveStateProxy {
    fun getLiveConnected(): Boolean
}
