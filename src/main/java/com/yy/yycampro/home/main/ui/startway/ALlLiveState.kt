package com.yy.yycampro.home.main.ui.startway

/**
 * ALlLive 状态，统一 HDMI/NDI/RTMP/SRT 多路直播连接状态。
 */
enum class ALlLiveState {
    /** 初始状态 */
    Init,

    /** 未连接 */
    Disconnect,

    /** 正在连接 */
    Connecting,

    /** 连接异常 */
    ConnectError,

    /** 已连接 */
    Connected
}
