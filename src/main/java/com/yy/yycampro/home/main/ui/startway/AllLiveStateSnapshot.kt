/*
 * Pairs an ALlLiveState with its ConnectedInfo in one immutable value visible only within this
 * file.
 */
package com.yy.yycampro.home.main.ui.startway

import unnamed.ConnectedInfo

private data class AllLiveStateSnapshot(
    val state: ALlLiveState,
    val connectedInfo: ConnectedInfo
)
