/*
 * Uploads a Bitmap as a PNG or JPEG image to BOS storage and returns the upload result string.
 * uploadImage runs on Dispatchers.IO: it fetches an upload token for the photo type, compresses
 * the bitmap, writes the bytes to a file in cacheDir, and uploads that file with the token.
 * fetchBosToken and uploadToBS2 wrap callback APIs in cancellable coroutines, passing the
 * continuation to BosTokenCallback and BosUploadCallback. Any exception along the way is caught by
 * runCatching and returned as a failed Result.
 */
package tv.athena.live.beauty.extension

import android.graphics.Bitmap
import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.innovation.adapter.api.ILiveAssistApi
import unnamed.AxisCenter
import unnamed.BosTokenCallback
import unnamed.BosUploadCallback
import unnamed.BosUploadImpl

class LiveBeautyBosUploader(private val cacheDir: File, val logger: ILogDelegate?)  {
    enum class LiveBeautyPhotoType {
        PNG,JPG
    }

    suspend fun fetchBosToken(photoType: LiveBeautyPhotoType): LiveAssistPB.GetBosTokeRsp {
        // Suspends until BosTokenCallback resumes the continuation. If no ILiveAssistApi service
        // is registered, it fails at once with a RuntimeException.
        return suspendCancellableCoroutine {
            val req = LiveAssistPB.GetBosTokeReq()
            // Sends the file extension that matches the photo type and a fixed biz tag in
            // extendInfo.
            req.extendInfo = mapOf<String,String>(
                "postfix" to if(photoType == LiveBeautyPhotoType.JPG) "jpg" else "png",
                "biz" to "beauty"
            )
            val service = AxisCenter.instance.getService(ILiveAssistApi::class.java)
            if (service != null) {
                val b = BosTokenCallback(it,this)
                service.getBosTokeReq(req, b)
            } else {
                if (it.isActive) {
                    it.resumeWithException(RuntimeException("Api service not found"))
                }
            }
        }

    }

    suspend fun uploadToBS2(bosToken: LiveAssistPB.GetBosTokeRsp, filePath: String, photoType: LiveBeautyPhotoType): String  {
        return suspendCancellableCoroutine {
            // The object key is pathPrefix/fileName, or just fileName when the prefix is empty;
            // for example, prefix "a" and name "b.png" give "a/b.png".
            val name = if (bosToken.pathPrefix.isNotEmpty()) {
                "${bosToken.pathPrefix}/${bosToken.fileName}"
            } else {
                bosToken.fileName
            }

            val callback = BosUploadCallback(it,this)

            // Supplies the session token from this same response whenever the uploader asks for
            // one.
            val tokenProvider = BosTokenProvider( this, bosToken)

            try {
                val bosUploader = BosUploadImpl().apply {
                    logger?.i(
                        TAG,
                        "uploadToBS2 init uploader ${bosToken.bucket}, $name, $filePath, ${bosToken.endPoint}"
                    )
                    init(bosToken.bucket,name,filePath,null,bosToken.ak,bosToken.sk,bosToken.endPoint,tokenProvider)
                    listeners.add(callback)
                    if(photoType == LiveBeautyPhotoType.JPG){
                        contentType = "image/jpeg"
                    }else{
                        contentType = "image/png"
                    }
                    start()
                }
                // Cancelling the calling coroutine cancels the running upload.
                it.invokeOnCancellation {
                    bosUploader.cancel()
                }
            } catch (e: Exception) {
                // An exception while setting up or starting the uploader fails the call, unless
                // the continuation has already completed.
                if (it.isActive) {
                    it.resumeWithException(e)
                }
            }
        }
    }

    suspend fun uploadImage(bitmap: Bitmap, photoType: LiveBeautyPhotoType): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val token = fetchBosToken(photoType)

            val bytes: ByteArray = compressImage(bitmap, photoType)

            // The temporary file is named by the current time in milliseconds.
            val file = File(cacheDir,"tmp_${System.currentTimeMillis()}")
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.use {
                it.write(bytes)
                it.flush()
            }

            logger?.i(TAG,"uploadImageEntry 2")
            try {
                val result = uploadToBS2(token,file.absolutePath,photoType)
                logger?.i(TAG,"uploadImageEntry 3")

                logger?.i(TAG,"uploadImageEntry 4 $result")
                result
            } finally {
                file.delete()
            }
        }
    }

    /**
     * PNG is encoded once at quality 100. JPEG is first tried at 100 and returned as is when under
     * 10 KB. Otherwise, up to six bisection steps search between a lower bound starting at 50 and
     * an upper bound at 100, and the search stops once the size lands between 9 KB and 10 KB.
     */
    private fun compressImage(bitmap: Bitmap, type: LiveBeautyPhotoType): ByteArray {
        var bytes: ByteArray
        if(type == LiveBeautyPhotoType.JPG) {
            // 10K
            val maxLength = 10 * 1024

            // 9K
            val secondsLength = maxLength *0.9

            var quality = 100
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            bytes = outputStream.toByteArray()
            logger?.w(TAG, "compressImageCover size:${bytes.size}, maxLength:$maxLength")
            if (bytes.size < maxLength) {
                return bytes
            }

            // 二分法进行
            quality = 100
            var lowQuality = 50 // 一半
            var i = 0
            while (i < 6) { // 最多尝试 6 次
                // For example, with 15000 bytes at quality 100, the first try is (100+50)/2=75. If
                // that gives 8000 bytes, below 9216, the lower bound becomes 75 and the next try
                // is 87. If 87 gives 9800 bytes, that falls in range and ends the loop.
                var tryQuality = (quality + lowQuality) / 2
                val tryStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, tryQuality, tryStream)
                bytes = tryStream.toByteArray()

                logger?.w(TAG,"compressImageCover again size:${bytes.size}" +
                        " quality:$tryQuality")

                // An image below 9 KB leaves room for more quality, so the lower bound moves up to
                // this try.
                if (bytes.size < secondsLength) {
                    lowQuality = tryQuality
                } else if (bytes.size <= maxLength) {
                    break
                } else {
                    quality = tryQuality // 太大就降低质量上限
                }
                i++
            }
        }else{
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            bytes = outputStream.toByteArray()
        }
        // After six tries, the last compressed bytes are returned whatever their size.
        return bytes
    }

    companion object {
        internal const val TAG = "LiveBeautyBosUploader"
    }

}
