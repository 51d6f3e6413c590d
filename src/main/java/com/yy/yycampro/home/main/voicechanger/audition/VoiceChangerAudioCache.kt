/*
 * Picks a .wav path for each voice changer effect under cacheRoot/voice_changer/<timestampProvider
 * value>. It reuses the first non-empty, unexpired file for that effect or names a new
 * vc_<id>_<current millis>.wav. The directory is recomputed on every call, so the provider's
 * current value decides which directory is searched.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VoiceChangerAudioCache(
    private val cacheRoot: File,
    private val timestampProvider: () -> Long
) {

    fun cacheDirectory(): File {
        val timestamp = timestampProvider()
        return File(File(cacheRoot, CacheDirName), timestamp.toString())
    }

    fun listCachedFiles(effect: VoiceChangerEffect): List<File> {
        // The trailing underscore keeps effect id 1 from matching files of effect 12.
        val prefix = "${CacheFilePrefix}${effect.id}_"
        // When the directory is missing or cannot be listed, listFiles yields null and the result
        // is an empty list.
        return cacheDirectory().listFiles()?.filter { file ->
            file.isFile && file.name.startsWith(prefix) && file.name.endsWith(WavSuffix)
        } ?: emptyList()
    }

    private fun findCachedFile(effect: VoiceChangerEffect): File? {
        return listCachedFiles(effect).firstOrNull { file ->
            file.length() > 0 && !isExpired(file)
        }
    }

    suspend fun pathFor(effect: VoiceChangerEffect): String {
        return withContext(Dispatchers.IO) {
            cacheDirectory().mkdirs()
            findCachedFile(effect)?.absolutePath
                ?: File(cacheDirectory(), "${CacheFilePrefix}${effect.id}_${nowProvider()}$WavSuffix").absolutePath
        }
    }

    suspend fun validPathFor(effect: VoiceChangerEffect): String? =
        withContext(Dispatchers.IO) { findCachedFile(effect)?.absolutePath }

    fun hasValidCache(effect: VoiceChangerEffect): Boolean = findCachedFile(effect) != null

    fun deleteRecord(effect: VoiceChangerEffect): Boolean = listCachedFiles(effect).map { it.delete() }.all { it }

    /** Deletes the expired recordings of the current directory and returns how many went. */
    fun trimExpired(): Int = cacheDirectory().listFiles()?.count { it.isFile && isExpired(it) && it.delete() } ?: 0

    fun clearForUid(uid: Long): Boolean = File(File(cacheRoot, CacheDirName), uid.toString()).deleteRecursively()

    fun isExpired(file: File): Boolean {
        // For example, vc_7_1000.wav gives "1000", which expires once the current time passes 1000
        // by more than the TTL. A name whose last segment is not a number counts as expired.
        val timestamp = file.name.substringBefore(WavSuffix).substringAfterLast('_').toLongOrNull() ?: return true
        return nowProvider() - timestamp > CacheTtlMillis
    }

}

private const val CacheDirName: String = "voice_changer"

private const val CacheFilePrefix: String = "vc_"

private const val WavSuffix: String = ".wav"

/**
 * Seven days is 604,800,000 milliseconds.
 */
private const val CacheTtlMillis: Long = 7L * 24 * 60 * 60 * 1000

private val nowProvider: () -> Long = System::currentTimeMillis
