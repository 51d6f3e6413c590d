package com.yy.yycampro.home.main.ui.startway.pc

/** 帧转发前的检查：返回 false 时丢弃该帧 */
fun interface StartWayPresenter {
    operator fun invoke(): Boolean
}
