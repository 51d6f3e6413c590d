/*
 * Resumes by calling the fragment's settleRejectedCloud with both arguments null.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

internal class SettleRejectedCloudResume(private val fragment: NewRtmpLiveFragment) {
    suspend fun resume() {
        fragment.settleRejectedCloud(null, null)
    }
}
