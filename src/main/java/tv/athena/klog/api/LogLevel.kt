/*
 * The log kit's level numbers (lowest = most verbose).
 */
package tv.athena.klog.api

object LogLevel {
    val LEVEL_VERBOSE = 0
    val LEVEL_DEBUG = 1
    val LEVEL_INFO = 2
    val LEVEL_WARN = 3
    val LEVEL_ERROR = 4
}
