/*
 * Polls camera frames for a QR code until one decodes or the scope stops being active, then passes
 * the text to ScanResultHandler on the main thread. Each pass makes sure the back camera is in
 * use, copies a frame, decodes it and recycles the bitmap. Cancellation is rethrown so the
 * coroutine ends as cancelled; other errors are only logged.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.QrDecoder
import java.util.concurrent.CancellationException

internal class ScanQrLoop(private val fragment: NewRtmpLiveFragment) {
    suspend fun run(scope: CoroutineScope) {
        var scanResult = ""
        try {
            delay(500)
            while (scope.isActive) {
                fragment.ensureBackCameraForScan()
                val bmp = fragment.copyThunderFrameForScan()
                if (bmp != null) {
                    try {
                        // A null decode counts as empty, so the loop keeps polling.
                        scanResult = QrDecoder.decode(bmp) ?: ""
                    } catch (e: Exception) {
                        KLog.e(fragment.logTag, "startScanQR: parseQRCode error: ${e.message}")
                        scanResult = ""
                    } finally {
                        // Recycled in finally so a failed decode does not leave the frame bitmap
                        // allocated.
                        if (!bmp.isRecycled) bmp.recycle()
                    }
                }
                if (scanResult.isNotEmpty()) break
                delay(1000)
            }
            KLog.i(fragment.logTag, "startScanQR: scan end, hasResult=${scanResult.isNotEmpty()}")
            if (scanResult.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    ScanResultHandler(fragment, scanResult).run()
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                KLog.i(fragment.logTag, "startScanQR: cancelled")
                throw e
            }
            KLog.e(fragment.logTag, "startScanQR: error", e)
        }
    }
}
