/*
 * The stream protocols a push target may use.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.data

enum class PublishProtocol { RTMP, SRT }
