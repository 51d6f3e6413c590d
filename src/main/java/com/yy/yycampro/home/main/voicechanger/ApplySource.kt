/*
 * Why a voice effect is applied; persist tells whether a successful apply is saved, requireVip
 * whether a VIP effect must pass the VIP check first (only a user's confirm does).
 */
package com.yy.yycampro.home.main.voicechanger

enum class ApplySource(val persist: Boolean, val requireVip: Boolean = false) { CONFIRM(true, true), PURCHASE(true), REVERT(false), RESTORE(false) }
