/*
 * Helpers that turn history entries into BeautyHistoryItem objects and move face screenshots
 * between Bitmap and Base64 text, with the encoding and decoding run on Dispatchers.Default rather
 * than the caller's thread. toInnerInfo picks a display name and a screenshot. When the entry has
 * no screenshot, it falls back to getCurrentScreenShotB64, which crops through FaceRectScreenShot
 * and encodes with toBase64String. base64ToBitmap reverses that encoding.
 */
package tv.athena.live.beauty.component.ui.newui.effect.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.history.api.entity.AddEvent
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.component.ui.newui.effect.face.FaceRectScreenShot
import unnamed.AddHistoryItemInfo
import unnamed.BeautyLog
import unnamed.ResourceUtils

suspend fun base64ToBitmap(base64: String?): Bitmap? = withContext(Dispatchers.Default) {
    // Null or empty input gives null without decoding. Malformed Base64 makes Base64.decode throw,
    // and bytes that are not an image make decodeByteArray return null.
    if (base64.isNullOrEmpty()) {
        return@withContext null
    }
    val bytes = Base64.decode(base64, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

suspend fun getCurrentScreenShotB64(screenShot: FaceRectScreenShot?): String {
    val screenBitmap = screenShot?.getFaceBitmap() ?: return ""
    // A missing screenshot source or face bitmap gives an empty string, not null. PNG is lossless,
    // so the quality of 100 has no effect.
    return screenBitmap.toBase64String(Bitmap.CompressFormat.PNG, 100) ?: ""
}

suspend fun Bitmap.toBase64String(format: Bitmap.CompressFormat, quality: Int): String =
    withContext(Dispatchers.Default) {
        val outputStream = ByteArrayOutputStream()
        compress(format, quality, outputStream)
        Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }

suspend fun toInnerInfo(addItemInfo: AddHistoryItemInfo, screenShot: FaceRectScreenShot?): BeautyHistoryItem? {
    // addType 0: entry added automatically on an AddEvent
    val name = if (addItemInfo.addType == 0) {
        // Any other addType uses the caller's namingStr as it is. This when is exhaustive over
        // AddEvent, so every new enum constant must get a branch here or the code will not
        // compile.
        when (addItemInfo.addEvent) {
            AddEvent.UNKNOWN -> "UNKNOWN"
            AddEvent.BEFORE_BACKUP_APPLY -> ResourceUtils.getString(2131886830)
            AddEvent.BEFORE_INGREDIENT_APPLY -> ResourceUtils.getString(2131886835)
            AddEvent.INGREDIENT_PANEL_CLOSED -> ResourceUtils.getString(2131886832)
            AddEvent.BEAUTY_PANEL_CLOSED -> ResourceUtils.getString(2131886831)
            AddEvent.CONNECT_BROKEN -> ResourceUtils.getString(2131886834)
            AddEvent.CONNECTED -> ResourceUtils.getString(2131886833)
        }
    } else addItemInfo.namingStr

    // A Base64 screenshot already in the request wins. A fresh face crop is taken only when it is
    // null or empty, and that crop may itself come back as an empty string.
    val screenShotUrl = if (!addItemInfo.screenShotB64.isNullOrEmpty()) {
        addItemInfo.screenShotB64
    } else {
        getCurrentScreenShotB64(screenShot)
    }

    return BeautyHistoryItem(
        name = name,
        dataFlat = addItemInfo.dataFlat,
        time = System.currentTimeMillis(),
        screenshotPic = screenShotUrl,
        screenshotPicUrl = addItemInfo.screenShotUrl ?: ""
    )
}

/**
 * Parses a decimal Int and returns 0, with a log entry, on failure. For example, "42" gives 42,
 * while "4x" and "3000000000" (beyond Int range) both give 0.
 */
fun String.toSafeInt(): Int {
    return try {
        this.toInt()
    } catch (e: Exception) {
        BeautyLog.logError(
            "BeautyHistoryItemResourceManager",
            "[toSafeInt] string:$this, e:$e"
        )
        0
    }
}
