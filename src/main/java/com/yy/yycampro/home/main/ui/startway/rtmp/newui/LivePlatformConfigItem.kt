/*
 * The picker adapter's row type: one platform entry of the RTMP platform picker.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

typealias LivePlatformConfigItem = unnamed.NewRtmpPickerItem
