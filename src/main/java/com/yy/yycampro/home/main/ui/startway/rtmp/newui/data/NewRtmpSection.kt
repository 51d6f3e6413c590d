/*
 * Sections of the new-RTMP target list.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui.data

enum class NewRtmpSection { ACCOUNTS, CUSTOM }
