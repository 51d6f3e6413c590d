/*
 * Holds mutable settings for an HTTP logging plugin: an optional log writer, filter and sanitizer
 * lists, a fixed default format, and a level starting at HEADERS.
 */
package unnamed

import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.LoggingFormat
import io.ktor.util.KtorDsl

@KtorDsl
public class LoggingConfig {
    /**
     * A logger instance to use.
     */
    public var logger: HttpLog.Writer? = null

    public val filters: ArrayList<Any?> = ArrayList()

    public val sanitizers: ArrayList<Any?> = ArrayList()

    public val format: LoggingFormat = LoggingFormat.Default

    public var level: LogLevel = LogLevel.HEADERS
}
