/*
 * The camera effect engine as renderers, identifiers and the effect service use it: effects are
 * created, attached and fed parameters, frames arrive through the GL filter callbacks, and work is
 * queued on its renderer (GL) and handler (main) threads. OfpVideoEffectEngine implements it.
 * Written in Java so callers may read getRenderer()/getHandler() as properties.
 */
package unnamed;

import android.os.Handler;
import android.util.Size;
import java.nio.FloatBuffer;
import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode;
import tv.athena.live.videoeffect.api.IPerformanceEventHandler;
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener;
import tv.athena.live.videoeffect.api.callback.OnTextureScreenShotCallback;
import tv.athena.live.videoeffect.api.greenmatting.IKeyingRequest;
import tv.athena.live.videoeffect.engine.OrientationTracker;

public abstract class VideoEffectProducer {
    public abstract boolean setFloatArrayParam(EffectInfo effectInfo, int filterIndex, String paramName, float[] v);

    public abstract boolean setIntParam(EffectInfo effectInfo, int filterIndex, String paramName, int v);

    public abstract boolean setStringParam(int filterIndex, String paramName, String paramValue, EffectInfo effectInfo);

    public abstract boolean setFloatParam(EffectInfo info, int filterIndex, String paramName, float paramValue);

    public abstract boolean setBoolParam(EffectInfo info, int filterIndex, String paramName, boolean paramValue);

    public abstract void setFloatArray(EffectInfo effectInfo, float[] v);

    public abstract void setMirror(boolean mirror);

    public abstract void setListener(PerformanceConfig config);

    public abstract void setPerformanceHandler(IPerformanceEventHandler handler);

    public abstract void setEffectCallback(EffectInfo effectInfo, EffectMessageReceiver receiver);

    public abstract void setResourcePath(String modelDir);

    public abstract void applyEffect(EffectInfo effectInfo);

    public abstract void onInit(int inputTextureType, int width, int height);

    public abstract void onOutputSizeChanged(int width, int height);

    public abstract void onDraw(int textureId, FloatBuffer vertex, byte[] uniforms, long pst);

    public abstract void onDestroy();

    public abstract EffectInfo createEffect(EffectFile effect);

    public abstract void addEffect(EffectInfo effectInfo);

    public abstract void setDrawListener(EffectInfo effectInfo, IDrawEffectListener listener);

    public abstract void removeEffect(EffectInfo effectInfo);

    public abstract void restartEffectAnimation(EffectInfo effectInfo);

    public abstract void sendCompatParameter(String param, EffectInfo effectInfo);

    public abstract OrientationTracker getEngine();

    public abstract Size getSize();

    public abstract EffectInitParam getCameraParams();

    public abstract Handler getHandler();

    public abstract GlHandler getRenderer();

    public abstract int[] getTextureIds();

    public abstract void setRenderListener(FilterProcessor processor);

    public abstract void setDataListener(FilterProcessor processor);

    public abstract void takeScreenShot(OnTextureScreenShotCallback position);

    public abstract void setCaptureListener(IKeyingRequest listener);

    public abstract void setCaptureSink(IKeyingRequest listener);

    public abstract boolean isReleased();

    public abstract void setPaused(boolean paused);

    public abstract void setFrameListener(OfContextLifecycleListener listener);

    public abstract void removeFrameListener(OfContextLifecycleListener listener);

    public abstract void release();

    public abstract void setConfigFloat(float value);

    public abstract void setConfigInt(int key, int value);

    public abstract void setFaceDetectionThreadMode(FaceDetectionThreadMode mode);
}
