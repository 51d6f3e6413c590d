/*
 * Lists the available voice changer effects. Each one ties a string id to its display name and
 * icon resources, the numeric mode passed to the SDK, and whether it is marked VIP. findById turns
 * a stored id back into an effect. NONE is both the explicit no-effect choice and the fallback for
 * unknown input.
 */
package com.yy.yycampro.home.main.voicechanger

import androidx.annotation.DrawableRes
import com.yy.yycampro.home.R

/**
 * 变声效果
 * @param id                 The id of the effect.
 * @param displayNameRes     The display name of the effect.
 * @param iconRes            Icon of the effect.
 * @param sdkMode            SDK mode for the effect.
 * @param isVip              Whether the effect is only available for VIP users.
 */
enum class VoiceChangerEffect(
    @DrawableRes val id: String,
    val displayNameRes: Int,
    val iconRes: Int,
    val sdkMode: Int,
    val isVip: Boolean,
) {
    /**
     * sdkMode 0 means no effect; isNone checks for this entry.
     */
    NONE("none", R.string.app_camera_effect_none, R.drawable.app_camera_voice_changer_ic_none, 0, false),
    ETHEREAL("ethereal", R.string.app_camera_voice_changer_ethereal, R.drawable.app_camera_voice_changer_ic_voice_changer_ethereal, 1, false),
    THRILLER("thriller", R.string.app_camera_voice_changer_thriller, R.drawable.app_camera_voice_changer_ic_thriller, 2, false),
    /**
     * sdkMode values do not follow declaration order (COLD is 10 but declared fourth), so code
     * must send sdkMode rather than ordinal.
     */
    COLD("cold", R.string.app_camera_voice_changer_cold, R.drawable.app_camera_voice_changer_ic_voice_changer_cold, 10, false),
    /**
     * From here on, every effect has isVip set to true.
     */
    LUBAN("luban", R.string.app_camera_voice_changer_luban, R.drawable.app_camera_voice_changer_ic_luban, 3, true),
    LORIE("lorie", R.string.app_camera_luban_status_Lorie, R.drawable.app_camera_voice_changer_ic_lorie, 4, true),
    UNCLE("uncle", R.string.app_camera_voice_changer_uncle, R.drawable.app_camera_voice_changer_ic_voice_changer_uncle, 5, true),
    DIEFAT("diefat", R.string.app_camera_luban_status_DieFat, R.drawable.app_camera_voice_changer_ic_die_fat, 6, true),
    BADBOY("badboy", R.string.app_camera_luban_status_BadBoy, R.drawable.app_camera_voice_changer_ic_bad_boy, 7, true),
    WRACRAFT("wracraft", R.string.app_camera_voice_changer_wracraft, R.drawable.app_camera_voice_changer_ic_voice_changer_wracraft, 8, true),
    HEAVYMETAL("heavymetal", R.string.app_camera_luban_status_HeavyMetal, R.drawable.app_camera_voice_changer_ic_heavy_metal, 9, true),
    HEAVYMECHINERY("heavymechinery", R.string.app_camera_voice_changer_hevay_machinery, R.drawable.app_camera_voice_changer_ic_heavy_mechinery, 11, true),
    TRAPPEDBEAST("trappedbeast", R.string.app_camera_effect_portrait_TrappedBeast, R.drawable.app_camera_voice_changer_ic_trapped_beast, 12, true),
    POWERCURRENT("powercurrent", R.string.app_camera_luban_status_PowerCurrent, R.drawable.app_camera_voice_changer_ic_power_current, 13, true);

    fun isNone(): Boolean = this == NONE



    companion object {
        fun findById(id: String?): VoiceChangerEffect {
            // Null, empty and unmatched ids all return NONE, so callers never get null. The ids
            // shown are all distinct, so the first match is the only one.
            return entries.firstOrNull { it.id == id } ?: NONE
        }
    }
}
