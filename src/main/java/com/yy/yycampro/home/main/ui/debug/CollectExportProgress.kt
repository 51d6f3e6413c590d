/*
 * Suspends for as long as the caller's coroutine runs, passing each export progress value to
 * updateExportProgress; collectLatest cancels an unfinished update when a newer value arrives.
 */
package com.yy.yycampro.home.main.ui.debug

import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import kotlinx.coroutines.flow.collectLatest

suspend fun collectExportProgress(fragment: DebugViewFragment, facade: TextureFrameFacade) {
    facade.videoExporter().progressFlow.collectLatest {
        updateExportProgress(fragment, it)
    }
}
