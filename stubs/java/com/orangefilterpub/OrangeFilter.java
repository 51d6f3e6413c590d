/*
 * Stand-in for the effects renderer. It has no effect engine and no detection models: contexts and
 * effects are plain handles (an effect loads when its file exists; its filter holds the float
 * parameters that its json's "params" declares, and none without them), parameter
 * calls answer success, detection finds a face only as the box of a camera image's skin-toned
 * pixels (processImage2) and nothing else, keying finds nothing, and rendering
 * passes the input texture through to the output unchanged (a GL texture copy). requests() lists
 * the contexts, effects and float parameters it was asked for.
 */
package com.orangefilterpub;

import android.opengl.GLES20;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class OrangeFilter {
    private static final AtomicLong nextPtr = new AtomicLong(1);
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<Long, String> effectPaths = new ConcurrentHashMap<>();
    private static final Map<String, OFP_ReceiveMessageCallback> receivers = new ConcurrentHashMap<>();

    /** In order: "context <model dir>", "effect <file>" (loaded ones), "paramf <file> <filter> <name>=<value>". */
    public static List<String> requests() {
        return requests;
    }

    // ---- handles and data records
    public static class OFP_Context {
        public final long nativePtr = nextPtr.getAndIncrement();
        public final OFPBuilderParam builderParam;

        private OFP_StepCallback stepCallback;

        OFP_Context(OFPBuilderParam builderParam) {
            this.builderParam = builderParam;
        }

        public void setStepCallback(OFP_StepCallback callback) {
            stepCallback = callback;
        }
    }

    public static class OFP_Effect {
        public final long nativePtr = nextPtr.getAndIncrement();
        public final String path;

        OFP_Effect(String path) {
            this.path = path;
        }
    }

    public static class OFPBuilderParam {
        public boolean mFrameSync;
        public int mOFPDetectMode;
        public String mVenusModelPath;
    }

    public static class OFP_EffectInfo {
        public int filterCount;
        public int[] filterList = new int[0];
        public int duration;
    }

    public static class OFP_ParamfData {
        public String name;
        public int type;
        public float val;
        public float defVal;
        public float minVal;
        public float maxVal;
    }

    public static class OFP_ParamColor {
        public String name;
        public float[] val;
        public float[] defVal;
    }

    public static class OFP_Texture {
        public int textureId;
        public int target;
        public int format;
        public int width;
        public int height;
    }

    public static class OFP_RenderFrameData {
        public final OFP_Texture inputTexture = new OFP_Texture();
        public final OFP_Texture outputTexture = new OFP_Texture();
        public final ArrayList<OFP_Effect> effectArray = new ArrayList<>();
        public int[] resultArray = new int[0];
        public long frameIndex;
    }

    public static class OFP_ImageInfo {
        public byte[] data;
        public int width;
        public int height;
        public int bytesPerRow;
        public int format;
        public int rotateType;
        public int rotateResultType;
        public boolean mirrorResult;
        public float timestamp;
        public float[] transform;
    }

    public static class OFP_UserData {
        public long frameIndex;
    }

    public static class OFPSegmentMaskData {
        public byte[] mask;
        public int width;
        public int height;
    }

    public static class OFPFaceItemFrameData {
        public float[] box = new float[4];
    }

    public static class OFPFaceFrameDataArr {
        public int faceCount;
        public OFPFaceItemFrameData[] faceItemArr = new OFPFaceItemFrameData[0];
    }

    public static class OFPGestureItemFrameData {
        public int type;
        public float score;
    }

    public static class OFPGestureFrameDataArr {
        public int gestureCount;
        public OFPGestureItemFrameData[] gestureItemArr = new OFPGestureItemFrameData[0];
    }

    public static class OFPObjectItemFrameData {
        public int type;
        public float x;
        public float y;
        public float width;
        public float height;
    }

    public static class OFPObjectDetectFrameDataArr {
        public int objectCount;
        public OFPObjectItemFrameData[] objecItemArr = new OFPObjectItemFrameData[0];
    }

    public static class OFPBodyFrameDataArr {
        public int[] rets = new int[0];
    }

    public static class OFPScoreData {
        public float score;
    }

    public static class OFPResultData {
        public int ret;
    }

    public static class OFPLightClassifierData {
        public int type;
    }

    /** Detection results of one frame; this stand-in finds at most a face (processImage2). */
    public static class OFP_FrameData {
        public OFPFaceFrameDataArr faceFrameDataArr = new OFPFaceFrameDataArr();
        public OFPGestureFrameDataArr gestureFrameDataArr = new OFPGestureFrameDataArr();
        public OFPObjectDetectFrameDataArr objectDetectDataArr = new OFPObjectDetectFrameDataArr();
        public OFPBodyFrameDataArr bodyDataArr = new OFPBodyFrameDataArr();
        public OFPScoreData orientationDataArr;
        public OFPResultData blurDataArr;
        public OFPResultData cornerDataArr;
        public OFPLightClassifierData lightClassifier;
        public OFPSegmentMaskData segmentMaskData;
    }

    public static class KeyData {
        public int r;
        public int g;
        public int b;
        public int a;
        public float score;

        @Override
        public String toString() {
            return "KeyData(" + r + "," + g + "," + b + "," + a + "," + score + ")";
        }
    }

    public interface OFP_LogListener {
        void logCallBackFunc(String message);

        void logCallBackFunc2(String message, int level);
    }

    public interface OFP_StepCallback {
        void onOFPStep(OFP_Context ctx, int step, long value);
    }

    public interface OFP_ReceiveMessageCallback {
        void onReceiveMessage(int msgType, int msgWidth, int msgHeight, String data);
    }

    /** An asynchronous parameter update: buildParamStruct fills the parameter record. */
    public abstract static class IValueUpdateAsyncReqData<T> {
        public final T param;

        public IValueUpdateAsyncReqData(T param) {
            this.param = param;
        }

        public abstract void buildParamStruct(T param);
    }

    // ---- global settings
    public static void setLogLevel(int level) {}
    public static void setLogCallback(OFP_LogListener listener) {}
    public static void setGlobalConfigInt(int key, int value) {}

    // ---- contexts
    public static OFP_Context createContext2(String venusModelPath, OFPBuilderParam param) {
        requests.add("context " + venusModelPath);
        return new OFP_Context(param);
    }

    public static void release(OFP_Context context) {}
    public static void setStatisticCallback(long contextPtr, OFP_StepCallback callback) {}
    public static void setConfigBool(OFP_Context context, int key, boolean value) {}
    public static void setConfigInt(OFP_Context context, int key, int value) {}
    public static void setConfigFloat(OFP_Context context, int key, float value) {}
    public static void setCustomRequiredFrameData(OFP_Context context, int frameDataTypes) {}

    // ---- effects
    /** An effect package loads when its file (dir/name, or dir alone) exists. */
    public static OFP_Effect createEffect(OFP_Context context, String dir, String name) {
        File f = name == null ? new File(dir) : new File(dir, name);
        if (!f.exists()) return null;
        requests.add("effect " + f.getPath());
        OFP_Effect effect = new OFP_Effect(f.getPath());
        effectPaths.put(effect.nativePtr, effect.path);
        return effect;
    }

    public static void release(OFP_Effect effect) {}

    /** A package whose json declares "params" (name: start value, range 0..1) has one filter holding them. */
    public static int getEffectInfo(OFP_Context context, OFP_Effect effect, OFP_EffectInfo info) {
        info.filterCount = params(effect).length() > 0 ? 1 : 0;
        info.filterList = new int[info.filterCount];
        return 0;
    }

    private static JSONObject params(OFP_Effect effect) {
        try {
            JSONObject params = new JSONObject(new String(Files.readAllBytes(new File(effect.path).toPath()), StandardCharsets.UTF_8)).optJSONObject("params");
            return params != null ? params : new JSONObject();
        } catch (Exception notJson) {
            return new JSONObject();
        }
    }

    public static int getFilterParamCount(OFP_Effect effect, int filterIndex) { return params(effect).length(); }
    public static String getFilterParamName(OFP_Effect effect, int filterIndex, int paramIndex) {
        JSONArray names = params(effect).names();
        return names == null ? null : names.optString(paramIndex, null);
    }
    public static OFP_ParamfData getFilterParamfDetail(OFP_Effect effect, int filterIndex, String paramName) {
        JSONObject params = params(effect);
        if (!params.has(paramName)) return null;
        OFP_ParamfData data = new OFP_ParamfData();
        data.name = paramName;
        data.val = data.defVal = (float) params.optDouble(paramName, 0);
        data.maxVal = 1f;
        return data;
    }
    public static int getFilterParamType(OFP_Effect effect, int filterIndex, String paramName) { return -1; }
    public static String getFilterSubType(OFP_Effect effect, int filterIndex) { return null; }

    public static int setFilterParami(OFP_Effect effect, int filterIndex, String paramName, int value) { return 0; }
    public static int setFilterParamf(OFP_Effect effect, int filterIndex, String paramName, float value) {
        requests.add("paramf " + effect.path + " " + filterIndex + " " + paramName + "=" + value);
        return 0;
    }
    public static int setFilterParamb(OFP_Effect effect, int filterIndex, String paramName, boolean value) { return 0; }
    public static int setFilterParamString(OFP_Effect effect, int filterIndex, String paramName, String value) { return 0; }
    public static int setFilterParamColor(OFP_Effect effect, int filterIndex, String paramName, OFP_ParamColor value) { return 0; }

    public static <T> void updateValueAsync(OFP_Effect effect, int filterIndex, IValueUpdateAsyncReqData<T> req) {
        req.buildParamStruct(req.param);
    }

    /** The message callback of each effect (by its file), through which the engine reports what an effect measures. */
    public static void setReceiveMessageCallback(long contextPtr, long effectPtr, OFP_ReceiveMessageCallback callback) {
        String path = effectPaths.get(effectPtr);
        if (path != null) {
            if (callback != null) receivers.put(path, callback); else receivers.remove(path);
        }
    }

    public static void updateCameraMat(OFP_Context context, OFP_Effect effect, float[] mat) {}
    public static void updateTrackOn(OFP_Context context, OFP_Effect effect, boolean on) {}
    public static void restartEffectAnimation(OFP_Context context, OFP_Effect effect) {}
    public static void sendCompatParameter(OFP_Context context, OFP_Effect effect, String param) {}

    // ---- frames
    /**
     * Detection on a camera image (NV21): with no face model, a face is the box of the image's
     * skin-toned pixels (chroma Cb 77..127, Cr 133..173), found when they are at least a hundredth
     * of the image; no gesture or object is found. The face found is measured for the effects that
     * have a message callback: an IntelligentShapingParams message with the share of the image's
     * height that the face fills (FaceAreaRatio), its centre's distance from the image's centre
     * (FaceCenterDeviate), its width to its height (params FaceWidth) and its box (points); angles,
     * eyes and mouth have no landmarks here and read 0.
     */
    public static int processImage2(OFP_Context context, OFP_ImageInfo image, OFP_UserData userData,
                                    ArrayList<OFP_Effect> effects, OFP_FrameData frameData) {
        frameData.faceFrameDataArr.faceCount = 0;
        frameData.gestureFrameDataArr.gestureCount = 0;
        frameData.objectDetectDataArr.objectCount = 0;
        float[] box = skinBox(image);
        if (box == null) return 0;
        OFPFaceItemFrameData face = new OFPFaceItemFrameData();
        face.box = box;
        frameData.faceFrameDataArr.faceItemArr = new OFPFaceItemFrameData[] {face};
        frameData.faceFrameDataArr.faceCount = 1;
        float w = box[2] - box[0], h = box[3] - box[1];
        double deviate = Math.hypot((box[0] + box[2] - image.width) / 2.0, (box[1] + box[3] - image.height) / 2.0);
        String message = "{\"msgtype\":\"IntelligentShapingParams\",\"correction\":{\"FaceAreaRatio\":"
                + h / image.height + ",\"FaceCenterDeviate\":" + deviate / image.height
                + ",\"MouthRatio\":0,\"LeftEyeRatio\":0,\"RightEyeRatio\":0,\"RollAngle\":0,\"PitchAngle\":0,"
                + "\"YawAngle\":0},\"params\":{\"FaceWidth\":" + w / h + "},\"points\":{\"correcting\":["
                + box[0] + "," + box[1] + "," + box[2] + "," + box[3] + "]}}";
        for (OFP_Effect effect : effects) {
            OFP_ReceiveMessageCallback receiver = receivers.get(effect.path);
            if (receiver != null) receiver.onReceiveMessage(0, image.width, image.height, message);
        }
        return 0;
    }

    /** The box (left, top, right, bottom, in pixels) of the NV21 image's skin-toned pixels, or null. */
    private static float[] skinBox(OFP_ImageInfo image) {
        int w = image.width, h = image.height, ySize = w * h;
        if (image.format != 9 || image.data == null || w <= 0 || h <= 0 || image.data.length < ySize * 3 / 2) return null;
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w / 2; x++) {
                int i = ySize + y * w + 2 * x;
                int cr = image.data[i] & 0xff, cb = image.data[i + 1] & 0xff;
                if (cb < 77 || cb > 127 || cr < 133 || cr > 173) continue;
                count++;
                left = Math.min(left, 2 * x);
                top = Math.min(top, 2 * y);
                right = Math.max(right, 2 * x + 2);
                bottom = Math.max(bottom, 2 * y + 2);
            }
        }
        return count * 100 < ySize / 4 ? null : new float[] {left, top, right, bottom};
    }

    /** Renders the effects onto the output texture: with no effect engine the input passes through. */
    public static int renderFrame2(OFP_Context context, OFP_RenderFrameData data) {
        data.resultArray = new int[data.effectArray.size()];
        copyTexture(context, data.inputTexture, data.outputTexture);
        return 0;
    }

    /** Copies a 2D texture into another of at least its size, on the current GL context. */
    public static int copyTexture(OFP_Context context, OFP_Texture input, OFP_Texture output) {
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, input.textureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, output.textureId);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                Math.min(input.width, output.width), Math.min(input.height, output.height));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        return 0;
    }

    /** Rotated NV21 image for keying: keying has no model here, so no rotated copy is made. */
    public static byte[] rotateNV21Bytes(byte[] nv21, int width, int height, int rotateType, boolean mirror) {
        return null;
    }

    /** Keying colour picked at a point: no keying model here, so nothing is found (-1). */
    public static int manualKeying(long contextPtr, int width, int height, int format, byte[] data, int stride,
                                   int x, int y, KeyData out) {
        return -1;
    }

    /** Automatic keying colour: no keying model here, so nothing is found (-1). */
    public static int autoKeying(long contextPtr, int width, int height, int format, byte[] data, int stride,
                                 long timestamp, KeyData out) {
        return -1;
    }
}
