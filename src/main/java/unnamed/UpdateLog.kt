/*
 * The app update code's logger, reached as UpdateLog.logger or UpdateLog.Default.
 */
package unnamed

object UpdateLog {
    @JvmField val logger = Logger2

    @JvmField val Default = Logger2
}
