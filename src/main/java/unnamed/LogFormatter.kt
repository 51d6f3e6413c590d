/*
 * Builds log lines and keys from a label and a value: value-first helpers put the value after its
 * label ("code=" + 3), builder helpers append to the caller's StringBuilder, and the log* helpers
 * write the finished line to KLog under a tag.
 */
package unnamed

import tv.athena.klog.api.KLog

/**
 * Every helper here is stateless and JvmStatic. The ones that take a StringBuilder append into the
 * caller's builder, so it keeps the added text after the call. The others start a new string or
 * builder.
 */
object LogFormatter {
    // label + value
    @JvmStatic fun concat(value: Any?, prefix: String): String = prefix + value
    /**
     * String plus turns a null value into "null", so append(null, "code=") gives "code=null".
     */
    @JvmStatic fun append(value: Any?, prefix: String): String = prefix + value
    @JvmStatic fun format(value: Any?, prefix: String): String = prefix + value
    @JvmStatic fun formatCode(value: Any?, prefix: String): String = prefix + value
    @JvmStatic fun formatKey(value: Any?, prefix: String): String = prefix + value
    @JvmStatic fun withPrefix(value: Any?, prefix: String): String = prefix + value
    /**
     * Unlike the helpers above, the label comes first in the parameter list, so labeled("id=", 7)
     * gives "id=7".
     */
    @JvmStatic fun labeled(label: String, value: Any?): String = label + value

    // label + value + label + value
    @JvmStatic fun format(value: Any?, prefix: String, label: String, second: Any?): String = "$prefix$value$label$second"
    /**
     * The parameters are not in printed order: formatCodeMessage(404, "code=", " msg=", "not
     * found") gives "code=404 msg=not found".
     */
    @JvmStatic fun formatCodeMessage(value: Any?, prefix: String, label: String, second: Any?): String = "$prefix$value$label$second"
    @JvmStatic fun formatError(value: Any?, prefix: String, label: String, second: Any?): String = "$prefix$value$label$second"
    @JvmStatic fun join(value: Any?, prefix: String, label: String, second: Any?): String = "$prefix$value$label$second"

    /** ("id: ", 7, " failed=", " code=", true) gives "id: 7 failed=true code=", ready for the code. */
    @JvmStatic fun concat(prefix: String, first: Any?, label: String, lastLabel: String, second: Any?): String =
        "$prefix$first$label$second$lastLabel"

    // builders
    @JvmStatic fun start(first: Any?, second: String): StringBuilder = StringBuilder().append(first).append(second)
    /**
     * Returns a fresh builder holding first then second, so startBuilder(7, " state=") holds "7
     * state=". A builder-taking helper in this object can then finish it.
     */
    @JvmStatic fun startBuilder(first: Any?, second: String): StringBuilder = StringBuilder().append(first).append(second)
    @JvmStatic fun prefixed(first: Any?, second: String): StringBuilder = StringBuilder().append(first).append(second)
    @JvmStatic fun concatPair(first: Any?, second: String): StringBuilder = StringBuilder().append(first).append(second)
    @JvmStatic fun appendPair(first: Any?, second: String): StringBuilder = StringBuilder().append(first).append(second)
    /**
     * Appends to the caller's builder and also returns the whole text. If it is called twice on
     * one builder, the second result still contains the first call's text.
     */
    @JvmStatic fun appendIntString(builder: StringBuilder, value: Int, suffix: String): String = builder.append(value).append(suffix).toString()
    @JvmStatic fun concat(builder: StringBuilder, value: Any?, tail: String): String = builder.append(value).append(tail).toString()
    @JvmStatic fun appendTail(builder: StringBuilder, value: Any?, tail: String): String = builder.append(value).append(tail).toString()
    @JvmStatic fun appendClosing(builder: StringBuilder, value: Any?, tail: String): String = builder.append(value).append(tail).toString()
    /**
     * Nothing is put between the two values, so a builder holding "n=" with 3 and "ms" gives
     * "n=3ms".
     */
    @JvmStatic fun appendAll(builder: StringBuilder, a: Any?, b: Any?): String = builder.append(a).append(b).toString()
    /**
     * Writes label, old, newLabel and new, in that order, into the caller's builder and returns
     * the builder without converting it. For example, (3, 5, "tex ", "->", sb) adds "tex 3->5".
     */
    @JvmStatic fun appendTextureChange(old: Any?, new: Any?, label: String, newLabel: String, builder: StringBuilder): StringBuilder =
        builder.append(label).append(old).append(newLabel).append(new)
    /**
     * Starts a new builder with the prefix, then appends first, label, second and lastLabel.
     */
    @JvmStatic fun floatPairMessage(prefix: String, first: Any?, label: String, second: Any?, lastLabel: String): StringBuilder =
        StringBuilder(prefix).append(first).append(label).append(second).append(lastLabel)
    /**
     * Returns a new mutable HashMap with one entry, so the caller can add further pairs.
     */
    @JvmStatic fun pairMap(key: String, value: String): HashMap<String, String> = hashMapOf(key to value)

    // logging
    @JvmStatic fun log(prefix: String, value: Any?, tag: String) = KLog.i(tag, prefix + value)
    /**
     * Each of these joins prefix and value by plain concatenation and writes at info level. Only
     * logError below uses the error level, and it passes no throwable.
     */
    @JvmStatic fun info(prefix: String, value: Any?, tag: String) = KLog.i(tag, prefix + value)
    @JvmStatic fun logLong(prefix: String, value: Any?, tag: String) = KLog.i(tag, prefix + value)
    @JvmStatic fun logWithId(prefix: String, value: Any?, tag: String) = KLog.i(tag, prefix + value)
    @JvmStatic fun concatAndLog(prefix: String, value: Any?, tag: String) = KLog.i(tag, prefix + value)
    @JvmStatic fun logError(prefix: String, value: Any?, tag: String) = KLog.e(tag, prefix + value)
    /**
     * The value is appended into the caller's builder before logging, so the builder keeps it
     * afterwards.
     */
    @JvmStatic fun appendAndLog(builder: StringBuilder, value: Any?, tag: String) = KLog.i(tag, builder.append(value).toString())
    @JvmStatic fun logCounts(builder: StringBuilder, value: Any?, tag: String) = KLog.i(tag, builder.append(value).toString())
    @JvmStatic fun logWithTag(builder: StringBuilder, value: Any?, tag: String) = KLog.i(tag, builder.append(value).toString())
    @JvmStatic fun logWithBoolean(builder: StringBuilder, value: Boolean, tag: String) = KLog.i(tag, builder.append(value).toString())
    /**
     * Values come before their labels: logPair(1280, 720, "size=", "x", tag) logs "size=1280x720".
     */
    @JvmStatic fun logPair(first: Any?, second: Any?, prefix: String, label: String, tag: String) = KLog.i(tag, "$prefix$first$label$second")
    @JvmStatic fun logSize(first: Any?, second: Any?, prefix: String, label: String, tag: String) = KLog.i(tag, "$prefix$first$label$second")
    @JvmStatic fun logDimensions(first: Any?, second: Any?, prefix: String, label: String, tag: String) = KLog.i(tag, "$prefix$first$label$second")
    @JvmStatic fun logValues(first: Any?, second: Any?, prefix: String, label: String, tag: String) = KLog.i(tag, "$prefix$first$label$second")
    @JvmStatic fun logIds(first: Any?, second: Any?, prefix: String, label: String, tag: String) = KLog.i(tag, "$prefix$first$label$second")
}
