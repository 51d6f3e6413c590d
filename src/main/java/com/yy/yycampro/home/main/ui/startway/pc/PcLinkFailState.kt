/*
 * Four singleton objects implement this sealed interface, so a when over PcLinkFailState can cover
 * every case.
 */
package com.yy.yycampro.home.main.ui.startway.pc

/**
 * 扫码连接PC失败的原因：取二维码、取IP端口、TCP连接建链或参数出错；出现时 wifi 页显示重试
 */
sealed interface PcLinkFailState

object GetQrCodeFail : PcLinkFailState

object GetIpPortFail : PcLinkFailState

object TcpConnectAndLinkFail : PcLinkFailState

object ParamError : PcLinkFailState
