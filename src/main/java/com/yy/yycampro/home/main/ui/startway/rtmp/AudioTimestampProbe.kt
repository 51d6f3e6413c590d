/*
 * Records timing samples around audio publish calls, at most two per slot, with each slot chosen
 * by a token's sequence. measure stores a sample before running the callback and afterwards
 * updates it with the return time and either the callback's result or the exception class name.
 * The slot list and the state changes are guarded by one lock. stopObserver moves state to
 * OBSERVER_STOPPED only for the current observer while sampling or armed.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import tv.athena.klog.api.KLog
import unnamed.AudioObserverIdentity
import unnamed.AudioPacketSample
import unnamed.AudioPublishIdentity
import unnamed.PcmSample

class AudioTimestampProbe {
    /** The observer that claimed this probe; only its frames are sampled. */
    var session: AudioObserverIdentity? = null
    var lastTimestamp: Long = 0
    var publishIdentity: AudioPublishIdentity? = null
    val logger: (String, String) -> Unit = { tag, message -> KLog.i(tag, message) }
    val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * Guards slots and the state transition in stopObserver.
     */
    val lock = Any()
    /**
     * Volatile so readers outside the lock see the latest value.
     */
    @Volatile var state = "DISABLED"
    val slots = ArrayList<AudioPacketSample>()

    /**
     * Returns null when the sequence is out of range, so callers skip that token.
     */
    fun getSlot(token: Token): AudioPacketSample? = slots.getOrNull(index = token.sequence)

    /**
     * Replaces the slot with a copy whose entry i is swapped; an i outside the list, such as -1,
     * leaves it unchanged.
     */
    fun updateSample(token: Token, i: Int, sample: PcmSample) {
        synchronized(lock = lock) {
            getSlot(token = token)?.let { n ->
                if (i in 0 until n.submissions.size) {
                    slots[token.sequence] = n.copy(submissions = n.submissions.toMutableList().also { it[i] = sample })
                }
            }
        }
    }
    fun stopObserver(m: AudioObserverIdentity) {
        synchronized(lock = lock) {
            if (session == m && (state == "SAMPLING" || state == "ARMED")) state = "OBSERVER_STOPPED"
        }
    }

    class Placeholder

    class PcmToken {
        override fun equals(other: Any?): Boolean = this === other || other is PcmToken

        override fun hashCode(): Int {
            // boundary is always null
            return 0L.hashCode()
        }

        override fun toString(): String = "PcmToken(probeId=0, boundary=null, sequence=0)"
    }

    /**
     * Two tokens are equal when their sequence matches.
     */
    class Token(val sequence: Int) {
        override fun equals(other: Any?): Boolean =
            this === other || (other is Token && sequence == other.sequence)

        override fun hashCode(): Int = 0L.hashCode() * 31 + sequence.hashCode()

        override fun toString(): String = "Token(probeId=0, sequence=$sequence)"
    }

    /**
     * A null token only runs the callback. Example: a slot holding one sample gets the new one at
     * index 1, the callback returns 40, and index 1 is rewritten with returnTime and captureDelta
     * 40. A full slot gives index -1, so the callback runs but nothing is recorded. A thrown
     * exception is recorded by class name and then rethrown.
     */
    fun measure(token: Token?, publishId: String, lifecycleVersion: Int, payloadSize: Int, payloadSerial: Int, function: () -> Int) {
        if (token == null) {
            function()
            return
        }
        val sample = PcmSample(AudioPublishIdentity(publishId, lifecycleVersion), payloadSize, payloadSerial, clock(), null, null, null)
        // The slot's old size is the index where the new sample lands.
        val size = synchronized(lock = lock) {
            getSlot(token = token)?.takeIf { it.submissions.size < 2 }?.let {
                slots[token.sequence] = it.copy(submissions = it.submissions + sample)
                it.submissions.size
            } ?: -1
        }
        // The callback runs outside the lock, so a slow call does not block other threads.
        runCatching(block = function).onSuccess {
            updateSample(token = token, i = size, sample = sample.copy(returnTime = clock(), captureDelta = it))
        }.onFailure {
            updateSample(token = token, i = size, sample = sample.copy(returnTime = clock(), payloadStatus = it::class.java.name))
        }.getOrThrow()
    }

}
