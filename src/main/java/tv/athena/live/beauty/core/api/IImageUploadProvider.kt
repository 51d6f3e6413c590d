/*
 * Host contract for uploading either an in-memory Bitmap or a file on disk. Both calls report back
 * through an ImageUploadCallback instead of returning a value.
 */
package tv.athena.live.beauty.core.api

import android.graphics.Bitmap

import unnamed.ImageUploadCallback

interface IImageUploadProvider {
    /**
     * 上传bitmap
     */
    fun uploadBitmap(bitmap: Bitmap,callback:ImageUploadCallback)

    /**
     * 上传本地图片
     *
     * @param filePath 文件路径
     */
    fun uploadLocalImage(filePath: String,callback:ImageUploadCallback)

    class ImageUploadMarker
}
