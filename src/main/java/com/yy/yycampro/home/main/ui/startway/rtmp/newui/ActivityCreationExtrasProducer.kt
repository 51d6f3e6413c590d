/*
 * Yields creation extras for an activity-scoped view model: the supplied producer's result when it
 * gives one, otherwise the host activity's default extras.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val invoke = extrasProducer?.invoke()
        return invoke ?: this.fragment.requireActivity().defaultViewModelCreationExtras
    }
}
