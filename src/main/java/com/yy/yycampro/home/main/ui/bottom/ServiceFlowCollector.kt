/*
 * Follows the voice changer badge: the bottom panel's red dot shows while the badge or the
 * customer service red dot is due.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.view.View
import com.yy.yycampro.baselib.api.person.IPersonService
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AxisCenter

class ServiceFlowCollector(private val fragment: BottomPanelAreaFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val customerDot = AxisCenter.serviceLookup.getService(IPersonService::class.java)?.getHasCustomerServiceRedDot()?.value == true
        fragment.panelViewHolder?.redDotIcon?.visibility = if (value || customerDot) View.VISIBLE else View.GONE
    }
}
