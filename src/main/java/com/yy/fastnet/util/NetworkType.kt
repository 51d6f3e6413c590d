/*
 * Maps an integer connection code to one of three singleton network kinds, and the sealed base
 * makes each kind supply its own fixed string.
 */
package com.yy.fastnet.util

sealed class NetworkType {
    abstract override fun toString(): String
}

object WifiType : NetworkType() {
    override fun toString(): String {
        return "wifi"
    }
}

object MobileType : NetworkType() {
    override fun toString(): String {
        return "mobile"
    }
}

object UnKnowType : NetworkType() {

    override fun toString(): String {
        return "UnKnow"
    }
}

/**
 * 0 为移动网络，1 为 WiFi，其余为未知
 */
fun getNetworkType(type: Int): NetworkType {
    return when (type) {
        1 -> {
            WifiType
        }
        0 -> {
            MobileType
        }
        else -> {
            UnKnowType
        }
    }
}
