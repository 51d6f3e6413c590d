/*
 * Moves a StickerTextRenderer's text sticker to a new position when run: it sets TranslateX and
 * TranslateY on the effect's custom Lua filter, or logs when the effect has none.
 */
package unnamed;

import tv.athena.live.videoeffect.api.EffectInfo;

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
                Integer findCustomLuaFilterId = StickerTextRenderer.Companion.findCustomLuaFilterId(effectInfo);
                // Only when a custom Lua filter exists for the effect are TranslateX and
                // TranslateY set, each in its own call. The task then returns before reaching the
                // log line below.
                if (findCustomLuaFilterId != null) {
                    int intValue = findCustomLuaFilterId.intValue();
                    stickerTextRenderer.setFilterParam(intValue, "TranslateX", x, null);
                    stickerTextRenderer.setFilterParam(intValue, "TranslateY", y, null);
                    return;
                }
                Logs.e(stickerTextRenderer.getLogTag(), "updateTextStickerPosition: ignore, not found custom filter");
                return;
            default:
                return;
        }
    }
}
