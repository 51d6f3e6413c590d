/*
 * Resumes by calling the fragment's playEndingVideo with a null argument.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

internal class PlayEndingVideoResume(private val fragment: NewRtmpLiveFragment) {
    suspend fun resume() {
        fragment.playEndingVideo(null)
    }
}
