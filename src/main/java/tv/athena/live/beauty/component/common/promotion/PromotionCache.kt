/*
 * Reads cached promotion lists from disk, in a directory kept separate for each state key of the
 * storage object.
 */
package tv.athena.live.beauty.component.common.promotion

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.BeautyLog
import unnamed.PathProvider
import unnamed.TaskReporter

internal class PromotionCache(private val storage: TaskReporter) {
    private suspend fun fetchPromotionListFromFile(key: String): Any? {
        var cacheList: Any? = null

        // The read runs on the IO dispatcher. Its result goes into the captured var and is
        // returned after the switch ends.
        withContext(Dispatchers.IO) {
            cacheList = loadCacheList(key)
        }

        BeautyLog.logDebug("PromotionCache", "fetchPromotionListFromFile: cacheList = $cacheList")

        return cacheList
    }

    /**
     * With a state key of "a", the path ends in PromotionCache/a/, including the trailing
     * separator.
     */
    private fun getCacheDir() = PathProvider.getEffectRootDir() + "${File.separator}PromotionCache${File.separator}${storage.stateKey()}${File.separator}"

    companion object
}
