/*
 * Feeds the selected control's source state into a SourceStateCollector bound to this panel.
 */
package com.yy.yycampro.home.main.ui.debug

import unnamed.VideoSourceControl

internal suspend fun DebugVideoSourcePanel.subscribeSourceState(selected: VideoSourceControl) {
    selected.sourceState.collect(SourceStateCollector(this))
}
