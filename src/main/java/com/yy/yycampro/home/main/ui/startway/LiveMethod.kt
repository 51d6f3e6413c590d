/*
 * Lists the stream sources whose names LiveMethodTextFormatter turns into display text.
 */
package com.yy.yycampro.home.main.ui.startway

/**
 * 推流方式
 */
enum class LiveMethod {
    PC, NDI, HDMI, RTMP, SRT
}
