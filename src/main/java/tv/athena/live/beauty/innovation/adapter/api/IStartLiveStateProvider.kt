package tv.athena.live.beauty.innovation.adapter.api

/**
 * Tells whether the host is live and notifies listeners when live starts or stops.
 */
interface IStartLiveStateProvider {
    fun isStartLiving(): Boolean

    fun addStartLiveStateListener(listener: StartLiveStateListener)

    fun removeStartLiveStateListener(listener: StartLiveStateListener)

    interface StartLiveStateListener {
        fun onStartLive()

        fun onStopLive()
    }
}
