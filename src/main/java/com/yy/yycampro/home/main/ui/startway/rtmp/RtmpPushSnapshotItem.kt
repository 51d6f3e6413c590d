/*
 * One push row for display, with a local drawable, a remote icon string, its state and a remote
 * flag.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import androidx.annotation.DrawableRes
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState

data class RtmpPushSnapshotItem(
    val id: String,
    val streamName: String,
    @DrawableRes val icon: Int,
    val remoteIcon: String,
    val pushState: RtmpPushState,
    val isRemote: Boolean
)
