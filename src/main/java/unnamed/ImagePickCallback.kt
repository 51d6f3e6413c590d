/*
 * Handles both halves of adding feedback photos, chosen by callbackType. With type 0, a click on
 * the add tile opens the picker and passes a type-1 instance as the picker callback. With type 1,
 * the picked URIs are filtered by size and appended to the activity's photoUris. The ADD_URI
 * placeholder stays last and only while fewer than four entries exist. The adapter is then fully
 * refreshed and the add is reported.
 */
package unnamed

import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.person.main.person.FeedbackActivity
import tv.athena.klog.api.KLog
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import com.yy.yycampro.R

private const val TAG = "FeedbackActivity"
/**
 * 5 * 1024 * 1024 bytes; a picked image larger than this is rejected with a toast.
 */
private const val MAX_IMAGE_SIZE = 5242880L

/** 选择图片回调 */
internal class ImagePickCallback(
    private val activity: FeedbackActivity,
    private val adapter: FeedbackActivity.PhotoAdapter,
    private val callbackType: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (callbackType) {
            0 -> { // clickListener
                arg as View
                val uris = activity.photoUris
                if (uris.size >= 4 && !uris.contains(FeedbackActivity.ADD_URI)) {
                    KLog.e(TAG, "image size > 4 return")
                } else {
                    // The remaining count is 5 minus the current list size, which includes the
                    // placeholder, so three entries lead to a request for two images.
                    activity.pickImage(5 - uris.size, ImagePickCallback(activity, adapter, 1))
                }
            }
            else -> { // pickCallback (1)
                @Suppress("UNCHECKED_CAST")
                val selectedUris = arg as List<Uri>
                if (selectedUris.isNotEmpty()) {
                    val currentUris = activity.photoUris
                    // The placeholder is removed before appending so that it can be re-added at
                    // the end.
                    currentUris.remove(FeedbackActivity.ADD_URI)
                    selectedUris.forEach { uri ->
                        val path = uri.toString()
                        var imageSize: Long = -1L
                        // set once the remote size request went through; otherwise the path is tried as a file
                        var fetched = false
                        // Paths with a scheme prefix have their size checked over HTTP first.
                        if (path.matches(Regex("[a-zA-z]+://[^\\s]*"))) {
                            try {
                                val conn = URL(path).openConnection() as HttpURLConnection
                                try {
                                    // Asking for identity encoding keeps the response uncompressed, so
                                    // Content-Length reflects the real byte size.
                                    conn.setRequestProperty("Accept-Encoding", "identity")
                                    conn.connect()
                                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                                        // contentLength is -1 when the server omits it, and a non-200
                                        // reply leaves the size at -1.
                                        imageSize = conn.contentLength.toLong()
                                    }
                                    // This is set after any completed connection, even a non-200 one,
                                    // so the file fallback runs only when the URL could not be opened
                                    // or the path had no scheme.
                                    fetched = true
                                } finally {
                                    conn.disconnect()
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        if (!fetched && uri.scheme == "content") {
                            try {
                                activity.contentResolver.query(
                                    uri, arrayOf(OpenableColumns.SIZE), null, null, null
                                )?.use { cursor ->
                                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                        imageSize = cursor.getLong(0)
                                        fetched = true
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (!fetched) {
                            var position = 0
                            // Skips leading whitespace so that a blank path produces no File at
                            // all.
                            while (position < path.length && Character.isWhitespace(path[position])) {
                                position++
                            }
                            val file = if (position < path.length) File(path) else null
                            if (file != null && file.exists() && file.isFile) {
                                imageSize = file.length()
                            }
                        }
                        // An unknown size of -1 is never over the limit, so such images are
                        // accepted.
                        val isOutOfSize = imageSize > MAX_IMAGE_SIZE
                        KLog.i(TAG,
                            "ImagePicker: is image, picSize=$imageSize, is Out of Size:$isOutOfSize"
                        )
                        if (isOutOfSize) {
                            KLog.i(TAG, "ImagePicker: too large")
                            showToast(R.string.material_tip)
                        } else {
                            KLog.i(TAG, "ImagePicker: add to list")
                            // A URI that is already in the list is not added twice.
                            if (!currentUris.contains(uri)) {
                                currentUris.add(uri)
                                KLog.i(
                                    TAG,
                                    "ImagePicker: add path $uri size=${currentUris.size}"
                                )
                            }
                        }
                    }
                    // Example: with four real photos there is no placeholder, so the add tile
                    // disappears; with three the tile comes back.
                    if (currentUris.size < 4) {
                        currentUris.add(FeedbackActivity.ADD_URI)
                    }
                    // addedCount counts every picked URI, including rejected ones, while
                    // totalCount excludes the placeholder.
                    MetricsReportUtils.reportReturnCodeWithDefaults(
                        6,
                        "feed/image/add",
                        0L,
                        null,
                        hashMapOf(
                            "addedCount" to selectedUris.size.toString(),
                            "totalCount" to currentUris.count { it != FeedbackActivity.ADD_URI }.toString()
                        )
                    )
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
