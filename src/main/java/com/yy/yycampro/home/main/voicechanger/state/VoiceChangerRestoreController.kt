/*
 * Keeps the applied voice effect in step with the signed-in user. Each uid emission is normalised,
 * any pending restore is cancelled, and the user's saved effect is read and passed to the applier.
 * Effects marked VIP are applied only once the VIP flow reports a non-null value, and only if that
 * value is true. Every restore carries the uid and generation it was requested under, so
 * requestRestore drops any restore that a later uid change has overtaken.
 */
package com.yy.yycampro.home.main.voicechanger.state

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

internal class VoiceChangerRestoreController(
    private val scope: CoroutineScope,
    private val uidFlow: StateFlow<Long>?,
    private val vipStateFlow: StateFlow<Boolean?>?,
    private val effectReader: (uid: Long) -> VoiceChangerEffect,
    private val effectApplier: suspend (VoiceChangerEffect) -> Boolean,
) {
    private var currentUid: Long? = null
    private var observing = false
    /**
     * Bumped by every uid change. A restore whose captured generation differs from this one is
     * stale and is dropped.
     */
    private var generation = 0L
    private var uidObserverJob: Job? = null
    private var restoreJob: Job? = null
    private var released = false

    private suspend fun handleUidChanged(uidValue: Long) {
        if (released) {
            return
        }
        // Negative and zero uids both count as logged out, so -5 and 0 are the same state, and a 0
        // that follows -5 is ignored as a duplicate.
        val uid = if (uidValue > 0L) uidValue else 0L
        val previousUid = currentUid
        if (previousUid == uid) {
            return
        }
        currentUid = uid
        cancelPendingRestore()

        if (uid == 0L) {
            // Only a real logout clears the effect. The very first emission of 0, while currentUid
            // was still null, applies nothing.
            if (previousUid != null && previousUid > 0L) {
                KLog.i(TAG, "logout received, restore original effect")
                requestRestore(uid, generation, VoiceChangerEffect.NONE)
            }
            return
        }

        // Switching straight between users clears the old user's effect before the new user's
        // saved effect is applied.
        if (previousUid != null && previousUid > 0L && previousUid != uid) {
            KLog.i(TAG, "uid changed: $previousUid -> $uid, clear previous effect")
            requestRestore(uid, generation, VoiceChangerEffect.NONE)
        }

        val result = runCatching { effectReader(uid) }
        result.exceptionOrNull()?.let {
            KLog.w(TAG, "read saved effect failed, uid=$uid", it)
        }
        // A failing reader falls back to NONE rather than aborting the restore.
        val savedEffect = result.getOrNull() ?: VoiceChangerEffect.NONE
        if (!savedEffect.isVip) {
            requestRestore(uid, generation, savedEffect)
            return
        }

        val currentVipStateFlow = vipStateFlow
        if (currentVipStateFlow == null) {
            KLog.w(
                TAG,
                "vip state unavailable, skip vip effect restore: uid=$uid",
            )
            requestRestore(uid, generation, VoiceChangerEffect.NONE)
            return
        }

        // Returns at once, and the launched job applies the effect later, still bound to this uid
        // and generation.
        waitForVipResult(currentVipStateFlow, uid, generation, savedEffect)
    }

    // The job starts lazily so it is tracked as the pending restore before it runs.
    private fun waitForVipResult(
        vipStateFlow: StateFlow<Boolean?>,
        uid: Long,
        requestGeneration: Long,
        effect: VoiceChangerEffect,
    ) {
        val job = scope.launch(start = CoroutineStart.LAZY) {
            val isVip = vipStateFlow.filterNotNull().first()
            requestRestore(uid, requestGeneration, if (isVip) effect else VoiceChangerEffect.NONE)
        }
        restoreJob = job
        // Only clear the field if it still points at this job, since a newer restore may already
        // have replaced it.
        job.invokeOnCompletion {
            if (restoreJob === job) {
                restoreJob = null
            }
        }
        job.start()
    }

    fun cancelPendingRestore() {
        generation += 1L
        if (restoreJob?.isActive == true) {
            KLog.i(TAG, "cancelPendingRestore: drop waiting vip restore, uid=$currentUid")
        }
        restoreJob?.cancel()
        restoreJob = null
    }

    private suspend fun requestRestore(
        uid: Long,
        requestGeneration: Long,
        effect: VoiceChangerEffect,
    ) {
        // This also catches VIP jobs that resume after a newer uid arrived, because their captured
        // generation no longer matches.
        if (
            released ||
            currentUid == null ||
            uid != currentUid ||
            requestGeneration != generation
        ) {
            KLog.i(
                TAG,
                "restore dropped as stale: effect=${effect.id}, uid=$uid, currentUid=$currentUid, generation=$requestGeneration, currentGeneration=$generation",
            )
            return
        }
        val success = effectApplier(effect)
        KLog.i(TAG, "restore effect=${effect.id}, uid=$uid, success=$success")
    }

    fun observeUid() {
        if (observing || released) {
            return
        }
        observing = true
        // observing is set first, so with a null uidFlow later calls also return early and nothing
        // is ever observed.
        val currentUidFlow = uidFlow ?: return
        uidObserverJob = scope.launch {
            // collect handles one value at a time, so a uid arriving during a restore is handled
            // after it returns. Because StateFlow conflates, only the latest such uid is seen.
            currentUidFlow.collect { uid ->
                handleUidChanged(uid)
            }
        }
    }

    private companion object {
        private const val TAG = "VoiceChangerRestoreController"
    }
}
