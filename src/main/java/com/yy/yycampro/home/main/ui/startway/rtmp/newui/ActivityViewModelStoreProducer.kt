/*
 * Returns the host activity's ViewModelStore, so fragments using it share view models scoped to
 * that activity.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProducer(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = this.fragment.requireActivity().viewModelStore
}
