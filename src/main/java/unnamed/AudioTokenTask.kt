/*
 * A callable with two jobs, chosen by the constructor that built it. opCode 0 prepares an audio
 * sink for a TrackScheduler, and opCode 1 arms a FileVideoSource's audio timing. Both jobs share
 * the same fields, and target and startTimeNs hold different types for each job. invoke therefore
 * casts them according to opCode.
 */
package unnamed

import com.yy.yycampro.video.source.file.FileVideoSource

class AudioTokenTask : () -> Any? {
    private val opCode: Int
    private val target: Any
    private val followId: VideoInputToken
    private val mask: Long
    private val scrollY: Long
    /**
     * Holds the CacheKey for opCode 0 and the ResultListener for opCode 1.
     */
    private val startTimeNs: Any

    constructor(
        scheduler: TrackScheduler,
        key: CacheKey,
        followId: VideoInputToken,
        mask: Long,
        scrollY: Long
    ) {
        opCode = 0
        target = scheduler
        startTimeNs = key
        this.followId = followId
        this.mask = mask
        this.scrollY = scrollY
    }

    override fun invoke(): Any? {
        when (opCode) {
            0 -> {
                val scheduler = this.target as TrackScheduler
                val key = this.startTimeNs as CacheKey
                // Any track already registered for this key is removed from sinkMap, so it is
                // taken over by this preparation.
                var track: TrackScheduler.PreparedTrack? =
                    scheduler.sinkMap.remove(key) as TrackScheduler.PreparedTrack?
                if (track == null) {
                    val owner: Owner? = key as? Owner
                    // A key that is not an Owner, or an owner without track info, gets an info
                    // with null url, mime type and duration.
                    val info: VideoAudioTrackInfo = owner?.trackInfo()
                        ?: VideoAudioTrackInfo(
                            url = null,
                            mineType = null,
                            duration = null
                        )
                    track = TrackScheduler.PreparedTrack(info)
                }

                // The sink is prepared with the scheduler's current requestedEnabled flag. The
                // result is then mapped through a StateCallback that carries the key, track,
                // token, mask and scrollY.
                return scheduler.prepareSink(
                    key,
                    track,
                    (scheduler.stateFlow.value as TrackState).requestedEnabled
                )
                    .thenApply(
                        ApplyTransform(
                            23,
                            StateCallback(
                                scheduler,
                                key,
                                track,
                                this.followId,
                                this.mask,
                                this.scrollY
                            )
                        )
                    )
            }

            else -> {
                val source = this.target as FileVideoSource
                val listener = this.startTimeNs as ResultListener
                if (!source.released.get()) {
                    val request: VideoInputRequest? = source.request
                    // Continues only if the source is not released, its current request still
                    // carries this task's token, its clock is anchored and it has not failed.
                    // Otherwise control falls to the expired-token error.
                    if (
                        request?.token == this.followId &&
                        source.clockAnchored &&
                        !source.failed
                    ) {
                        val record: TimeRecord = source.timeRecord
                        val expireTime: Long = this.mask
                        // mask is used as the expire time and must be non-negative. For example,
                        // mask 0 is accepted, while mask -1 goes to the failed-requirement call.
                        if (expireTime >= 0L) {
                            record.expireTime = expireTime
                            record.duration = this.scrollY
                            // Both timing values and the sink are stored before scheduleTick is
                            // called.
                            source.sink = listener
                            source.scheduleTick()
                            return Unit
                        }

                        MultiListener.throwIllegalArgument("Failed requirement.")
                        return null
                    }
                }

                MultiListener.throwIllegalState("File audio token expired")
                return null
            }
        }
    }

    constructor(
        source: FileVideoSource,
        followId: VideoInputToken,
        mask: Long,
        scrollY: Long,
        listener: ResultListener
    ) {
        opCode = 1
        target = source
        this.followId = followId
        this.mask = mask
        this.scrollY = scrollY
        startTimeNs = listener
    }
}
