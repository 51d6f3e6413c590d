/*
 * Small top-level helpers. They join strings for logs and callbacks, pass array elements to a
 * transform after unsigned conversion, and close resources according to their type. String pieces
 * are joined in template order, which can differ from parameter order.
 */
package unnamed

import android.content.res.TypedArray
import android.net.Uri
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.util.Log
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.xiaomi.channel.commonutils.logger.c
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog

/**
 * ("a=", ",", sb, true, false) appends "a=true,false".
 */
fun appendBooleanPair(prefix: String, separator: String, builder: StringBuilder, first: Boolean, second: Boolean) {
    builder.append(prefix)
    builder.append(first)
    builder.append(separator)
    builder.append(second)
}

fun error2(prefix: String, tag: String, e: Throwable) {
    c.c(tag, "$prefix$e")
}

fun fileExists(path: String): Boolean {
    return File(path).exists()
}

fun logErrorMessage(prefix: String, value: String, tag: String) {
    KLog.e(tag, "$prefix$value")
}

/**
 * Both arguments are ignored, and the systemBars type mask is returned.
 */
fun systemBarsType(view: View, insets: WindowInsetsCompat): Int {
    return WindowInsetsCompat.Type.systemBars()
}

/**
 * The transform is not called; only the length is returned.
 */
fun charSequenceLength(sequence: CharSequence, transform: (Char) -> Any?): Int {
    return sequence.length
}

fun invokeWithChar(sequence: CharSequence, index: Int, transform: (Char) -> Any?): Any? {
    return transform(sequence[index])
}

/**
 * The bits are reinterpreted, so byte -1 reaches the transform as 255.
 */
fun invokeWithUByte(bytes: ByteArray, index: Int, transform: (UByte) -> Any?): Any? {
    return transform(bytes[index].toUByte())
}

/**
 * Int -1 becomes 4294967295.
 */
fun invokeWithUInt(ints: IntArray, index: Int, transform: (UInt) -> Any?): Any? {
    return transform(ints[index].toUInt())
}

/**
 * Long -1 becomes 18446744073709551615.
 */
fun invokeWithULong(longs: LongArray, index: Int, transform: (ULong) -> Any?): Any? {
    return transform(longs[index].toULong())
}

/**
 * Short -1 becomes 65535.
 */
fun invokeWithUShort(shorts: ShortArray, index: Int, transform: (UShort) -> Any?): Any? {
    return transform(shorts[index].toUShort())
}

/**
 * (3, 4, "size=", "x") gives "size=3x4".
 */
fun joinIntPair(first: Int, second: Int, prefix: String, separator: String): String {
    return "$prefix$first$separator$second"
}

/**
 * A null uri is rendered as "null".
 */
fun uriMessage(uri: Uri?, prefix: String): String {
    return "$prefix$uri"
}

/**
 * Returns everything in the builder, including text appended before this call.
 */
fun appendException(e: Exception, builder: StringBuilder): String {
    builder.append(e.toString())
    return builder.toString()
}

fun longMessage(prefix: String, value: Long, suffix: String): String {
    return "$prefix$value$suffix"
}

fun exceptionMessage(prefix: String, e: Exception): String {
    return "$prefix$e"
}

fun throwableMessage(prefix: String, e: Throwable): String {
    return "$prefix$e"
}

fun appendFloat(builder: StringBuilder, value: Float, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendList(builder: StringBuilder, list: List<*>, end: Char): String {
    builder.append(list)
    builder.append(end)
    return builder.toString()
}

fun appendBoolean(builder: StringBuilder, value: Boolean, end: Char): String {
    builder.append(value)
    builder.append(end)
    return builder.toString()
}

fun appendThrowable(e: Throwable, builder: StringBuilder): String {
    builder.append(e.toString())
    return builder.toString()
}

/**
 * The Int is written last, even though it is the first parameter: (5, "t=", 10L, "/") gives
 * "t=10/5".
 */
fun longIntMessage(value: Int, prefix: String, number: Long, separator: String): StringBuilder {
    return StringBuilder(prefix).append(number).append(separator).append(value)
}

/**
 * The transform is not used; the sequence's own iterator is returned.
 */
fun sequenceIterator(sequence: Sequence<*>, transform: (Any?) -> Any?): Iterator<*> {
    return sequence.iterator()
}

// Rethrows the failure carried by a coroutine result before handing out a fresh reference holder
@JvmName("newObjectRef")
fun newObjectRef(result: Result<Any?>): Ref.ObjectRef<Any?> {
    // The success value is discarded, and the returned ref's element starts as null.
    result.getOrThrow()
    return Ref.ObjectRef()
}

/**
 * Wraps code, message and detail in a UiError and passes it to onError.
 */
fun reportUiError(code: Int, message: String, detail: String, listener: IUiListener) {
    listener.onError(UiError(code, message, detail))
}

@Throws(Exception::class)
fun AutoCloseable?.closeQuietly() {
    when (this) {
        is AutoCloseable -> close()
        is ExecutorService -> {
            // The shared common pool is left running.
            if (this == ForkJoinPool.commonPool()) return
            var terminated = isTerminated
            if (terminated) return
            shutdown()

            var interrupted = false
            while (!terminated) {
                try {
                    // Waits in one-day steps until termination is confirmed.
                    terminated = awaitTermination(1, TimeUnit.DAYS)
                } catch (e: InterruptedException) {
                    // Only the first interrupt escalates to shutdownNow; later ones just resume
                    // waiting.
                    if (!interrupted) {
                        shutdownNow()
                        interrupted = true
                    }
                }
            }
            if (interrupted) {
                // Restores the interrupt flag swallowed while waiting, so callers can still see
                // it.
                Thread.currentThread().interrupt()
            }
        }

        is TypedArray -> recycle()
        else -> throwIllegalArgument()
    }
}

fun logException(e: Exception, prefix: String, tag: String) {
    KLog.e(tag, "$prefix$e")
}

fun logWarning(prefix: String, value: String, tag: String) {
    Log.w(tag, "$prefix$value")
}

/**
 * The three parts are joined and passed to the JavaScript callback.
 */
fun apiModuleCallback(prefix: String, middle: String, suffix: String, callback: IApiModule.JsCallback) {
    callback.invokeCallback("$prefix$middle$suffix")
}

/**
 * The four pieces are joined in order and logged at info level under tag.
 */
fun logInfoMessage(first: String, second: String, third: String, fourth: String, tag: String) {
    KLog.i(tag, "$first$second$third$fourth")
}
