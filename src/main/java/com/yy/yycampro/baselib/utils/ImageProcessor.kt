/*
 * Copies, names, checks, deletes and encodes images taken from content URIs. File names come from
 * a truncated SHA-256 of the URI string plus the extension of the source display name, so the same
 * URI always maps to the same file. uriToBase64 decodes in two passes: bounds first, then a
 * subsampled RGB_565 bitmap. It then scales that bitmap down to fit the larger requested side and
 * encodes it as JPEG Base64. Most methods catch their own exceptions and return null or a partial
 * count rather than throw.
 */
package com.yy.yycampro.baselib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import tv.athena.klog.api.KLog
import unnamed.TextUtils2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID
import kotlin.jvm.Throws

/**
 * @Description: 图片工具类，图片校验以及转换等。
 */
object ImageProcessor {

    private const val TAG = "ImageProcessor"

    // 图片校验结果数据类，如果是 GIF，那么返回 isGif 是 true。
    sealed class ImageCheckResult {
        /**
         * isGif tells the caller whether the image should be treated as an animated GIF.
         */
        data class Valid(val isGif: Boolean) : ImageCheckResult()
        data class Invalid(val reason: ImageInvalidReason) : ImageCheckResult()
    }

    // 图片无效的原因
    enum class ImageInvalidReason {
        SIZE,
        UNREADABLE
    }

    /**
     * 计算图片需要缩放的倍数
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // Example: a 4000x3000 image with a 1000x1000 request has halves 2000x1500. Factor 1
        // passes (2000≥1000, 1500≥1000) and is doubled to 2. Factor 2 gives 1000 and 750, and
        // 750<1000, so 2 is returned. The factor is always a power of two and stays 1 when the
        // image already fits.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * 将 uri 复制到私有目录。
     * @param context context
     * @param uri uri
     * @return 如果成功复制，返回复制后文件的绝对路径；否则返回 null。
     */
    fun copyUriToFile(context: Context, uri: Uri, mediaType: Int): String? {
        return try {
            // 确保目标目录存在
            val dirName = if (mediaType == 0) "images" else "videos"
            val dir = File(context.filesDir, dirName)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // 生成唯一文件名（带上原始扩展名，若无法获取则按类型默认 .jpg 或 .mp4）
            val displayName = getDisplayName(context, uri)
            val fileExt = when {
                // The extension starts at the first dot, so "a.b.png" yields ".b.png".
                displayName != null && displayName.contains(".") -> displayName.substring(displayName.indexOf("."))
                mediaType == 0 -> ".jpg" // 默认扩展名
                else -> ".mp4" // 默认扩展名（视频）
            }
            // Copying the same URI again overwrites the same destination file instead of creating
            // a new one.
            val safeName = sha256Prefix(uri.toString()) + fileExt
            val destFile = File(dir, safeName)

            val input =
                context.contentResolver.openInputStream(uri) ?: return null
            input?.use { ins ->
                FileOutputStream(destFile).use { outs ->
                    val buf = ByteArray(4 * 1024)
                    var len: Int
                    // The copy runs in 4 KB chunks until read returns -1; use closes both streams
                    // even on failure.
                    while (ins.read(buf).also { len = it } != -1) {
                        outs.write(buf, 0, len)
                    }
                    outs.flush()
                }
            }

            KLog.d(TAG, "copy image: src=$uri dst=${destFile.absolutePath}")
            destFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 删除绝对路径下的文件（只删应用内部目录相关文件更安全，这里不强制校验）
     */
    fun deleteImages(imagePaths: List<String>): Int {
        var delCount = 0
        // Each path is tried on its own, so one failure does not stop the rest. Missing paths and
        // directories are skipped, and only files actually deleted are counted.
        imagePaths.forEach { path ->
            try {
                val file = File(path)
                if (file.exists() && file.isFile && file.delete()) {
                    delCount += 1
                    KLog.i(TAG, "delete image success, $path")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return delCount
    }

    /**
     * 获取 URI 对应的显示名称（文件名）
     */
    private fun getDisplayName(context: Context, uri: Uri): String? {
        // Only the DISPLAY_NAME of the first row is read; a null cursor, an empty result or a
        // missing column gives null.
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        cursor.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index != -1) {
                    return it.getString(index)
                }
            }
        }
        return null
    }

    /**
     * 构造缓存文件名，带上原文件扩展名
     */
    fun buildCacheFileName(activity: MediaPermissionActivity, imageUri: Uri): String {
        // Uses the same naming rule as copyUriToFile, but with ".jpg" as the only default
        // extension.
        val displayName: String? = getDisplayName(activity, imageUri)
        // 构造唯一 缓存文件名，根据原始名称拼接后缀名
        val fileExt = when {
            displayName != null && displayName.contains(".") -> displayName.substring(displayName.indexOf("."))
            else -> ".jpg"
        }
        return sha256Prefix(imageUri.toString()) + fileExt
    }

    // 计算 SHA-256 前缀，用于生成文件名
    private fun sha256Prefix(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(input.toByteArray())
            // The 32-byte digest becomes 64 hex characters, and the first 16 are kept.
            bytes.joinToString("") { "%02x".format(it) }.substring(0, 16)
        } catch (e: Exception) {
            // The fallback is a random 32-character hex string, so names are no longer stable for
            // the same URI.
            UUID.randomUUID().toString().replace("-", "")
        }
    }

    // 是否是 gif 图片
    @Throws(IOException::class)
    fun isGif(inputStream: InputStream): Boolean {
        val header = ByteArray(4)
        // This single read consumes up to four bytes of the stream, so the caller has to reopen or
        // reset it before decoding. The result is true only if all four bytes arrive and spell
        // "GIF8".
        val bytesRead = inputStream.read(header, 0, header.size)
        return bytesRead >= 4 &&
                header[0] == 'G'.code.toByte() &&
                header[1] == 'I'.code.toByte() &&
                header[2] == 'F'.code.toByte() &&
                header[3] == '8'.code.toByte()
    }

    /**
     * 将 Uri 转换为 Base64 字符串，并按比例缩放（更小内存）。
     * @param context 上下文
     * @param uri 图片Uri
     * @param reqWidth 最大宽度
     * @param reqHeight 最大高度
     */
    fun uriToBase64(
        context: Context,
        uri: Uri,
        reqWidth: Int,
        reqHeight: Int
    ): String? {
        return try {
            // 第一步：只解码边界，获取原始尺寸
            val options = BitmapFactory.Options().apply {
                // This pass fills only outWidth and outHeight and allocates no pixels.
                inJustDecodeBounds = true
            }
            context.contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }

            // 计算采样倍数
            if (reqWidth > 0 && reqHeight > 0) {
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            } else {
                options.inSampleSize = 1
            }

            // 第二步：按采样策略实际解码
            options.inJustDecodeBounds = false
            // RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory compared with
            // ARGB_8888.
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565
            options.inMutable = true

            // The stream is opened again because the bounds pass used up the first one; a null
            // stream or a failed decode returns null.
            val decoded = context.contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            } ?: return null

            // 第三步：如果需要额外缩放，使用高质量缩放到目标边界内
            val target = maxOf(reqWidth, reqHeight)
            val srcW = decoded.width
            val srcH = decoded.height
            val srcMax = maxOf(srcW, srcH)
            // The longest side is scaled to the larger requested side. Example: a 2000x1500 bitmap
            // with a 1000x800 request gives target 1000, ratio 0.5 and a 1000x750 result. Bitmaps
            // already within the target are kept as they are.
            val finalBitmap = if (target in 1 until srcMax) {
                val ratio = target.toFloat() / srcMax.toFloat()
                val newW = (srcW * ratio).toInt().coerceAtLeast(1)
                val newH = (srcH * ratio).toInt().coerceAtLeast(1)
                Bitmap.createScaledBitmap(decoded, newW, newH, true)
            } else {
                decoded
            }

            // 编码到 Base64（JPEG 60 质量）
            val base64 = try {
                val baos = ByteArrayOutputStream()
                finalBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    60,
                    baos
                )
                val byteArray = baos.toByteArray()
                baos.close()
                // NO_WRAP keeps the output on one line with no line breaks.
                Base64.encodeToString(byteArray, Base64.NO_WRAP)
            } catch (e: Exception) {
                e.printStackTrace()
                TextUtils2.logError("bitmapToBase64 error: ", e.message, TAG)
                null
            }

            // 释放临时 Bitmap
            if (finalBitmap !== decoded && !finalBitmap.isRecycled) finalBitmap.recycle()
            if (!decoded.isRecycled) decoded.recycle()

            base64
        } catch (e: Exception) {
            e.printStackTrace()
            TextUtils2.logError("uriToBase64 error: ", e.message, TAG)
            null
        }
    }
}
