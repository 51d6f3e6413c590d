package com.yy.yycampro.home.main.ui.startway.pc

/**
 * 找PC状态：Init 空闲，Finding 查找中，FindTimeoutOrEmpty 超时或没有找到PC
 */
enum class FindPcState {
    Init,
    Finding,
    FindTimeoutOrEmpty
}
