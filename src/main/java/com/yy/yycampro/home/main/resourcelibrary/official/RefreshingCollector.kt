/*
 * Shows the pull-to-refresh spinner while the view model refreshes the list.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.coroutines.flow.FlowCollector

class RefreshingCollector(private val fragment: OfficialMaterialFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.binding?.refreshLayout?.isRefreshing = value
    }
}
