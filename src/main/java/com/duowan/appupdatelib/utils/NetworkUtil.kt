/*
 * Network kinds the update statistics report, with their report values.
 */
package com.duowan.appupdatelib.utils

object NetworkUtil {
    enum class NetWorkType(val value: Int) {
        UN_KNOWN(0), WIFI(1), NET_2_G(2), NET_3_G(3), NET_4_G(4), NET_5_G(5)
    }
}
