/*
 * Always reports that no live start is in progress, and throws NullPointerException on any
 * listener add or remove, so callers must not register listeners with it.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IStartLiveStateProvider

class NullStartLiveStateProvider : IStartLiveStateProvider {
    override fun isStartLiving(): Boolean {
        return false
    }

    override fun addStartLiveStateListener(listener: IStartLiveStateProvider.StartLiveStateListener) {
        throw NullPointerException()
    }

    override fun removeStartLiveStateListener(listener: IStartLiveStateProvider.StartLiveStateListener) {
        throw NullPointerException()
    }
}
