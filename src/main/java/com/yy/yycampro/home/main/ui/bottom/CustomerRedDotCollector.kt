/*
 * Shows the bottom panel's red dot while the customer service has unread news or the voice changer
 * badge is still due; hides it when neither is.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerEntryState

class CustomerRedDotCollector(private val fragment: BottomPanelAreaFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val show = value || VoiceChangerEntryState.visibility.value
        fragment.panelViewHolder?.redDotIcon?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
