/*
 * Executor step of a recording handle: kind 0 stops the recording and gives the root back.
 */
package com.yy.yycampro.home.main.ui.bottom

class RecordHandleTask(
    private val handle: MediaRecordController.ExportSession,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 0) handle.stopInternal()
    }
}
