/*
 * Passes true to setExportButtonsEnabled, then shows the message in the status text.
 */
package com.yy.yycampro.home.main.ui.debug

suspend fun showExportError(fragment: DebugViewFragment, message: String) {
    fragment.setExportButtonsEnabled(true)
    // Skipped when binding is null.
    fragment.binding?.tvExportStatus?.text = "状态: 录制失败 ($message)"
}
