/*
 * Reads cached promotion lists from disk, in a directory kept separate for each user id of the
 * storage object.
 */
package tv.athena.live.beauty.component.common.promotion

import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.BeautyLog
import unnamed.PathProvider
import unnamed.PromotionItem
import unnamed.StateSource

internal class PromotionCache(private val storage: StateSource) {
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

    /** The promotions already shown under [key], or null when none were stored. */
    @Suppress("UNCHECKED_CAST")
    suspend fun readPromotionList(key: String): List<PromotionItem>? =
        fetchPromotionListFromFile(key) as List<PromotionItem>?

    /**
     * Parses the JSON array kept in the file named [key] inside getCacheDir(); a missing or
     * unreadable file gives null.
     */
    private fun loadCacheList(key: String): List<PromotionItem>? {
        val file = File(getCacheDir() + key)
        if (!file.isFile) {
            return null
        }
        return try {
            Gson().fromJson(file.readText(), Array<PromotionItem>::class.java)?.toList()
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable("PromotionCache", "loadCacheList: $key", e)
            null
        }
    }

    /**
     * With a user id of "a", the path ends in PromotionCache/a/, including the trailing
     * separator.
     */
    /** Writes [list] as the record under [key], replacing the earlier one. */
    suspend fun savePromotionList(key: String, list: List<PromotionItem>) {
        withContext(Dispatchers.IO) {
            try {
                val file = File(getCacheDir() + key)
                file.parentFile?.mkdirs()
                file.writeText(Gson().toJson(list))
            } catch (e: Exception) {
                BeautyLog.logErrorWithThrowable("PromotionCache", "savePromotionList: $key", e)
            }
        }
    }

    private fun getCacheDir() = PathProvider.getEffectRootDir() + "${File.separator}PromotionCache${File.separator}${storage.getUserId()}${File.separator}"

    companion object
}
