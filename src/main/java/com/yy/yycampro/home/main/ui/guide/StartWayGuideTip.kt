/*
 * The start-way tip bubble to show next: live options first, then SRT, then none.
 */
package com.yy.yycampro.home.main.ui.guide

enum class StartWayGuideTip { LIVE_OPTIONS, SRT, NONE }
