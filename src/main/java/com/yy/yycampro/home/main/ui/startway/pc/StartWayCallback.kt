/*
 * As a fun interface, a lambda taking the frame's bytes and length can implement it.
 */
package com.yy.yycampro.home.main.ui.startway.pc

/** 通过检查的编码帧交给它发送 */
fun interface StartWayCallback {
    operator fun invoke(data: ByteArray, len: Int)
}
