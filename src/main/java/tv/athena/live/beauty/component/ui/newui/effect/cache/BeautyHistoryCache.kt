/*
 * Local store of the automatic beauty history, one JSON file per uid under the app's files
 * directory (beauty_history/auto_<uid>.json). Reads and writes run on Dispatchers.IO and are
 * serialised by a lock, so a save never interleaves with a read of the same file. A missing file
 * reads as an empty list; an unreadable one reads as null (logged), which lets the repository
 * retry later. The runtime-only resourceState of an item is transient and is not stored.
 */
package tv.athena.live.beauty.component.ui.newui.effect.cache

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import unnamed.AppGlobals
import unnamed.BeautyLog

object BeautyHistoryCache {
    private const val TAG = "BeautyHistoryCache"
    private val gson = Gson()
    private val lock = Any()

    private fun autoFile(uid: Long): File =
        File(File(AppGlobals.getAppContext().filesDir, "beauty_history"), "auto_$uid.json")

    /** The stored automatic history of [uid]: empty when nothing was saved, null when unreadable. */
    suspend fun readAutoList(uid: Long): List<BeautyHistoryItem>? = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val file = autoFile(uid)
            if (!file.exists()) return@synchronized emptyList<BeautyHistoryItem>()
            try {
                val type = object : TypeToken<List<BeautyHistoryItem>>() {}.type
                gson.fromJson<List<BeautyHistoryItem>>(file.readText(), type).orEmpty()
            } catch (e: Exception) {
                BeautyLog.logError(TAG, "readAutoList uid:$uid failed: $e")
                null
            }
        }
    }

    /** Replaces the stored automatic history of [uid] with [items]. */
    suspend fun saveAutoList(uid: Long, items: List<BeautyHistoryItem>) = withContext(Dispatchers.IO) {
        synchronized(lock) {
            try {
                val file = autoFile(uid)
                file.parentFile?.mkdirs()
                file.writeText(gson.toJson(items))
            } catch (e: Exception) {
                BeautyLog.logError(TAG, "saveAutoList uid:$uid size:${items.size} failed: $e")
            }
        }
    }

    /** The stored automatic item of [uid] with [localId], or null. */
    suspend fun getAutoItem(uid: Long, localId: String): BeautyHistoryItem? =
        readAutoList(uid)?.firstOrNull { it.localId == localId }
}
