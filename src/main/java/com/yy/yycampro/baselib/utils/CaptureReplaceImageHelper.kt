/*
 * Turns the stored capture replacement settings into an image path handed to the video engine
 * service found through AxisCenter. applyCaptureReplaceImage reads the custom path from
 * CommonPrefs and chooses one of three outcomes: copy a readable local file, fall back to the
 * default image, or disable. The two setters do their file work on Dispatchers.IO and then call
 * setCaptureReplaceVideo. The set_capture_replace_image flag is written true only after the
 * enabling path runs without an exception, and false when disabling.
 */
package com.yy.yycampro.baselib.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.yy.yycampro.baselib.api.thunder.IPublicThunderApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.TextUtils2

/**
 * 拍摄替换图片配置辅助类。
 *
 * 读取本地配置并把图片同步给视频引擎，
 * 支持：
 * - 官方默认图片
 * - 自定义本地图片
 * - 失效自定义路径自动回退默认图
 */
object CaptureReplaceImageHelper {

    /**
     * Default image source, used when no readable custom image is stored; it is passed on to
     * loadCaptureBitmap.
     */
    private const val DEFAULT_IMAGE_URL = "https://cache.example/commoncfg-prod/JPG/ee396474-1b1d-4459-9fb6-90a913bffac0.JPG"

    fun isCaptureReplaceEnabled(): Boolean {
        // Reads false when CommonPrefs has no instance or the flag was never written.
        return CommonPrefs.getInstance()?.getBoolean("set_capture_replace_image",false)?:false
    }


    /** 设置或清空本地替换图片路径。 */
    fun setCustomImagePath(path: String?) {
        // Null is stored as an empty string, which applyCaptureReplaceImage treats as having no
        // custom path.
        CommonPrefs.getInstance()?.putString("capture_replace_custom_image_path", path ?: "")
    }

    /**
     * 读取自定义图片路径，并根据有效性同步到底层视频引擎。
     */
    suspend fun applyCaptureReplaceImage(context: Context, enabled: Boolean) {
        val custom = CommonPrefs.getInstance()
            ?.getString("capture_replace_custom_image_path")
            ?.takeIf { it.isNotBlank() }
        val path = custom
        // When disabled, the default source is still passed, but setCaptureReplaceImage ignores it
        // and clears the engine image.
        when {
            // Readability is checked at apply time, because a path saved earlier may have been
            // deleted since.
            enabled && path != null && File(path).canRead() ->
                setCaptureReplaceImageFromPath(context, true, path)
            enabled && path != null -> {
                KLog.w("CaptureReplaceImageHelper", "custom image missing, fallback to default: $path")
                // Clearing the stale path makes later calls go straight to the default image
                // instead of retrying the missing file.
                setCustomImagePath(null)
                setCaptureReplaceImage(context, true, DEFAULT_IMAGE_URL)
            }
            else -> setCaptureReplaceImage(context, enabled, DEFAULT_IMAGE_URL)
        }
    }

    /**
     * 加载官方图片并交给视频引擎使用。
     */
    suspend fun setCaptureReplaceImage(context: Context, enabled: Boolean, path: String?) {
        if (enabled) {
            try {
                // Loading and caching run on the IO dispatcher; the engine receives the cached
                // file's path, not the original source.
                val bitmap = withContext(Dispatchers.IO) { loadCaptureBitmap(context, path) }
                val cachedPath = withContext(Dispatchers.IO) { cacheCaptureBitmap(context, bitmap) }
                AxisCenter.serviceLookup.getService(IPublicThunderApi::class.java)
                    ?.setCaptureReplaceVideo(cachedPath)
                KLog.i("CaptureReplaceImageHelper", "setCaptureReplaceImage bitmap = $bitmap, cached path = $cachedPath")
                CommonPrefs.getInstance()?.putBoolean("set_capture_replace_image", true)
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the engine is not updated and the stored flag keeps its previous
                // value.
                TextUtils2.logError("setCaptureReplaceImage 图片加载失败: ", e.message, "CaptureReplaceImageHelper")
            }
        } else {
            KLog.i("CaptureReplaceImageHelper", "setCaptureReplaceImage path == null")
            // Passing null to the engine turns replacement off; the path argument is not used on
            // this branch.
            AxisCenter.serviceLookup.getService(IPublicThunderApi::class.java)
                ?.setCaptureReplaceVideo(null)
            CommonPrefs.getInstance()?.putBoolean("set_capture_replace_image", false)
        }
    }

    /**
     * 复制本地图片文件并交给视频引擎使用。
     */
    suspend fun setCaptureReplaceImageFromPath(context: Context, enabled: Boolean, localPath: String) {
        if (enabled) {
            try {
                val cachedPath = withContext(Dispatchers.IO) {
                    copyLocalCaptureImage(context, localPath)
                }
                
                // A null or blank copy result is only logged as an error; the engine and the flag
                // stay unchanged and nothing is thrown.
                if (!cachedPath.isNullOrBlank()) {
                    AxisCenter.serviceLookup.getService(IPublicThunderApi::class.java)
                        ?.setCaptureReplaceVideo(cachedPath)
                    KLog.i("CaptureReplaceImageHelper", "setCaptureReplaceImageFromPath localPath = $localPath, cachedPath = $cachedPath")
                    CommonPrefs.getInstance()?.putBoolean("set_capture_replace_image", true)
                } else {
                    KLog.e("CaptureReplaceImageHelper", "setCaptureReplaceImageFromPath 本地文件复制失败: $localPath")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                TextUtils2.logError("setCaptureReplaceImageFromPath 本地图片处理失败: ", e.message, "CaptureReplaceImageHelper")
            }
        } else {
            KLog.i("CaptureReplaceImageHelper", "setCaptureReplaceImageFromPath path == null")
            AxisCenter.serviceLookup.getService(IPublicThunderApi::class.java)
                ?.setCaptureReplaceVideo(null)
            CommonPrefs.getInstance()?.putBoolean("set_capture_replace_image", false)
        }
    }

    /** Loads the image (URL or file) into a bitmap; call off the main thread. */
    private fun loadCaptureBitmap(context: Context, path: String?): Bitmap {
        val target = Glide.with(context).asBitmap().load(path).submit()
        try {
            return target.get().let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
        } finally {
            Glide.with(context).clear(target)
        }
    }

    /** Writes the bitmap to the cache dir and returns the file's path. */
    private fun cacheCaptureBitmap(context: Context, bitmap: Bitmap): String =
        File(context.cacheDir, "capture_replace.jpg").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }.absolutePath

    /** Copies a local image into the cache dir; null when it can't be read. */
    private fun copyLocalCaptureImage(context: Context, localPath: String): String? =
        File(localPath).takeIf { it.canRead() }
            ?.copyTo(File(context.cacheDir, "capture_replace_custom.jpg"), overwrite = true)?.absolutePath
}
