/*
 * What a platform picker entry does when tapped.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui.data

enum class NewRtmpPickerAction { AUTH, UNBIND, OBS_SCAN, FILL_FORM }
