/*
 * Response pipeline for a client call, with five named phases handed to the superclass in the
 * order Receive, Parse, Transform, State, After, and it reports itself as interceptable.
 */
package unnamed

import io.ktor.client.call.HttpClientCall

class HttpPipeline : PhasedPipeline<HttpResponseContainer, HttpClientCall>(
    receivePhase,
    parsePhase,
    transformPhase,
    statePhase,
    afterPhase
) {

    companion object {
        @JvmField
        val receivePhase = Phase(name = "Receive")
        @JvmField
        val parsePhase = Phase(name = "Parse")
        @JvmField
        val transformPhase = Phase(name = "Transform")
        @JvmField
        val statePhase = Phase(name = "State")
        @JvmField
        val afterPhase = Phase(name = "After")
    }

    override val interceptable: Boolean = true
}
