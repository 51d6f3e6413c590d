/*
 * The lab's view of the caches and its restart: the official material files with their kind,
 * whether the resource library still uses them and whether the cache trim would evict them; and
 * the app restarted through its launcher, as the web bridge restarts it after a password change.
 */
package com.yy.yycampro.baselib.utils.env.lab

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import java.io.File

fun loadCacheFiles(context: Context, referencedPaths: Set<String>): List<OfficialMaterialCache.CacheFileInfo> {
    val evict = OfficialMaterialCache.collectEvictableFiles(context, referencedPaths)
    return OfficialMaterialCache.getCacheDirNames()
        .flatMap { File(context.filesDir, it).listFiles().orEmpty().toList() }
        .filter { it.isFile && !it.name.endsWith(".part") }
        .mapNotNull { file ->
            val kind = OfficialMaterialCache.findKind(file.absolutePath) ?: return@mapNotNull null
            OfficialMaterialCache.CacheFileInfo(
                file.name, kind, file.length(), file.lastModified(),
                referencedPaths.contains(file.absolutePath), evict.contains(file.absolutePath)
            )
        }
}

suspend fun restartAppCoroutine(activity: Activity) {
    val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
    if (intent != null) {
        activity.startActivity(Intent.makeRestartActivityTask(intent.component))
    }
    android.os.Process.killProcess(android.os.Process.myPid())
}
