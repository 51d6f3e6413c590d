/*
 * Writes the app's lines about the capture engine into the same callback that receives the
 * engine's own log, so both end up in one stream (level 1 debug, 2 info).
 */
package unnamed

object UltronLog {
    @JvmStatic
    @Volatile
    var callback: UltronLogCallback? = null

    @JvmStatic fun debug(module: String, msg: String) = callback?.onLog(1, module, Thread.currentThread().id, msg)

    @JvmStatic fun info(module: String, msg: String) = callback?.onLog(2, module, Thread.currentThread().id, msg)
}
