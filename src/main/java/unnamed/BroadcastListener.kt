package unnamed

import tv.athena.live.streambase.services.core.Unpack

/**
 * Receives a Hydra broadcast. Its service type, service id and method id joined with "|" are the
 * key it is registered under.
 */
interface BroadcastListener {
    val keyPrefix: Int
    val keyMiddle: Int
    val keySuffix: Int

    fun onBroadcast(unpack: Unpack)
}
