/*
 * Keeps official material files under files/images and files/videos within a size limit. trimCache
 * first deletes stray .part files that are not listed in downloadingFiles. It then asks
 * collectEvictableFiles for a set of paths and deletes each one, counting only successful
 * deletions. Files are told apart only by filename prefix through findKind, and IMAGE and COVER
 * share one directory. downloadingFiles is a concurrent set shared with the code that registers
 * in-flight downloads, and it must hold absolute paths to protect them.
 */
package com.yy.yycampro.baselib.utils

import android.app.Application
import android.content.Context
import tv.athena.klog.api.KLog
import unnamed.FileAgeComparator
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Official material cache helper.
 *
 * Cache policy (fixed 100MB limit):
 *    cleanup stale ".part" files, then clean files in [FileAgeComparator] order.
 *    When cleaning video, also remove related cover files (cover prefix + video stem + "_").
 */
object OfficialMaterialCache {

    /**
     * Cached material kind.
     *
     * @property prefix Filename prefix used to identify cache kind.
     * @property dirName Subdirectory name under files/.
     * @property defaultExt Default file extension.
     */
    enum class Kind(val prefix: String, val dirName: String, val defaultExt: String) {
        /**
         * COVER uses the same images directory as IMAGE, so only the prefix tells the two kinds
         * apart.
         */
        IMAGE("official_image_", "images", "jpg"),
        VIDEO("official_video_", "videos", "mp4"),
        COVER("official_cover_", "images", "jpg"),
    }

    /**
     * Cache directory names under app private storage (files/), taken from [Kind.dirName].
     */
    fun getCacheDirNames(): List<String> = Kind.entries.map { it.dirName }.distinct()

    /**
     * Fast check whether a file path looks like an official material cache file.
     */
    fun isCacheFile(path: String): Boolean = findKind(path) != null

    /**
     * Identify cache kind by filename prefix.
     */
    fun findKind(path: String): Kind? {
        val name = File(path).name
        // Only the last path segment is tested, so a prefix that appears in a parent directory
        // does not count; a name matching no prefix yields null.
        return Kind.entries.firstOrNull { name.startsWith(it.prefix) }
    }

    data class CacheFileInfo(
        val name: String,
        val kind: Kind,
        val sizeBytes: Long,
        val lastModified: Long,
        val inUse: Boolean,
        val willEvict: Boolean,
    )

    /**
     * In-flight downloading file paths (".part"), used by trim safety check.
     */
    val downloadingFiles: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap())

    /** Eviction starts once a directory's cache exceeds this size. */
    private const val MAX_CACHE_BYTES = 100L * 1024 * 1024

    /**
     * Trim cache to fixed policy; remove stale part files; skip in-use files.
     *
     * Policy:
     * - Keep current using/downloading files.
     * - Remove stale ".part" files first.
     * - Clean by file age when cache usage exceeds limit.
     * - When a video file is evicted, also evict related cover files.
     */
    fun trimCache(application: Application, inUseFiles: HashSet<String>): Pair<Int, Long> {
        // 1) Remove stale part files
        var trimCount = 0
        // Only evicted files add to the count and byte total; deleted stale .part files are logged
        // but not counted.
        var freedBytes = 0L
        // getCacheDirNames yields images and videos once each, because IMAGE and COVER share a
        // directory.
        getCacheDirNames().forEach { dirName ->
            val dir = File(application.filesDir, dirName)
            // A missing or unreadable directory gives null from listFiles, which is treated as
            // empty.
            val files = dir.listFiles().orEmpty()
            files.forEach { f ->
                if (!f.isFile) return@forEach
                if (!f.name.endsWith(".part")) return@forEach

                // In-flight download paths are ".part" too, but should not be deleted
                if (downloadingFiles.contains(f.absolutePath)) {
                    KLog.i("OfficialMaterialCache", "trimCache: skip downloading part file=${f.name}")
                } else {
                    if (f.delete()) {
                        KLog.i("OfficialMaterialCache", "trimCache: remove stale part file=${f.name}")
                    }
                }
            }
        }

        // 2) Clean by file age when policy requires
        val evictTargets = collectEvictableFiles(
            application = application,
            inUseFiles = inUseFiles
        )
        // The size is read before deleting because length is 0 once the file is gone; a failed
        // delete is skipped and not counted.
        evictTargets.forEach { path ->
            val f = File(path)
            val size = f.length()
            if (f.delete()) {
                trimCount++
                freedBytes += size
                KLog.i("OfficialMaterialCache", "trimCache: evict file=${f.name}, size=$size")
            }
        }

        if (trimCount > 0) {
            KLog.i("OfficialMaterialCache", "trimCache: done, count=$trimCount, freed=$freedBytes")
        }
        // Returns the number of files evicted and the bytes freed; both are 0 when no directory
        // was over the limit.
        return trimCount to freedBytes
    }

    /**
     * Collects paths to evict from the video and image directories until each is back under 80MB,
     * including cover files related to evicted videos.
     */
    fun collectEvictableFiles(application: Context, inUseFiles: Set<String>): LinkedHashSet<String> {
        // Insertion order is kept, so paths come out videos first, with each video followed by its
        // covers.
        val evict = LinkedHashSet<String>()
        // Videos are scanned before images, so covers already chosen for eviction are left out of
        // the images total by the filter on evict.
        val videoAndImageDirs = listOf(Kind.VIDEO.dirName, Kind.IMAGE.dirName).distinct()
        videoAndImageDirs.forEach { dirName ->
            val dir = File(application.filesDir, dirName)
            val files = dir.listFiles()
                ?.filter { it.isFile }
                ?.filter { !it.name.endsWith(".part") }
                ?.filter { isCacheFile(it.absolutePath) }
                ?.filter { !inUseFiles.contains(it.absolutePath) }
                ?.filter { !evict.contains(it.absolutePath) }
                .orEmpty()
            // The total counts only evictable files; .part, unprefixed, in-use and already-chosen
            // files are excluded from both the limit check and eviction.
            var total = files.sumOf { it.length() }
            if (total <= MAX_CACHE_BYTES) return@forEach

            // Eviction aims for 80MB, leaving 20MB of headroom. For example, 130MB of videos is
            // over 100MB. Removing a 30MB file leaves 100MB, still above 80MB, so a 25MB file goes
            // too, and 75MB ends the loop.
            val targetTotal = MAX_CACHE_BYTES - 20L * 1024 * 1024
            // FileAgeComparator decides which files go first. Once the total reaches the target,
            // return@forEach only moves on to the next file, so every remaining file is skipped.
            files.sortedWith(FileAgeComparator())
                .forEach { f ->
                    if (total <= targetTotal) return@forEach
                    val size = f.length()
                    evict.add(f.absolutePath)
                    total -= size
                    // Cover sizes are not subtracted from total, because covers live in the images
                    // directory.
                    if (findKind(f.absolutePath) == Kind.VIDEO) {
                        // The stem is the text between the video prefix and the next underscore:
                        // official_video_abc_1.mp4 gives abc, and covers starting with
                        // official_cover_abc_ are collected. A name with no underscore after the
                        // prefix, or one starting with an underscore, gives no stem and so no
                        // covers.
                        val stem = f.name.let { name ->
                            val kind = findKind(name) ?: return@forEach
                            name.removePrefix(kind.prefix).trim().let { s ->
                                val idx = s.indexOf('_')
                                if (idx > 0) s.substring(0, idx) else null
                            }
                        }
                        val relatedCovers = stem?.let { md5 ->
                            val prefix = "${Kind.COVER.prefix}${md5}_"
                            File(application.filesDir, Kind.COVER.dirName)
                                .listFiles()
                                ?.filter { it.isFile && it.name.startsWith(prefix) && !it.name.endsWith(".part") }
                                ?.filter { !inUseFiles.contains(it.absolutePath) }
                                .orEmpty()
                        }.orEmpty()

                        relatedCovers.forEach { cover ->
                            evict.add(cover.absolutePath)
                        }
                    }
                }
        }
        return evict
    }
}
