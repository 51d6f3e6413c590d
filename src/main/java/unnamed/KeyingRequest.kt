/*
 * A green-screen keying request handed to the effect engine: the picked positions (null for an
 * automatic pick) and the listener that receives the keying result.
 */
package unnamed

import tv.athena.live.videoeffect.api.greenmatting.IKeyingRequest
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

class KeyingRequest(
    override val requestParams: IntArray?,
    override val resultListener: IKeyingResultListener
) : IKeyingRequest
