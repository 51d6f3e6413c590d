/*
 * Runnable that sends a pair of float values, truncated, to a sticker size callback (kind 0, the
 * only kind built). The target must be that callback, or the cast fails.
 */
package unnamed;

import tv.athena.live.videoeffect.api.render.IDynamicStickerRender;

public final class StickerPositionTask implements Runnable {
    public final Object target;
    public final float x;
    public final float y;
    public final int kind;

    public StickerPositionTask(Object obj, float f, float f2, int i) {
        this.kind = i;
        this.target = obj;
        this.x = f;
        this.y = f2;
    }

    @Override
    public final void run() {
        float f = this.y;
        float f2 = this.x;
        Object obj = this.target;
        // Only kind 0 is built (by the dynamic sticker render): the size callback.
        IDynamicStickerRender.IStickerSizeCallback iStickerSizeCallback = (IDynamicStickerRender.IStickerSizeCallback) obj;
        iStickerSizeCallback.getClass();
        // The floats are truncated toward zero for the size callback, so 12.9 becomes 12 and -0.5
        // becomes 0.
        iStickerSizeCallback.onStickerSize((int) f2, (int) f);
    }
}
