/*
 * Runnable that applies one filter parameter value to a render effect. kind picks the variant: 0
 * sets an int parameter and any other value sets a boolean one. Each run reads the owner's current
 * effectInfo and checks that value has the required boxed type. It then pushes the value to the
 * engine, records it with updateObjectParam and reports TRUE to the optional callback. A missing
 * effectInfo or a wrongly typed value reports FALSE instead, and the type mismatch is also logged
 * with the parameter name, type and value.
 */
package unnamed;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.callback.IGLHandleResultCallback;

public final class FilterParamSetter implements Runnable {
    public final int kind;
    public final RenderEffectImpl owner;
    public final Object value;
    public final FilterCallback callback;
    public final int paramId;
    public final String paramName;
    public final int paramType;

    /**
     * kind is the last constructor argument, after paramType, so the two int arguments must not be
     * swapped.
     */
    public FilterParamSetter(RenderEffectImpl renderEffectImpl, Object obj, FilterCallback filterCallback, int i, String str, int i2, int i3) {
        this.kind = i3;
        this.owner = renderEffectImpl;
        this.value = obj;
        this.callback = filterCallback;
        this.paramId = i;
        this.paramName = str;
        this.paramType = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                int i = this.paramType;
                String str = this.paramName;
                Integer num = null;
                int i2 = this.paramId;
                IGLHandleResultCallback iGLHandleResultCallback = this.callback;
                Object obj = this.value;
                RenderEffectImpl renderEffectImpl = this.owner;
                EffectInfo effectInfo = renderEffectImpl.getEffectInfo();
                // effectInfo is read when the task runs, not when it is built, so the outcome
                // depends on whether the owner has an effect at that moment.
                if (effectInfo == null) {
                    Logs.e(renderEffectImpl.getLogTag(), "setFilterIntParamV2: ignore, effectInfo is null");
                    if (iGLHandleResultCallback != null) {
                        iGLHandleResultCallback.onResult(Boolean.FALSE);
                        return;
                    }
                    return;
                }
                // The value is not converted. For example, a Long 5 or a String fails the
                // instanceof test and takes the FALSE path.
                if (obj instanceof Integer) {
                    num = (Integer) obj;
                }
                if (num != null) {
                    int intValue = num.intValue();
                    // The engine is updated first, and then the original boxed value is stored
                    // through updateObjectParam.
                    renderEffectImpl.getEngine().setIntParam(effectInfo, i2, str, intValue);
                    RenderEffectImpl.Companion.updateObjectParam(effectInfo, i2, str, obj);
                    if (iGLHandleResultCallback != null) {
                        iGLHandleResultCallback.onResult(Boolean.TRUE);
                        return;
                    }
                    return;
                }
                // The callback receives FALSE before the error is logged. A null callback is
                // skipped on every path.
                if (iGLHandleResultCallback != null) {
                    iGLHandleResultCallback.onResult(Boolean.FALSE);
                }
                String logTag = renderEffectImpl.getLogTag();
                StringBuilder sb = new StringBuilder("setFilterIntParamV2: error,not support int paramName=").append(str).append(" paramType=").append(i).append(" value=");
                sb.append(obj);
                sb.append(" finalValue=");
                sb.append((Object) null);
                Logs.e(logTag, sb.toString());
                return;
            default:
                int i3 = this.paramType;
                String boolParamName = this.paramName;
                Boolean bool = null;
                int i4 = this.paramId;
                IGLHandleResultCallback iGLHandleResultCallback2 = this.callback;
                Object boolParamValue = this.value;
                RenderEffectImpl renderEffectImpl2 = this.owner;
                EffectInfo effectInfo2 = renderEffectImpl2.getEffectInfo();
                if (effectInfo2 == null) {
                    Logs.e(renderEffectImpl2.getLogTag(), "setFilterBoolParamV2: ignore, effectInfo is null");
                    if (iGLHandleResultCallback2 != null) {
                        iGLHandleResultCallback2.onResult(Boolean.FALSE);
                        return;
                    }
                    return;
                }
                // Same rules as the int branch, but only a Boolean value is accepted.
                if (boolParamValue instanceof Boolean) {
                    bool = (Boolean) boolParamValue;
                }
                if (bool != null) {
                    boolean booleanValue = bool.booleanValue();
                    renderEffectImpl2.getEngine().setBoolParam(effectInfo2, i4, boolParamName, booleanValue);
                    RenderEffectImpl.Companion.updateObjectParam(effectInfo2, i4, boolParamName, boolParamValue);
                    if (iGLHandleResultCallback2 != null) {
                        iGLHandleResultCallback2.onResult(Boolean.TRUE);
                        return;
                    }
                    return;
                }
                if (iGLHandleResultCallback2 != null) {
                    iGLHandleResultCallback2.onResult(Boolean.FALSE);
                }
                String logTag2 = renderEffectImpl2.getLogTag();
                StringBuilder sb2 = new StringBuilder("setFilterBoolParamV2: error,not support boolparamName=").append(boolParamName).append(" paramType=").append(i3).append(" value=");
                sb2.append(boolParamValue);
                sb2.append(" finalValue=");
                sb2.append((Object) null);
                Logs.e(logTag2, sb2.toString());
                return;
        }
    }
}
