package com.yy.yycampro.home.main.ui.startway

/**
 * Each value maps to one ConnReporter state; Init clears any open session.
 */
enum class PCLiveState {
    Init,               // 初始状态
    Disconnect,         // 已断开
    Connecting,         //正在连接pc
    ConnectError,       //连接出错
    Connected           // 已联通
}
