/*
 * Runnable that pushes one float into a sticker's custom Lua filter through its owning renderer.
 * Each run looks up the filter id from the effect info. Mode 0 then writes the value as the Scale
 * parameter, and any other mode writes it as Opacity.
 */
package unnamed;

import tv.athena.live.videoeffect.api.EffectInfo;

public final class FilterParamUpdater implements Runnable {
    public final int mode;
    public final StickerTextRenderer owner;
    public final EffectInfo effectInfo;
    public final float value;

    public FilterParamUpdater(StickerTextRenderer stickerTextRenderer, EffectInfo effectInfo, float value, int mode) {
        this.mode = mode;
        this.owner = stickerTextRenderer;
        this.effectInfo = effectInfo;
        this.value = value;
    }

    @Override
    public final void run() {
        Integer num;
        // Only 0 is a distinct mode; every other value, not just 1, updates Opacity.
        switch (this.mode) {
            case 0:
                num = StickerTextRenderer.Companion.findCustomLuaFilterId(this.effectInfo);
                // When no id is found, no parameter is set.
                if (num != null) {
                    this.owner.setFilterParam(num, "Scale", this.value, null);
                    return;
                } else {
                    Logs.e(this.owner.getTag(), "updateTextStickerScaleRatio: ignore, not found custom filter");
                    return;
                }
            default:
                num = StickerTextRenderer.Companion.findCustomLuaFilterId(this.effectInfo);
                if (num != null) {
                    this.owner.setFilterParam(num, "Opacity", this.value, null);
                    return;
                } else {
                    Logs.e(this.owner.getTag(), "updateAlpha: ignore, not found custom filter");
                    return;
                }
        }
    }
}
