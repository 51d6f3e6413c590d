/*
 * Base for deprecated MVVM live-room components that holds the current BaseLiveRoom while
 * attached. onAttachedToRoom stores it and onDetachedFromRoom clears it, so liveRoom is null
 * outside that window. The channel and room-id hooks do nothing unless a subclass overrides them.
 */
package tv.athena.live.base.mvvm

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.room.BaseLiveRoom

@Keep
@Deprecated("the arch is starting offline,use a new arch VMLive")
abstract class LiveRoomComponent<API : IComponentApi, V : IComponentView, VM : BaseComponentViewModel> :
    MvvmComponent<API, V, VM>() {
    /**
     * 房间
     */
    var liveRoom: BaseLiveRoom? = null

    /**
     * Returns null unless a subclass overrides it with a list of component API classes.
     */
    open fun getForceDependenciesComponentApi(): List<Class<out IComponentApi>>? = null

    /**
     * This function returns the priority in which this class should be instantiated.
     */
    override fun getInitPriority(): Int {
        return 0
    }

    override fun onCreate() {
        super.onCreate()
        mViewModel?.let {
            it::class.java
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel?.let {
            it::class.java
        }
    }

    open fun onLiveRoomIdChanged(liveRoomId: String) {}
    open fun onAttachedToRoom(liveRoom: BaseLiveRoom) {
        this.liveRoom = liveRoom
    }

    open fun onJoinChannel(channel: String) {}
    open fun onLeaveChannel(channel: String) {}

    open fun onDetachedFromRoom() {
        liveRoom = null
    }

    override fun toString(): String {
        // Uses the runtime subclass's simple name, not the name of this abstract base.
        return this::class.java.simpleName
    }
}
