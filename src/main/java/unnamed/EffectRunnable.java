/*
 * Positions a sticker through DynamicStickerRenderImpl.applyStickerPosition, passing the engine's
 * texture size and the preview size. The constructor taking the renderer first sets kind 0, which
 * passes the stored offsets through unchanged. The constructor taking offsets first sets kind 1,
 * which converts offsets in the range -1..1 into preview pixels.
 */
package unnamed;

import tv.athena.live.videoeffect.api.EffectInfo;

public final class EffectRunnable implements Runnable {
    public final float offsetY;
    public final DynamicStickerRenderImpl renderer;
    public final float offsetX;
    public final int kind;
    public final EffectInfo effectInfo;

    public EffectRunnable(float offsetX, float offsetY, DynamicStickerRenderImpl renderer, EffectInfo effectInfo) {
        this.kind = 1;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.renderer = renderer;
        this.effectInfo = effectInfo;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
				EffectInfo effectInfo = this.effectInfo;
				// getClass() throws NullPointerException when effectInfo is null.
				effectInfo.getClass();
				DynamicStickerRenderImpl renderer = this.renderer;
				int[] textureSize = renderer.getEngine().getTextureIds();
				renderer.applyStickerPosition(textureSize[0], textureSize[1], renderer.getPreviewWidth(), renderer.getPreviewHeight(), offsetX, offsetY);
				break;
			}
            default: {
				EffectInfo effectInfo = this.effectInfo;
				effectInfo.getClass();
				// Map offsets from [-1, 1] to [0, 1]
				float normalizedX = (offsetX + 1.0F) / 2.0F;
				float normalizedY = (offsetY + 1.0F) / 2.0F;
				DynamicStickerRenderImpl renderer = this.renderer;
				float x = renderer.getPreviewWidth() * normalizedX;
				float height = renderer.getPreviewHeight();
				int[] textureSize = renderer.getEngine().getTextureIds();
				// The y value is flipped. Example: a 720×1280 preview with offsets (0, 0.5) gives
				// x = 360 and normalizedY = 0.75, so y = 1280 − 960 = 320.
				renderer.applyStickerPosition(textureSize[0], textureSize[1], renderer.getPreviewWidth(), renderer.getPreviewHeight(), x, height - normalizedY * height);
				break;
			}
		}
	}
	
	public EffectRunnable(DynamicStickerRenderImpl renderer, EffectInfo effectInfo, float offsetX, float offsetY) {
		this.kind = 0;
		this.renderer = renderer;
		this.effectInfo = effectInfo;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
