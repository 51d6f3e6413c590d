/*
 * Routes java.util.logging records to logcat. It maps each level to a priority, uses an
 * overridable tag, appends any stack trace and prints in bounded pieces.
 */
package unnamed

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

internal object LogcatHandler : Handler() {
    override fun publish(record: LogRecord) {
        LogConfig.loggers
        val name: String = record.loggerName
        // WARNING and SEVERE map to WARN, INFO maps to INFO, and lower levels map to DEBUG.
        val priority = when {
            record.level.intValue() > Level.INFO.intValue() -> Log.WARN
            record.level.intValue() == Level.INFO.intValue() -> Log.INFO
            else -> Log.DEBUG
        }
        var message: String = record.message
        val thrown = record.thrown
        // Without an override, the name is cut to 23 characters, the Android tag length limit.
        var androidTag = LogConfig.tagOverrides[name] ?: name.take(23)
        if (Log.isLoggable(androidTag, priority)) {
            if (thrown != null) {
                message += "\n${Log.getStackTraceString(thrown)}"
            }
            val length = message.length
            var chunkStart = 0
            // Emit each line separately, splitting long lines into pieces of at most 4000 chars
            while (chunkStart < length) {
                var lineEnd = message.indexOf('\n', chunkStart)
                if (lineEnd == -1) {
                    lineEnd = length
                }
                do {
                    // A 9000-character line prints as 4000, 4000 and 1000. An empty line still
                    // prints once.
                    val chunkEnd = Math.min(lineEnd, chunkStart + 4000)
                    Log.println(priority, androidTag, message.substring(chunkStart, chunkEnd))
                    chunkStart = chunkEnd
                } while (chunkStart < lineEnd)
                // Skips the newline that ended the line.
                chunkStart++
            }
        }
    }

    override fun close() {

    }

    override fun flush() {

    }

}
