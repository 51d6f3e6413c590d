/*
 * Where the encoded-frame observation of the RTMP manager stands, and which of its stages are
 * installed on the engine. A stop that could not take every stage off leaves CLEANUP, and no new
 * observation starts until the leftover stages are gone.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

class EncodedObservationState {
    enum class Phase { IDLE, STARTING, ACTIVE, CLEANUP }

    var phase = Phase.IDLE
    val stages: MutableSet<EncodedObservationStage> = LinkedHashSet()

    fun isCleanupPending(): Boolean = phase == Phase.CLEANUP && stages.isNotEmpty()
}

/** The parts of an encoded observation installed on the engine, undone one by one. */
enum class EncodedObservationStage { STATISTICS, VIDEO, AUDIO }
