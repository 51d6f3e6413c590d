/*
 * Forwards each canvas state to updateVideoDebugSection, cancelling an unfinished update when a
 * newer state arrives.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.collectLatest

suspend fun collectVideoDebugState(fragment: DebugViewFragment) {
    DebugVideoCanvasManager.canvasState.collectLatest { state ->
        updateVideoDebugSection(fragment, state)
    }
}
