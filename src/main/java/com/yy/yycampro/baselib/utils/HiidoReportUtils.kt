/*
 * Reports a statistics event: each property value goes in as a string under its key, the event id
 * is the given euid and the label is the one the app's other statistics events use ("n2212").
 */
package com.yy.yycampro.baselib.utils

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

object HiidoReportUtils {

    @JvmStatic
    fun reportEvent(euid: String, props: Map<String, Any?>) {
        val prop = Property()
        for ((key, value) in props) prop.putString(key, value?.toString().orEmpty())
        HiidoSDK.instance().reportTimesEvent(0L, euid, "n2212", prop)
    }
}
