/*
 * Kotlin Function0 that forwards to one ThunderImpl static accessor chosen by index. Index 0
 * returns the screen override owner, 1 to 3 box the mirror, camera controller engine and video
 * frame bridge checks, 4 returns the file playback mix audio sink, and any other index creates
 * screen override requests.
 */
package unnamed;

import com.yy.yycampro.home.impl.thunder.ThunderImpl;

import kotlin.jvm.functions.Function0;

public final class ThunderLazyCall implements Function0 {
    public final int index;
    public final ThunderImpl impl;

    public ThunderLazyCall(ThunderImpl impl, int index) {
        this.index = index;
        this.impl = impl;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return ThunderImpl.getScreenOverrideOwner(this.impl);
            case 1:
                return Boolean.valueOf(ThunderImpl.isFrontCameraMirrorEnabled(this.impl));
            case 2:
                return Boolean.valueOf(ThunderImpl.hasCameraControllerEngine(this.impl));
            case 3:
                return Boolean.valueOf(ThunderImpl.isVideoFrameBridgeReady(this.impl));
            case 4:
                ThunderImpl thunderImpl2 = this.impl;
                return ThunderImpl.getFilePlaybackMixAudioSink(thunderImpl2);
            default:
                return ThunderImpl.createScreenOverrideRequests(this.impl);
        }
    }
}
