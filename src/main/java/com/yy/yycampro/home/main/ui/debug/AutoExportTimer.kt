/*
 * After the given seconds, stops the exporter only if its progress still reports an export
 * running.
 */
package com.yy.yycampro.home.main.ui.debug

import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import kotlinx.coroutines.delay
import tv.athena.klog.api.KLog

private const val TAG = "DevTestDialogFragment"

/**
 * 等待 durationS 秒后，若仍在导出则停止导出。
 */
internal suspend fun autoExportTimer(durationS: Int, facade: TextureFrameFacade) {
    // Int times 1000L is Long arithmetic, so 30 gives 30000 ms without overflow.
    delay(durationS * 1000L)
    if (facade.getExporter().progress.value.isExporting) {
        KLog.i(TAG, "AutoExport: $durationS s reached, stopping...")
        facade.getExporter().stop()
    }
}
