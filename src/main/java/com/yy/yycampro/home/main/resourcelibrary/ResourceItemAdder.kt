/*
 * Adds pictures and videos the user picked to the resource library: each picked file is copied
 * into the app's library folder, then all copies are handed to the library service in one call.
 * A file that cannot be read is skipped and logged.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.HomeActivity
import java.io.File
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.IdGenerator

private const val TAG = "ResourceItemAdder"

/** Copies uri into the library folder under a name made from id; null when it can't be read. */
private fun copyToLibrary(context: Context, uri: Uri, id: Long, suffix: String): File? = try {
    val dir = File(context.filesDir, "resource_library").apply { mkdirs() }
    val file = File(dir, "$id$suffix")
    context.contentResolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { input.copyTo(it) }
        file
    }
} catch (e: Exception) {
    KLog.e(TAG, "copy $uri failed", e)
    null
}

suspend fun addImageItem(uris: List<Uri>, activity: HomeActivity, fragment: ResourceLibrarySharedFragment) {
    val context = activity.applicationContext
    val items = uris.mapNotNull { uri ->
        val isGif = context.contentResolver.getType(uri) == "image/gif"
        val id = IdGenerator.counter.getAndIncrement()
        copyToLibrary(context, uri, id, if (isGif) ".gif" else ".img")?.let {
            ResourceItem.ImageItem(path = it.absolutePath, isGif = isGif, id = id)
        }
    }
    KLog.i(TAG, "addImageItem: picked=${uris.size} added=${items.size} page=$fragment")
    if (items.isNotEmpty()) AxisCenter.getService(IResourceLibraryService::class.java)?.addImageItems(items)
}

suspend fun addVideoItem(activity: HomeActivity, uris: List<Uri>, fragment: ResourceLibrarySharedFragment) {
    val context = activity.applicationContext
    val items = uris.mapNotNull { uri ->
        val id = IdGenerator.counter.getAndIncrement()
        copyToLibrary(context, uri, id, ".mp4")?.let { file ->
            val duration = try {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(file.absolutePath)
                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                    } finally {
                        release()
                    }
                }
            } catch (e: Exception) {
                0L
            }
            ResourceItem.VideoItem(path = file.absolutePath, id = id, duration = duration)
        }
    }
    KLog.i(TAG, "addVideoItem: picked=${uris.size} added=${items.size} page=$fragment")
    if (items.isNotEmpty()) AxisCenter.getService(IResourceLibraryService::class.java)?.addVideoItems(items)
}
