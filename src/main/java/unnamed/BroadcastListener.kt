package unnamed

import tv.athena.live.streambase.services.core.Unpack

/**
 * Receives a Hydra broadcast. Its service type, service id and method id joined with "|" are the
 * key it is registered under.
 */
interface BroadcastListener {
    val serviceType: Int
    val moduleId: Int
    val uriId: Int

    fun onBroadcast(unpack: Unpack)
}
