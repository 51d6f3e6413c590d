package unnamed

/** One publish an audio packet went to: its protocol ("RTMP", "SRT") and publish id. */
data class AudioPublishIdentity(val protocol: String, val publishId: Int)
