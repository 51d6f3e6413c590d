/*
 * Adapts a VideoOverlayManager into a Kotlin function that maps a MediaTrack to a description,
 * with kind choosing the call. Kind 3 calls the static describeSource. Every other kind calls
 * describeState on the owner, including values outside 0 to 5.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ItemMapperFunction implements Function1 {
    public final int kind;
    public final VideoOverlayManager owner;

    public ItemMapperFunction(VideoOverlayManager videoOverlayManager, int i) {
        this.kind = i;
        this.owner = videoOverlayManager;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        VideoOverlayManager videoOverlayManager = this.owner;
        // The cast happens before the switch, so a non-MediaTrack argument fails with
        // ClassCastException whatever the kind.
        MediaTrack mediaTrack = (MediaTrack) obj;
        switch (i) {
            case 0:
                // getClass() only forces a NullPointerException for a null track before the owner
                // is asked.
                mediaTrack.getClass();
                return videoOverlayManager.describeState(mediaTrack);
            case 1:
                mediaTrack.getClass();
                return videoOverlayManager.describeState(mediaTrack);
            case 2:
                mediaTrack.getClass();
                return videoOverlayManager.describeState(mediaTrack);
            case 3:
                mediaTrack.getClass();
                videoOverlayManager.getClass();
                return VideoOverlayManager.describeSource(mediaTrack);
            case 4:
                mediaTrack.getClass();
                return videoOverlayManager.describeState(mediaTrack);
            default:
                mediaTrack.getClass();
                return videoOverlayManager.describeState(mediaTrack);
        }
    }
}
