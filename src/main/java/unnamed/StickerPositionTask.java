/*
 * Runnable that sends a pair of float values to one of four targets chosen by kind: a sticker size
 * callback, or one of three text sticker renderers whose position it updates. The target object
 * must have the type its kind expects, or the cast fails.
 */
package unnamed;

import tv.athena.live.videoeffect.api.render.IDynamicStickerRender;
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRender;
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2;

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
        int i = this.kind;
        float f = this.y;
        float f2 = this.x;
        Object obj = this.target;
        switch (i) {
            case 0:
                IDynamicStickerRender.IStickerSizeCallback iStickerSizeCallback = (IDynamicStickerRender.IStickerSizeCallback) obj;
                iStickerSizeCallback.getClass();
                // The floats are truncated toward zero for the size callback, so 12.9 becomes 12
                // and -0.5 becomes 0.
                iStickerSizeCallback.onStickerSize((int) f2, (int) f);
                return;
            case 1:
                // The multi-text renderer (StickerTextRenderer) through the interface it implements.
                ((IMultiTextStickerRender) obj).updateTextStickerPosition(f2, f);
                return;
            case 2:
                ((MultiTextStickerRenderImplV2) obj).updateTextStickerPosition(f2, f);
                return;
            // Every kind other than 0, 1 and 2 reaches this branch.
            default:
                ((TextStickerRenderImpl) obj).updateTextStickerPosition(f2, f);
                return;
        }
    }
}
