/*
 * Row kinds of the RTMP target list; value is the adapter's view type.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.data

enum class RtmpItemType(val value: Int) { Normal(0), SCAN(1), Add(2) }
