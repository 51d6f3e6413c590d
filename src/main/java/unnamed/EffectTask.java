/*
 * Runs one deferred effect operation, chosen by kind, using the target, value and argument fixed
 * at construction. Kinds 0 and 1 shift an ImageView horizontally by value and hand it to a left or
 * right guide animation helper. Kind 2 (on a PlayerTextureRender) and every kind other than 0 to 3
 * (on a RenderEffectImpl) scale each mixed parameter of the target's current EffectInfo by value.
 * They then clamp each result to its maximum, push it to the effect engine and the cached
 * parameters, log the results and report to an optional callback. Kind 3 writes value into a text
 * sticker's transform matrix and pushes the matrix to its renderer.
 */
package unnamed;

import android.widget.ImageView;

import com.yy.yycampro.home.main.ui.guide.GuideClearAnimateFromL;
import com.yy.yycampro.home.main.ui.guide.GuideClearAnimateFromR;

import java.util.ArrayList;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.EffectInfo.MixedConfig;
import tv.athena.live.videoeffect.api.EffectInfo.MixedParam;
import tv.athena.live.videoeffect.api.callback.IGLHandleResultCallback;
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine;

/**
 * Immutable after construction, so the same task can be posted and run more than once with
 * identical effect.
 */
public final class EffectTask implements Runnable {
    /**
     * Selects the branch in run: 0 left guide, 1 right guide, 2 texture render params, 3 text
     * sticker matrix, anything else render effect params.
     */
    public final int kind;
    /**
     * Used as translation in pixels for kinds 0 and 1, as the mixing strength for kind 2 and the
     * default branch, and as the matrix entry value for kind 3.
     */
    public final float value;
    /**
     * The object acted on; run casts it to the type its kind expects, so a mismatch throws
     * ClassCastException.
     */
    public final Object target;
    /**
     * Animation helper, result callback or EffectInfo depending on kind; may be null only for the
     * callback kinds.
     */
    public final Object arg;

    public EffectTask(Object target, float value, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.arg = arg;
    }

    /**
     * Used for the parameter-mixing kinds, where the callback becomes arg and may be null.
     */
    public EffectTask(Object target, FilterCallback filterCallback, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = filterCallback;
        this.value = value;
    }

    @Override
    public final void run() {
        // Collects one ", name=value" piece per parameter for the final log line.
        String s = "";
        // Loop index shared by the two mixing branches; only one branch runs per call, so it
        // always starts at 0.
        int i = 0;
        float volume = value;
        Object obj = arg;
        Object self = target;
        switch (this.kind) {
            case 0:
                ImageView guideImg = (ImageView) self;
                GuideClearAnimateFromL from = (GuideClearAnimateFromL) obj;
                // The offset is set on the view before the helper receives it.
                guideImg.setTranslationX(volume);
                from.startAnimation(guideImg);
                return;
            case 1:
                ImageView guideImg2 = (ImageView) self;
                GuideClearAnimateFromR fromR = (GuideClearAnimateFromR) obj;
                guideImg2.setTranslationX(volume);
                fromR.startAnimation(guideImg2);
                return;
            case 2:
                PlayerTextureRender render = (PlayerTextureRender) self;
                IGLHandleResultCallback resultCallback = (FilterCallback) obj;
                EffectInfo effectInfo = render.effectInfo;
                // Without an effect nothing is applied; the callback, when present, is told false.
                if (effectInfo == null) {
                    Logs.e(render.getLogTag(), "setMixedParam: ignore, effectInfo is null");
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                        return;
                    }
                    return;
                } else {
                    MixedConfig mixedConfig = effectInfo.getMixedConfig();
                    // A null mixedConfig skips the loop but still logs empty brackets and reports
                    // true.
                    if (mixedConfig != null) {
                        ArrayList<MixedParam> arrayList = mixedConfig.getMixedParams();
                        int size = arrayList.size();
                        while (i < size) {
                            MixedParam mixedParam = arrayList.get(i);
                            i++;
                            MixedParam param = mixedParam;
                            float min = param.getMinValue();
                            int filterIndex = param.getFilterIndex();
                            String paramName = param.getParamName();
                            // Simplifies to (defValue - min) / def * volume + min. Example: min 0,
                            // defValue 0.8, def 1, volume 0.5 gives 0.4; volume 2 gives 1.6, which
                            // the next check clamps to a max of 1. Only the upper bound is
                            // clamped.
                            float mixedValue = ((param.getDefValue() - min) / param.getDef() + min - min) * volume + min;
                            float max = param.getMaxValue();
                            if (mixedValue > max) {
                                mixedValue = max;
                            }
                            // Throws NullPointerException when effectEngine is null, before the
                            // static setter runs.
                            render.effectEngine.getClass();
                            OfpPlayerEffectEngine.Companion.setFilterFloatParam(effectInfo, filterIndex, paramName, mixedValue);
                            // The same value goes to both the engine and the render's stored
                            // parameters, so they stay in step.
                            PlayerTextureRender.updateFloatParam(effectInfo, filterIndex, paramName, mixedValue);
                            s = s + ", " + paramName + '=' + mixedValue;
                        }
                    }
                    Logs.info(render.getLogTag(), "setMixedParam: [" + s + ']');
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                        return;
                    }
                    return;
                }
            case 3:
                TextStickerRenderImpl textRender = (TextStickerRenderImpl) self;
                EffectInfo info = (EffectInfo) obj;
                // Throws NullPointerException for a null EffectInfo before the matrix is touched.
                info.getClass();
                // Both entries receive the same value; every other matrix entry keeps its current
                // content.
                textRender.transformMatrix[0] = volume;
                textRender.transformMatrix[5] = volume;
                textRender.getEngine().setFloatArray(info, textRender.transformMatrix);
                return;
            default:
                // Same mixing rule as kind 2, but applied through the instance engine from
                // getEngine rather than the static setter.
                RenderEffectImpl effectImpl = (RenderEffectImpl) self;
                IGLHandleResultCallback resultCallback2 = (FilterCallback) obj;
                EffectInfo effectInfo2 = effectImpl.getEffectInfo();
                if (effectInfo2 == null) {
                    Logs.e(effectImpl.getLogTag(), "setMixedParam: ignore, effectInfo is null");
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(false);
                        return;
                    }
                    return;
                } else {
                    MixedConfig mixedConfig2 = effectInfo2.getMixedConfig();
                    if (mixedConfig2 != null) {
                        ArrayList<MixedParam> arrayList2 = mixedConfig2.getMixedParams();
                        int size2 = arrayList2.size();
                        while (i < size2) {
                            MixedParam mixedParam2 = arrayList2.get(i);
                            i++;
                            MixedParam param2 = mixedParam2;
                            float min2 = param2.getMinValue();
                            int filterIndex2 = param2.getFilterIndex();
                            String paramName2 = param2.getParamName();
                            float mixedValue = ((param2.getDefValue() - min2) / param2.getDef() + min2 - min2) * volume + min2;
                            float max2 = param2.getMaxValue();
                            if (mixedValue > max2) {
                                mixedValue = max2;
                            }
                            effectImpl.getEngine().setFloatParam(effectInfo2, filterIndex2, paramName2, mixedValue);
                            RenderEffectImpl.Companion.updateFloatParam(effectInfo2, filterIndex2, paramName2, mixedValue);
                            s = s + ", " + paramName2 + '=' + mixedValue;
                        }
                    }
                    // Logged after all parameters are applied; success is reported even when the
                    // list was empty.
                    Logs.info(effectImpl.getLogTag(), "setMixedParam: [" + s + ']');
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(true);
                        return;
                    }
                    return;
                }
        }
    }
}
