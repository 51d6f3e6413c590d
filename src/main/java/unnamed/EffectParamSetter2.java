/*
 * Runnable that applies one effect action to a PlayerTextureRender, with the action fixed at
 * construction by mode. Mode 0 and any mode other than 1 pass the effect tag and the current
 * effect info to the effect controller; mode 1 only forwards the tag to the render's event
 * handler.
 */
package unnamed;

import tv.athena.live.videoeffect.api.EffectInfo;

public final class EffectParamSetter2 implements Runnable {

    public EffectParamSetter2(PlayerTextureRender playerTextureRender, String effectTag, int mode) {
        this.mode = mode;
        this.playerTextureRender = playerTextureRender;
        this.effectTag = effectTag;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                EffectInfo effectInfo = playerTextureRender.effectInfo;
                // effectInfo is read when the task runs, not when it is built, so the value
                // current at run time is used.
                if (effectInfo == null) {
                    Logs.Logger2 logger2 = null;
                    Logs.Logger2 logger2x = logger2;
                    logger2x.error(playerTextureRender.getLogTag(), "setEffectCompatParameterV2: ignore, effectInfo is null");
                } else {
                    playerTextureRender.effectEngine.sendCompatParameter(effectTag, effectInfo);

                }
            } break;
            case 1: {
                RenderCallback renderCallback = playerTextureRender.eventHandler;
                // When no event handler is registered, the tag is dropped without logging.
                if (renderCallback != null) {
                    renderCallback.onEvent(effectTag);
                }
            } break;
            default: {
                EffectInfo effectInfo = playerTextureRender.effectInfo;
                if (effectInfo == null) {
                    Logs.Logger2 logger2 = null;
                    Logs.Logger2 logger2x = logger2;
                    logger2x.error(playerTextureRender.getLogTag(), "setEffectCompatParameter: ignore, effectInfo is null");
                } else {
                    playerTextureRender.effectEngine.sendCompatParameter(effectTag, effectInfo);
                }
            }
        }
    }

    public final String effectTag;
    public final PlayerTextureRender playerTextureRender;
    public final int mode;
}
