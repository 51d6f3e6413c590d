/*
 * Keeps the audio_cache folder under the app's filesDir bounded in size. trimCache works in two
 * passes: it deletes leftover .part files whose absolute paths are not in inUsePaths, then asks
 * findEvictable for finished files and deletes those. Only successful deletions are counted.
 * inUsePaths is a concurrent set, so other threads can register and release .part paths while a
 * trim runs. A .part file survives trimming only while its path is in that set.
 */
package unnamed

import android.app.Application
import android.content.Context
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

/**
 * 音频素材缓存管理。
 *
 * 管理 [CACHE_SUBDIR] 目录下的所有文件（素材文件及 .part 中间文件）。
 */
object AudioMaterialCache {

    private const val TAG = "AudioMaterialCache"

    private const val CACHE_SUBDIR = "audio_cache"

    /** 素材文件总大小超过该值时触发淘汰（100MB） */
    private const val MAX_CACHE_BYTES = 100L * 1024 * 1024

    /** 淘汰后剩余总大小的目标值（80MB） */
    private const val EVICT_TARGET_BYTES = 80L * 1024 * 1024

    /**
     * 进程内正在使用的音频缓存文件绝对路径集合。
     *
     * [trimCache] 不会删除其中的 `.part` 文件。
     */
    val inUsePaths: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * 获取（或创建）音频缓存目录。
     */
    fun getAudioCacheDir(context: Context): File {
        // Every caller goes through this method, so the directory is created on first use.
        val dir = File(context.filesDir, CACHE_SUBDIR)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * 找出应被淘汰的素材文件路径集合（不含 `.part` 文件）。
     *
     * 排除规则：[exclude] 集合中的文件不被选中清理。
     *
     * 触发条件：当候选文件**总大小** <= [MAX_CACHE_BYTES] 时直接返回空集合。
     *
     * 当总大小 > [MAX_CACHE_BYTES]，按 [FileModifiedComparator] 的顺序累加选中，
     * 直到剩余总大小回落到 [EVICT_TARGET_BYTES]。
     */
    fun findEvictable(context: Context, exclude: Set<String>): Set<String> {
        // listFiles returns null when the directory cannot be listed. That case yields no
        // candidates, so nothing is evicted.
        val candidates = getAudioCacheDir(context).listFiles()
            ?.filter { it.isFile && !it.name.endsWith(".part") && it.absolutePath !in exclude }
            ?: emptyList()

        val totalSize = candidates.sumOf { it.length() }
        // Example: with 120MB of candidates the total exceeds 100MB, so targetFreed below is 120MB
        // - 80MB = 40MB.
        if (totalSize <= MAX_CACHE_BYTES) return emptySet()

        val evictPaths = mutableSetOf<String>()
        var freed = 0L
        // The comparator alone decides which files are picked first.
        val sorted = candidates.sortedWith(FileModifiedComparator())
        val targetFreed = totalSize - EVICT_TARGET_BYTES

        for (file in sorted) {
            // The check runs before each pick, so the last file can overshoot the target. With a
            // 40MB target and files of 30MB then 25MB, both are picked and 55MB is freed.
            if (freed >= targetFreed) break
            evictPaths.add(file.absolutePath)
            freed += file.length()
        }
        return evictPaths
    }

    /**
     * 自动裁剪音频缓存：
     *
     * 1. 删除不在 [inUsePaths] 中的 `.part` 残留文件；
     * 2. 删除 [findEvictable] 选中的素材文件。
     *
     * @param application Application 上下文
     * @param exclude 不参与淘汰的素材文件绝对路径集合
     * @return Pair(淘汰文件数, 释放字节数)
     */
    fun trimCache(application: Application, exclude: HashSet<String>): Pair<Int, Long> {
        val dir = getAudioCacheDir(application)
        // 清理未被使用的 .part 残留
        dir.listFiles()?.let { files ->
            for (file in files) {
                if (!file.isFile) continue
                val isTmp = file.name.endsWith(".part")
                // Only .part files are removed here. Because && short-circuits, delete runs only
                // for files not in inUsePaths, and the log fires only when the delete succeeded.
                if (isTmp && file.absolutePath !in inUsePaths && file.delete()) {
                    KLog.i(TAG, "trimCache: remove stale part=${file.name}")
                }
            }
        }

        var count = 0
        var freed = 0L
        for (path in findEvictable(application, exclude)) {
            val file = File(path)
            // The size is read before deleting, since length() reports 0 once the file is gone.
            val size = file.length()
            if (file.delete()) {
                count++
                freed += size
                KLog.i(TAG, "trimCache: evict ${file.name}, size=$size")
            }
        }
        if (count > 0) KLog.i(TAG, "trimCache: done, count=$count, freed=$freed")
        // Returns (0, 0) when nothing was deleted.
        return count to freed
    }

    /** 缓存文件摘要信息 */
    data class AudioFile(
        val name: String,
        val sizeBytes: Long,
        val lastModified: Long,
        /** 是否正在被使用 */
        val inUse: Boolean,
        /** 是否被 [findEvictable] 选中为待淘汰对象 */
        val willEvict: Boolean
    )
}
