/*
 * Stores the anchor view and dismissible flag passed at construction as private fields; nothing
 * else is done with them here.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import android.content.Context
import android.view.View

/**
 * 变声功能的气泡提示。
 */
internal class VoiceChangerTipPopup(
    context: Context,
    anchorView: View,
    dismissible: Boolean,
) {
    private val anchorView: View = anchorView
    private val dismissible: Boolean = dismissible

    private companion object
}
