/*
 * Handles a tap on one voice-changer effect in the list: logs the effect id, reports an
 * "effectSelected" event carrying the effect's report code, then asks the manager to select that
 * effect.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import unnamed.LogUtil
import com.yy.yycampro.home.main.voicechanger.VoiceChangerReporter

/**
 * 列表中点击某一变声效果：上报后交给 Manager 选择该效果。
 */
suspend internal fun VoiceChangerDialog.onEffectClick(effect: VoiceChangerEffect, manager: VoiceChangerManager) {
    LogUtil.info("onEffectClick: effect=", effect.id, VoiceChangerDialog.TAG)

    VoiceChangerReporter.report(
        "",
        "effectSelected",
        mapOf(
            "spec_parm_config" to VoiceChangerReporter.toReportCode(effect),
        ),
    )

    manager.selectEffect(effect)
}
