/*
 * Holds the start-live flag and notifies listeners whenever updateStartLive sets it. isStartLiving
 * reads the flag, and each update sends every listener either onStartLive or onStopLive.
 */
package com.yy.yycampro.home.main.beauty.adapter

import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IStartLiveStateProvider

@ServiceRegister(serviceInterface = IStartLiveStateProvider::class)
class StartLiveStateProvider : IStartLiveStateProvider {

    /**
     * The copy-on-write list lets listeners add or remove themselves during a notification loop
     * without a concurrent-modification error.
     */
    private val listeners by lazy {
        CopyOnWriteArrayList<IStartLiveStateProvider.StartLiveStateListener>()
    }

    private var hasStartLive: Boolean = false

    override fun addStartLiveStateListener(listener: IStartLiveStateProvider.StartLiveStateListener) {
        // Skips listeners already in the list, so none is notified twice per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun isStartLiving(): Boolean {
        return hasStartLive
    }

    override fun removeStartLiveStateListener(listener: IStartLiveStateProvider.StartLiveStateListener) {
        listeners.remove(listener)
    }

    fun updateStartLive(start: Boolean) {
        KLog.i("InnovationAdapter", "StartLiveStateProvider updateStartLive: to=$start, from=$hasStartLive")
        hasStartLive = start
        // Listeners are notified on every call, even when the value is unchanged; for example, two
        // calls with true fire onStartLive twice.
        listeners.forEach {
            if (hasStartLive) {
                it.onStartLive()
            } else {
                it.onStopLive()
            }
        }
    }

}
