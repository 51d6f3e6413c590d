package com.yy.yycampro.home.main.ui.debug

/**
 * Calls the fragment's updateVideoControls once for each canvas state emitted.
 */
suspend fun updateVideoDebugSection(fragment: DebugViewFragment, state: DebugVideoCanvasState) {
    fragment.updateVideoControls()
}
