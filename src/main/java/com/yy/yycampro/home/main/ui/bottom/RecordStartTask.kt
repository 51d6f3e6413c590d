/*
 * Executor step of a recording handle's start: takes the root and starts recording on it.
 */
package com.yy.yycampro.home.main.ui.bottom

import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener
import unnamed.VideoExportConfig

class RecordStartTask(
    private val handle: MediaRecordController.ExportSession,
    private val config: VideoExportConfig,
    private val controller: MediaRecordController,
    private val listener: IVideoExportListener,
) : Runnable {
    override fun run() {
        handle.startInternal(config, listener)
    }
}
