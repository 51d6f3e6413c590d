/*
 * Widget-item page: it fixes the type to WidgetType, asks for the widgets that can be added, opens
 * ResourceAddWidgetFragment to add a widget and collects widgetItemsChangedFlow itself, since the
 * shared base watches only image and video changes.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import kotlinx.coroutines.launch
import unnamed.ResourceAddWidgetFragment
import unnamed.ResourceListHolder
import unnamed.ServiceAccessor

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
        // The server's widgets that can be added, which the add sheet lists after its web row.
        ServiceAccessor.getRemoteWidgetService()?.queryAvailableWidget()
    }

    private fun observeWidgetItemsChanged() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Any emission hands the service's widget list to the adapter (which keeps its own
            // copy), so an added widget shows, and rechecks the empty state.
            getService()?.widgetItemStateFlow?.collect {
                adapter?.setItems(ResourceListHolder.itemsFor(getResourceType()))
                updateRecycleViewVisible()
            }
        }
    }


}
