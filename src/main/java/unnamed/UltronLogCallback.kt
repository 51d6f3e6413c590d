/*
 * The engine log callback as the streaming manager holds it; it receives the engine's own lines
 * and those written through UltronLog.
 */
package unnamed

fun interface UltronLogCallback : LogCallback
