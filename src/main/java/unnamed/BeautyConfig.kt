package unnamed

import android.os.Looper

/**
 * Whether the beauty module runs without Android's main looper (plain JVM tests), where it shows
 * no toasts and makes no Handler.
 */
object BeautyConfig {
    val isTestEnv: Boolean by lazy { runCatching { Looper.getMainLooper() == null }.getOrDefault(true) }
}
