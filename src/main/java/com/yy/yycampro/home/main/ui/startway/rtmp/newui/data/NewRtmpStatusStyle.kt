/*
 * Status badge style of a new-RTMP target tile.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui.data

enum class NewRtmpStatusStyle { NONE, CONNECTED, RECONNECTING, SUCCESS, FAILED }
