/*
 * Pairs an ALlLiveState with its AllLiveConnectedInfo in one immutable value visible only within this
 * file.
 */
package com.yy.yycampro.home.main.ui.startway

private data class AllLiveStateSnapshot(
    val state: ALlLiveState,
    val connectedInfo: AllLiveConnectedInfo
)
