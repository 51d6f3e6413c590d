package unnamed

import com.yy.sec.yyprivacysdk.lib.CacheEntry

/** Cached device ids of the privacy SDK, per SIM slot. */
object DeviceIdCache {
    @JvmField val cache = HashMap<Int, CacheEntry<String>>()
}

/** Cached IMEIs of the privacy SDK, per SIM slot. */
object ImeiCache {
    @JvmField val cache = HashMap<Int, CacheEntry<String>>()
}
