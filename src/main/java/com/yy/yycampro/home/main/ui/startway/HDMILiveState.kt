package com.yy.yycampro.home.main.ui.startway

/**
 * HDMI 直播状态
 */
enum class HDMILiveState {
    /** 初始状态 */
    Init,

    /** 未连接 */
    Disconnect,

    /** 正在连接 */
    Connecting,

    /** 连接错误 */
    ConnectError,

    /** 已连接 */
    Connected
}
