/*
 * Returns the host activity's default view model factory; call only while the fragment is
 * attached, since requireActivity throws otherwise.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = this.fragment.requireActivity().defaultViewModelProviderFactory
}
