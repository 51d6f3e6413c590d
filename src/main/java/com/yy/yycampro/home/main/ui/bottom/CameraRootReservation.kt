/*
 * A granted camera-root replacement. Until it is released the root stays REPLACING, so no export
 * or audio borrow is admitted; release puts back the state held before and drops the token.
 */
package com.yy.yycampro.home.main.ui.bottom

import unnamed.CameraRootHandle

class CameraRootReservation(
    private val owner: MediaRecordRootOwner<*>,
    private val token: Any,
    private val previous: MediaRecordRootOwner.RootState,
) : CameraRootHandle {

    fun release() {
        synchronized(owner.lock) {
            if (owner.replacementToken !== token) return
            owner.replacementToken = null
            owner.rootState = previous
        }
    }
}
