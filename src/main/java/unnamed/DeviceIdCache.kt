package unnamed

/** Cached device ids of the privacy SDK, per SIM slot. */
object DeviceIdCache {
    @JvmField val cache = HashMap<Int, CacheEntry>()
}

/** Cached IMEIs of the privacy SDK, per SIM slot. */
object ImeiCache {
    @JvmField val cache = HashMap<Int, CacheEntry>()
}
