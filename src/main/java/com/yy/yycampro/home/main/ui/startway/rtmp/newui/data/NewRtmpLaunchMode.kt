/*
 * How a new-RTMP live starts: pushed from this device, or through the cloud.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui.data

enum class NewRtmpLaunchMode { DIRECT, CLOUD }
