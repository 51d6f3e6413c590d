/*
 * Widget-item page: it fixes the type to WidgetType, opens ResourceAddWidgetFragment to add a
 * widget and collects widgetItemsChangedFlow itself, since the shared base watches only image and
 * video changes.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import kotlinx.coroutines.launch
import unnamed.ResourceAddWidgetFragment

class ResourceLibraryWidgetFragment : ResourceLibrarySharedFragment() {
    override fun getResourceType(): ResourceType {
        return ResourceType.WidgetType
    }

    override fun addItem() {
        val widgetFragment = ResourceAddWidgetFragment()
        // The dialog is shown on this fragment's parentFragmentManager, not on the activity's
        // manager.
        widgetFragment.show(parentFragmentManager,"AddWidgetFragment")
        updateRecycleViewVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeWidgetItemsChanged()
    }

    private fun observeWidgetItemsChanged() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Any emission redraws the rows and rechecks the empty state.
            getService()?.widgetItemStateFlow?.collect {
                adapter?.notifyDataSetChanged()
                updateRecycleViewVisible()
            }
        }
    }


}
