/*
 * Listeners of the streaming engine's events (open, close, error, message, ping, pong, cancel).
 */
package unnamed

typealias UltronEventListener = AbstractStreamListener
