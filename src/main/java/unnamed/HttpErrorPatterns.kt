/*
 * Holds a regex that captures the numeric code after an HTTP Error: prefix.
 */
package unnamed

object HttpErrorPatterns {
    @JvmField
    val httpErrorPattern = Regex("HTTP Error:\\s*(\\d+)")
}
