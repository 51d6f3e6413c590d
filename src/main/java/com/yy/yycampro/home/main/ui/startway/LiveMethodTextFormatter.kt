/*
 * Picks a single-source or multi-source format string from the connected methods and fills its %@
 * placeholder.
 */
package com.yy.yycampro.home.main.ui.startway

import android.content.Context

/**
 * 将 AllLiveConnectedInfo 格式化为展示用文案。
 *
 * 单路：格式串中的 %@ 替换为该路名称（NDI/HDMI/PC/RTMP/SRT）。
 * 多路：格式串中的 %@ 替换为推流方式数量。
 */
object LiveMethodTextFormatter {

    fun formatText(context: Context, connectedInfo: AllLiveConnectedInfo): String {
        val methods = connectedInfo.methods
        // An empty list falls to the multi branch and shows "0"; [NDI, HDMI] shows "2".
        if (methods.size == 1) {
            val format = context.getString(R.string.livestartfm_connected_single)
            val method = methods.singleOrNull()
            // The else branch is needed because singleOrNull has a nullable type, even though size
            // is 1 here.
            val name = when (method) {
                LiveMethod.PC -> context.getString(R.string.livestartfm_protocol_pc)
                LiveMethod.NDI -> context.getString(R.string.livestartfm_protocol_ndi)
                LiveMethod.HDMI -> context.getString(R.string.livestartfm_protocol_hdmi)
                LiveMethod.RTMP -> context.getString(R.string.livestartfm_protocol_rtmp)
                // SRT is a fixed literal, not a string resource.
                LiveMethod.SRT -> "SRT"
                else -> ""
            }
            // replace swaps every literal %@; it doesn't use String.format.
            return format.replace("%@", name)
        }
        val format = context.getString(R.string.Live_multi)
        return format.replace("%@", methods.size.toString())
    }
}
