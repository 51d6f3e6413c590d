/*
 * Small KLog helpers that glue a message prefix (or a caller's StringBuilder) to one value and log
 * it under a tag. Two shapes exist: (prefix, tag, flag) for booleans and (prefix, value, tag) or
 * (value, prefix, tag) for the rest; a CharSequence first argument is taken as the prefix. A few
 * helpers only build the text and return it.
 */
package unnamed

import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel

/**
 * Apart from configuredLevel, the object holds no state. Most helpers write at info level. The
 * exceptions are logd, logDebug and debugValue at debug, warn at warn, and the error family
 * together with e and error(tag, msg) at error.
 */
object LogUtil {

    /** Level the log service was configured with; AppLogger.isLoggable compares against it. */
    @JvmStatic
    var configuredLevel: Int = LogLevel.LEVEL_INFO

    /** Prefix first when the first argument is text, otherwise the second one is the prefix. */
    private fun join(first: Any?, second: Any?): String =
        if (first is CharSequence) "$first$second" else "$second$first"

    // (prefix, tag, flag)
    @JvmStatic fun logBoolean(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    /**
     * Each helper in this group prints the flag after the prefix, so ("ready=", tag, true) logs
     * "ready=true".
     */
    @JvmStatic fun logBool(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    @JvmStatic fun logFlag(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    @JvmStatic fun logWithFlag(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    @JvmStatic fun logWithBoolean(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    @JvmStatic fun logHoldOn(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    @JvmStatic fun log(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    /**
     * This is the only helper of this group that writes at debug level; v and verbose below write
     * at info like the rest.
     */
    @JvmStatic fun logd(prefix: String, tag: String, value: Boolean) = KLog.d(tag, prefix + value)
    @JvmStatic fun v(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)
    @JvmStatic fun verbose(prefix: String, tag: String, value: Boolean) = KLog.i(tag, prefix + value)

    // (prefix, value, tag) or (value, prefix, tag); the prefix may be a caller's StringBuilder
    @JvmStatic fun log(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    /**
     * Through join, info("count=", 3, tag) and info(3, "count=", tag) both log "count=3". A first
     * value that is not text is always put last. So info(null, "x=", tag) logs "x=null", and two
     * numbers come out swapped: (1, 2) gives "21".
     */
    @JvmStatic fun info(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun u(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logInfo(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logValue(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithValue(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logConcat(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logString(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logUrl(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logInvoke(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithText(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithLong(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logInt(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logCount(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithIndex(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithInt(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logIntWithTag(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logLength(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logCode(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logResult(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logFailReason(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    /**
     * A StringBuilder first argument counts as text, so its current content becomes the prefix.
     * join only reads it through toString, so unlike LogFormatter.appendAndLog the caller's
     * builder is not changed.
     */
    @JvmStatic fun appendAndLog(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logBuilder(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithContext(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithTag(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logWithSuffix(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logMessage(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logKey(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logAppend(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    @JvmStatic fun logStatus(first: Any?, second: Any?, tag: String) = KLog.i(tag, join(first, second))
    /**
     * These write at debug level and follow the same ordering rule of join.
     */
    @JvmStatic fun logDebug(first: Any?, second: Any?, tag: String) = KLog.d(tag, join(first, second))
    @JvmStatic fun debugValue(first: Any?, second: Any?, tag: String) = KLog.d(tag, join(first, second))
    /**
     * Writes at warn level, with the same argument order rule as the info helpers above.
     */
    @JvmStatic fun warn(first: Any?, second: Any?, tag: String) = KLog.w(tag, join(first, second))

    /** A throwable among the two values is logged with its stack trace. */
    @JvmStatic fun error(first: Any?, second: Any?, tag: String) =
        KLog.e(tag, if (first is Throwable) "$second" else join(first, second), first as? Throwable ?: second as? Throwable)
    /**
     * error("load failed: ", ex, tag) logs the prefix plus ex's text, with ex as cause. error(ex,
     * "load failed", tag) logs only "load failed", with ex as cause. When neither argument is a
     * throwable, the cause is null.
     */
    @JvmStatic fun logError(first: Any?, second: Any?, tag: String) = error(first, second, tag)
    @JvmStatic fun logException(first: Any?, second: Any?, tag: String) = error(first, second, tag)

    /**
     * The two-argument forms take the tag first and pass the message through unchanged. They
     * differ from the three-argument forms above by arity, so the calls do not clash.
     */
    @JvmStatic fun i(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun e(tag: String, msg: String) = KLog.e(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = KLog.i(tag, msg)
    @JvmStatic fun error(tag: String, msg: String) = KLog.e(tag, msg)

    // two labelled values
    @JvmStatic fun logInfo(prefix: String, value: Any?, label: String, second: Any?, tag: String) =
        KLog.i(tag, "$prefix$value$label$second")
    /**
     * Logs the same text as logInfo above: prefix, value, label, second.
     */
    @JvmStatic fun infoJoined(prefix: String, value: Any?, label: String, second: Any?, tag: String) =
        KLog.i(tag, "$prefix$value$label$second")
    /**
     * Values come before prefix and label here: infoWithIds(1, 2, "ids ", "/", tag) logs "ids
     * 1/2".
     */
    @JvmStatic fun infoWithIds(first: Any?, second: Any?, prefix: String, label: String, tag: String) =
        KLog.i(tag, "$prefix$first$label$second")
    @JvmStatic fun logIntPair(first: Any?, second: Any?, prefix: String, label: String, tag: String) =
        KLog.i(tag, "$prefix$first$label$second")
    /**
     * Appends into the caller's builder, which keeps the text after logging. A builder holding
     * "size " with (1280, 720, "x") logs "size 1280x720".
     */
    @JvmStatic fun logDimensions(width: Any?, height: Any?, separator: String, tag: String, builder: StringBuilder) =
        KLog.i(tag, builder.append(width).append(separator).append(height).toString())

    // text builders
    @JvmStatic fun labeledPair(prefix: String, label: String, suffix: String, first: Any?, second: Any?): StringBuilder =
        StringBuilder(prefix).append(first).append(label).append(second).append(suffix)
    /**
     * The output order is first, label, second, although label is the last parameter. concat(sb,
     * 3, 4, "/") adds "3/4" and returns the whole text.
     */
    @JvmStatic fun concat(builder: StringBuilder, first: Any?, second: Any?, label: String): String =
        builder.append(first).append(label).append(second).toString()
    /**
     * Returns the same builder after the four appends so more can follow. join below does the same
     * appends but returns the text.
     */
    @JvmStatic fun append(builder: StringBuilder, a: Any?, b: Any?, c: Any?, d: Any?): StringBuilder =
        builder.append(a).append(b).append(c).append(d)
    @JvmStatic fun join(builder: StringBuilder, a: Any?, b: Any?, c: Any?, d: Any?): String =
        builder.append(a).append(b).append(c).append(d).toString()

    /** Cuts [start] chars off the front and [endTrim] off the end. */
    @JvmStatic fun substringTrim(endTrim: Int, start: Int, text: String): String =
        text.substring(start, text.length - endTrim)

    /** Fails fast, as the JS bridge hands in its arguments unchecked. */
    @JvmStatic fun validateArgs(vararg args: Any?) {
        // Stops at the first null with an IllegalArgumentException whose message reads like
        // "argument 2 is null". A call with no arguments passes.
        args.forEachIndexed { index, arg -> requireNotNull(arg) { "argument $index is null" } }
    }
}
