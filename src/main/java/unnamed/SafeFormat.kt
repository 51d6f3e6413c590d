/*
 * Formats a log message with its arguments; a message without arguments is left as it is, and a
 * pattern that does not fit its arguments gives the message followed by them instead of throwing.
 */
package unnamed

object SafeFormat {
    @JvmStatic
    fun format(msg: String?, vararg args: Any?): String {
        val text = msg ?: "null"
        if (args.isEmpty()) return text
        return try {
            String.format(text, *args)
        } catch (e: Exception) {
            text + " " + args.joinToString(prefix = "[", postfix = "]")
        }
    }
}
