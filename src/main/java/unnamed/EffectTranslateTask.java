/*
 * Moves a text sticker effect to a new position when run, using one of three renderers chosen by
 * kind. The first constructor always selects kind 0 for a StickerTextRenderer; the second takes
 * the kind from the caller, and the renderer must be of the matching class or run throws
 * ClassCastException. Kind 0 sets translation parameters on a custom Lua filter, while the other
 * kinds write x and y into a matrix and push it through effectController.
 */
package unnamed;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2;

public final class EffectTranslateTask implements Runnable {
    public final int kind;
    public final RenderEffectImpl renderer;
    public final float x;
    public final float y;
    public final EffectInfo effectInfo;

    public EffectTranslateTask(StickerTextRenderer stickerTextRenderer, EffectInfo effectInfo, float x, float y) {
        this.kind = 0;
        this.renderer = stickerTextRenderer;
        this.effectInfo = effectInfo;
        this.x = x;
        this.y = y;
    }

    public EffectTranslateTask(RenderEffectImpl renderEffectImpl, float f, float f2, EffectInfo effectInfo, int i) {
        this.kind = i;
        this.renderer = renderEffectImpl;
        this.x = f;
        this.y = f2;
        this.effectInfo = effectInfo;
    }

    @Override
    public final void run() {
        int i = this.kind;
        EffectInfo effectInfo = this.effectInfo;
        float y = this.y;
        float x = this.x;
        RenderEffectImpl renderEffectImpl = this.renderer;
        switch (i) {
            case 0:
                StickerTextRenderer stickerTextRenderer = (StickerTextRenderer) renderEffectImpl;
                Integer findCustomLuaFilterId = StickerTextRenderer.findCustomLuaFilterId(effectInfo);
                // Only when a custom Lua filter exists for the effect are TranslateX and
                // TranslateY set, each in its own call. The task then returns before reaching the
                // log line below.
                if (findCustomLuaFilterId != null) {
                    int intValue = findCustomLuaFilterId.intValue();
                    stickerTextRenderer.setFilterParam(intValue, "TranslateX", x, null);
                    stickerTextRenderer.setFilterParam(intValue, "TranslateY", y, null);
                    return;
                }
                ((RenderLog.Logger) null).e(stickerTextRenderer.getLogTag(), "updateTextStickerPosition: ignore, not found custom filter");
                return;
            case 1:
                MultiTextStickerRenderImplV2 multiRenderer = (MultiTextStickerRenderImplV2) renderEffectImpl;
                // Elements 12 and 13 of the camera matrix receive x and y, and the whole matrix is
                // passed on. Because getCameraMatrix is called for each write, the writes reach
                // updateEffectMatrix only if it returns the same array every time.
                multiRenderer.getCameraMatrix()[12] = x;
                multiRenderer.getCameraMatrix()[13] = y;
                multiRenderer.effectController.updateEffectMatrix(effectInfo, multiRenderer.getCameraMatrix());
                return;
            default:
                TextStickerRenderImpl textRenderer = (TextStickerRenderImpl) renderEffectImpl;
                // Same update, applied in place to the renderer's own transformMatrix field before
                // it is passed on.
                textRenderer.transformMatrix[12] = x;
                textRenderer.transformMatrix[13] = y;
                textRenderer.effectController.updateEffectMatrix(effectInfo, textRenderer.transformMatrix);
                return;
        }
    }
}
