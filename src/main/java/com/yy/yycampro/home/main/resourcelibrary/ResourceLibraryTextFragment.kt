/*
 * Text-item page: it fixes the type to TextType and adds an item by opening TextEditFragment as a
 * dialog on the host HomeActivity's fragment manager. Because the shared base watches only image
 * and video flows, this page collects textItemsChangedFlow itself to refresh the grid and the
 * empty state.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.BaseDialogFragment
import unnamed.ResourceListHolder

class ResourceLibraryTextFragment : ResourceLibrarySharedFragment() {
    override fun getResourceType(): ResourceType {
        return ResourceType.TextType
    }

    override fun addItem() {
        KLog.i(TAG, "add text Item")
        // If the host isn't a HomeActivity, the event is logged, no dialog appears and only the
        // visibility recheck runs.
        val activity = activity as? HomeActivity
        if (activity == null) {
            KLog.e(TAG,"activity is not HomeActivity; return")
        } else {
            //弹出dialog fragment
            val textEditFragment: BaseDialogFragment = TextEditFragment()
            textEditFragment.show(activity.supportFragmentManager,"TextEditFragment")
        }
        // This runs right after the dialog is requested, so text added later shows up through the
        // collector below.
        updateRecycleViewVisible()
    }

    companion object {
        private const val TAG = "ResourceLibraryTextFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeTextItemsChanged()
    }

    private fun observeTextItemsChanged() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emission refreshes, whatever its value.
            getService()?.textItemsChangedFlow?.collect {
                adapter?.setItems(ResourceListHolder.itemsFor(getResourceType()))
                updateRecycleViewVisible()
            }
        }
    }


}
