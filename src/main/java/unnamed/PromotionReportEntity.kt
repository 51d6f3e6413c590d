/*
 * Data class tying a server effect to a start time and a type string, with its own toString.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect

data class PromotionReportEntity(val serverEffect: ServerEffect, val startTime: Long, val type: String) {
    override fun toString(): String {
        return "PromotionReportEntity(serverEffect=" + serverEffect + ", startTime=" + startTime + ", type=" + type + ")"
    }
}
