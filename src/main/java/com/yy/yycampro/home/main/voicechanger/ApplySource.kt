/*
 * Why a voice effect is applied; persist tells whether a successful apply is saved.
 */
package com.yy.yycampro.home.main.voicechanger

enum class ApplySource(val persist: Boolean) { CONFIRM(true), PURCHASE(true), REVERT(false), RESTORE(false) }
