/*
 * Values the beauty statistics send: names URL-encoded as NameFormatter gives them, the live state
 * as "1" (in a live room) or "0", and cache keys of a prefix and an owner id.
 */
package unnamed

fun toReportValue(name: String?): String = NameFormatter.format(name)

fun getLiveState(beautyContext: BeautyManager): String = beautyContext.hasLiveRepository()

typealias KeyUtils = LogFormatter

fun String?.toReportName(): String = NameFormatter.format(this)

/** Puts the pair only when its value is present. */
fun <K, V> MutableMap<K, V>.nullSafePutElement(pair: Pair<K, V?>) {
    pair.second?.let { put(pair.first, it) }
}

/** Removes the last element that matches; true when one was removed. */
fun <T> MutableList<T>.removeLastMatching(predicate: (T) -> Boolean): Boolean {
    val index = indexOfLast(predicate)
    if (index < 0) return false
    removeAt(index)
    return true
}

/** Server effects as a log line: id and name of each. */
fun List<tv.athena.live.beauty.core.tempdata.ServerEffect>?.format(): String =
    this?.joinToString(prefix = "[", postfix = "]") { "${it.id}:${it.name}" } ?: "null"

/** The live room of the beauty context, or null when it is not on air. */
fun findLiveRepositoryFor(beautyContext: BeautyManager): LivingInfo? = beautyContext.findLiveRepository()

/** Metrics of the whole screen, from the application's resources. */
val displayMetrics: android.util.DisplayMetrics get() = AppContextHolder.appContext.resources.displayMetrics
