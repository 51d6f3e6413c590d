/*
 * Receives the resource types that library pages ask to browse officially and opens the official
 * material dialog for that type, once at a time, on the library's child fragment manager.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.os.Bundle
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialFragment
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog

class OfficialNavCollector(private val fragment: ResourceLibraryFragment) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        val type = value as? ResourceType ?: return
        val fm = fragment.childFragmentManager
        if (fm.findFragmentByTag("OfficialMaterialFragment") != null) return
        KLog.i("ResourceLibraryFragment", "open official material: type=$type")
        OfficialMaterialFragment().apply {
            arguments = Bundle().apply { putInt("key_resource_type", type.value) }
        }.show(fm, "OfficialMaterialFragment")
    }
}
