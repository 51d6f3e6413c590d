/*
 * Runs a given suspend block as a new coroutine in NewRtmpCloudLauncher.scope and returns without
 * waiting for it.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import kotlinx.coroutines.launch

class OwnersLaunchFunction : (suspend () -> Unit) -> Unit {
    override fun invoke(ownersLaunchBody: suspend () -> Unit) {
        NewRtmpCloudLauncher.scope.launch {
            ownersLaunchBody()
        }
    }
}
