/*
 * An MvvmComponent bound to a live room: it keeps the room it is attached to in liveRoom and
 * offers empty hooks for joining a channel, leaving a channel and a room id change, which
 * subclasses may override.
 */
package tv.athena.live.base.mvvm;

import androidx.annotation.Keep;

import java.util.List;

import tv.athena.live.base.arch.IComponentApi;

import tv.athena.live.api.IAthLiveRoom;
import unnamed.ComponentBase;
import unnamed.ComponentView;

@Deprecated
@Keep
public abstract class LiveRoomComponent<API extends IComponentApi, V extends ComponentView, VM extends ComponentBase> extends
        MvvmComponent<API, V, VM> {
    public IAthLiveRoom liveRoom;

    public List<Class<? extends IComponentApi>> getForceDependenciesComponentApi() {
        return null;
    }

    @Override
    public int getInitPriority() {
        return 0;
    }

    /**
     * This method sets liveRoom and onDetachedFromRoom clears it, so code that runs after
     * detaching must check it for null before use.
     */
    public void onAttachedToRoom(IAthLiveRoom athLiveRoom) {
        this.liveRoom = athLiveRoom;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetachedFromRoom() {
        this.liveRoom = null;
    }

    public void onJoinChannel(String s) {
    }

    public void onLeaveChannel(String s) {
    }

    public void onLiveRoomIdChanged(String s) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
