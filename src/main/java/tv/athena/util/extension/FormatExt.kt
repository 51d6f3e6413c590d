/*
 * Fills a log message's format with its arguments; a message that isn't a valid format for them
 * is written as it stands.
 */
package tv.athena.util.extension

fun format(format: String, vararg args: Any?): String =
    try {
        String.format(format, *args)
    } catch (e: java.util.IllegalFormatException) {
        format
    }
