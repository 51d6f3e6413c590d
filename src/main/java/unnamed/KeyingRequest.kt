/*
 * A green-screen keying request handed to the effect engine.
 */
package unnamed

typealias KeyingRequest = tv.athena.live.videoeffect.api.greenmatting.IKeyingRequest
