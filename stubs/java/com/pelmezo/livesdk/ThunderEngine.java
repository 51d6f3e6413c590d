/*
 * Stand-in for the live-streaming media engine. There is no capture device, encoder or network
 * behind it: calls answer success (0) and keep the settings they were given, the camera reports
 * itself open only between startLocalVideoPreview and stopLocalVideoPreview, and the voice changer
 * mode set is kept. The camera texture observer is driven as the engine's one GL thread would (here the main
 * looper, whatever thread the call came from): once the preview runs, the registered observer gets
 * onInit with the external camera texture target and the capture size, then a frame (texture name
 * 1; there is no GL here) at once and one a second while the preview runs; the preview stop, or
 * another observer registered in its place, gives it onDestroy. While an encoded-video observer is
 * registered and the camera captures, each camera frame is also encoded (there is no video codec
 * here: the frame's I420 image, deflated, as a key frame): the media framework gets the encoder's
 * statistics (its size is the camera size turned to the capture orientation) and the observer the
 * frame. Each camera frame goes first, as an
 * I420 image, to the capture-frame observer: a plain grey scene, in which the front camera, turned
 * to the user, shows the user's face as a skin-toned oval. The GL thread acts on the state it
 * finds when it runs, so calls made before it got to them count once. The mixed-audio observer
 * gets silence in 20 ms chunks, the encoded-audio observer the same chunks encoded, and audio records write silent WAV files; audio file players play through android.media.MediaPlayer. The camera
 * reports itself as a plain device with zoom (up to 8x) and an ISO range of 100..3200, so the
 * app's zoom and ISO controls have something to drive.
 */
package com.pelmezo.livesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.FloatBuffer;
import java.util.zip.Deflater;

import com.pelmezo.livesdk.audio.IAudioEncodedFrameObserver;
import com.pelmezo.livesdk.audio.IAudioFrameObserver;
import com.pelmezo.livesdk.video.ICameraEncodedFrameObserver;
import com.pelmezo.livesdk.video.IVideoEncodedFrameObserver;
import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver;
import com.pelmezo.livesdk.video.ThunderVideoFrame;
import com.pelmezo.livesdk.video.VideoTextureFrameObserver;
import com.yy.mediaframework.YMFLiveAPI;

public class ThunderEngine {
    public static final int THUNDER_RET_SUCCESS = 0;

    private static ThunderEngine instance;

    private final Context context;
    private final ThunderEventHandler handler;
    private volatile boolean previewing;
    private volatile VideoTextureFrameObserver textureObserver;
    private volatile ThunderVideoCaptureObserver captureObserver;
    private volatile IVideoEncodedFrameObserver encodedObserver;
    /** The observer the GL thread gave onInit and draws to; only the GL thread touches it. */
    private VideoTextureFrameObserver glObserver;
    private long textureFrameIndex;
    private final Handler gl = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::drawFrame;
    /** The last camera image made, and its size and lens. */
    private byte[] cameraImage;
    private String cameraImageKey;
    private boolean captureEnabled = true;
    private boolean front = true;
    private boolean torchOn;
    private boolean focusExposureLocked;
    /** A fixed ISO takes the exposure off auto; unlocking it gives the exposure back to the camera. */
    private boolean exposureLocked;
    private int captureOrientation;
    private int mirrorMode;
    private int canvasScaleMode;
    private float zoomFactor = 1f;
    private float exposureCompensation;
    private float temperature;
    private float exposureDuration;
    private float exposureIso;
    private float lensPosition;
    private ThunderCameraCaptureParameters captureParameters = new ThunderCameraCaptureParameters();
    private ThunderVideoEncoderParam encoderParam;
    private ThunderCustomVideoSource customVideoSource;
    private boolean audioCaptureEnabled;
    private static final int AUDIO_RATE = 48000;
    private static final int AUDIO_CHUNK_MS = 20;
    private volatile IAudioFrameObserver audioObserver;
    private volatile IAudioEncodedFrameObserver audioEncodedObserver;
    private final Runnable nextAudio = this::deliverAudio;
    private int voiceChangerMode;
    private String recordPath;
    private long recordStartMs;
    private int recordSampleRate;
    private int recordChannels;

    private ThunderEngine(Context context, ThunderEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public static synchronized ThunderEngine createEngine(Context context, String appId, long sceneId, ThunderEventHandler handler) {
        if (instance == null) {
            instance = new ThunderEngine(context.getApplicationContext(), handler);
        }
        return instance;
    }

    public static synchronized void destroyEngine() {
        instance = null;
    }

    public Context getContext() {
        return context;
    }

    // ---- camera and preview
    public int setCamera2Capture(boolean enable) { return 0; }

    public int setLocalVideoCanvas(ThunderVideoCanvas canvas) { return 0; }

    public boolean isCameraSupportSize(int width, int height, int fps) {
        return width > 0 && height > 0 && fps > 0;
    }

    public int setVideoCaptureParameters(ThunderCameraCaptureParameters parameters) {
        captureParameters = parameters;
        return 0;
    }

    public int registerVideoCaptureFrameObserver(ThunderVideoCaptureObserver observer) {
        captureObserver = observer;
        return 0;
    }

    public int registerVideoCaptureTextureFrameObserver(VideoTextureFrameObserver observer) {
        textureObserver = observer;
        gl.post(this::syncTexture);
        return 0;
    }

    public int startLocalVideoPreview() {
        previewing = true;
        gl.post(this::syncTexture);
        return 0;
    }

    public int stopLocalVideoPreview() {
        previewing = false;
        gl.post(this::syncTexture);
        return 0;
    }

    /**
     * On the GL thread: the observer in force while the preview runs gets onInit and its frames;
     * the one it replaces, or the one in force when the preview stops, gets onDestroy.
     */
    private void syncTexture() {
        VideoTextureFrameObserver wanted = previewing ? textureObserver : null;
        if (wanted == glObserver) return;
        gl.removeCallbacks(nextFrame);
        if (glObserver != null) glObserver.onDestroy();
        glObserver = wanted;
        if (wanted == null) return;
        wanted.onInit(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, captureParameters.captureResolutionWidth,
                captureParameters.captureResolutionHeight);
        drawFrame();
    }

    /** On the GL thread: one camera frame to the observer; the next follows a second later while the preview runs. */
    private void drawFrame() {
        gl.removeCallbacks(nextFrame);
        VideoTextureFrameObserver textureObserver = glObserver;
        if (textureObserver == null) return;
        ThunderVideoFrame frame = new ThunderVideoFrame();
        frame.mIndex = ++textureFrameIndex;
        frame.mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        frame.mTextureId = 1;
        frame.mTextureWidth = captureParameters.captureResolutionWidth;
        frame.mTextureHeight = captureParameters.captureResolutionHeight;
        frame.mTextureCoord = FloatBuffer.wrap(new float[] {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        frame.isCameraFrame = true;
        ThunderVideoCaptureObserver capture = captureObserver;
        if (capture != null) {
            frame.mYuvWidth = frame.mTextureWidth;
            frame.mYuvHeight = frame.mTextureHeight;
            frame.mYUVCaptureBuffer = cameraImage(frame.mYuvWidth, frame.mYuvHeight, front);
            capture.onCaptureVideoFrame(frame);
        }
        textureObserver.onDraw(frame);
        IVideoEncodedFrameObserver encoded = encodedObserver;
        if (encoded != null && captureEnabled) encode(encoded, frame.mTextureWidth, frame.mTextureHeight);
        gl.postDelayed(nextFrame, 1000);
    }

    /**
     * On the GL thread: the media framework hears the encoder's statistics for stream 0 (its size,
     * bitrate and frame rate), then the observer gets the camera image coded as a key frame: its
     * I420 bytes deflated, no codec config, the encode time in ms as its dts.
     */
    private void encode(IVideoEncodedFrameObserver observer, int width, int height) {
        ThunderVideoEncodeParam p = getVideoEncoderParam(null);
        YMFLiveAPI.getInstance().onEncoded(0, p.width, p.height, p.bitrate, p.frameRate);
        byte[] data = deflate(cameraImage(width, height, front));
        observer.onVideoEncodedFrame(data, data.length, new byte[0], 0, SystemClock.uptimeMillis(), 0, 1, true, new byte[0], 0);
    }

    /** The stand-in's codec: the raw bytes deflated. */
    private static byte[] deflate(byte[] raw) {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[64 * 1024];
        while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        return out.toByteArray();
    }

    /**
     * What the camera sees, as I420: a grey scene; the front camera's has the user's face in the
     * middle, an upright skin-toned oval 0.6 of the width wide and 0.8 of the height high.
     */
    private byte[] cameraImage(int width, int height, boolean front) {
        String key = width + "x" + height + front;
        if (key.equals(cameraImageKey)) return cameraImage;
        int ySize = width * height;
        byte[] i420 = new byte[ySize * 3 / 2];
        java.util.Arrays.fill(i420, 0, ySize, (byte) 100);
        java.util.Arrays.fill(i420, ySize, i420.length, (byte) 128);
        cameraImageKey = key;
        cameraImage = i420;
        if (!front) return i420;
        double a = width * 0.3, b = height * 0.4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - width / 2.0) / a, dy = (y - height / 2.0) / b;
                if (dx * dx + dy * dy > 1) continue;
                i420[y * width + x] = (byte) 170;
                int c = (y / 2) * (width / 2) + x / 2;
                i420[ySize + c] = (byte) 108;
                i420[ySize + ySize / 4 + c] = (byte) 150;
            }
        }
        return i420;
    }

    public int enableLocalVideoCapture(boolean enable) {
        captureEnabled = enable;
        return 0;
    }

    public boolean isCameraOpen() { return previewing && captureEnabled; }

    public boolean isFrontCamera() { return front; }

    public int switchFrontCamera(boolean front) {
        this.front = front;
        return 0;
    }

    public int setCameraExposureLocked(boolean locked) {
        exposureLocked = locked;
        return 0;
    }
    public int setCameraFocusLocked(boolean locked) { return 0; }
    public int setCameraAWBLocked(boolean locked) { return 0; }

    public int setCameraFocusAndExposureModeLocked(boolean locked) {
        focusExposureLocked = locked;
        return 0;
    }

    public boolean isCameraFocusAndExposureModeLocked() { return focusExposureLocked; }

    public int setCameraFocusPositionInPreview(float x, float y) { return 0; }

    public int setCameraExposureDuration(float value) {
        exposureDuration = value;
        return 0;
    }

    public float getCameraExposureDuration() { return exposureDuration; }

    public float[] getCameraExposureDurationRange() { return null; }

    public int setCameraExposureISO(float value) {
        exposureIso = value;
        exposureLocked = true;
        return 0;
    }

    public float getCameraExposureISO() { return exposureIso; }

    public float[] getCameraExposureISORange() { return new float[] {100f, 3200f}; }

    public int setCameraExposureCompensation(float value) {
        exposureCompensation = value;
        return 0;
    }

    public float getCameraExposureCompensation() { return exposureCompensation; }

    public int setCameraTemperature(float value) {
        temperature = value;
        return 0;
    }

    public float getCameraTemperature() { return temperature; }

    public int setCameraLensPosition(float value) {
        lensPosition = value;
        return 0;
    }

    public float getCameraLensPosition() { return lensPosition; }

    public float getCameraMaxZoomFactor() { return 8f; }

    /** Returns the zoom factor now in force. */
    public float setCameraZoomFactor(float value) {
        zoomFactor = Math.max(1f, Math.min(value, getCameraMaxZoomFactor()));
        return zoomFactor;
    }

    public float getCameraZoomFactor() { return zoomFactor; }

    public int setCameraTorchOn(boolean on) {
        torchOn = on;
        return 0;
    }

    public boolean isCameraTorchOpen() { return torchOn; }
    public boolean isCameraTorchSupported() { return false; }
    public boolean isCameraZoomSupported() { return true; }
    public boolean isCameraExposurePositionSupported() { return false; }
    public boolean isCameraFocusSupported() { return false; }

    public Bitmap captureLocalScreenShot() { return null; }

    public int setVideoCaptureOrientation(int orientation) {
        captureOrientation = orientation;
        return 0;
    }

    public int getVideoCaptureOrientation() { return captureOrientation; }

    public int setLocalVideoMirrorMode(int mode) {
        mirrorMode = mode;
        return 0;
    }

    public int setLocalCanvasScaleMode(int mode) {
        canvasScaleMode = mode;
        return 0;
    }

    public int setCaptureReplaceVideo(ThunderCaptureReplaceVideoConfig config) { return 0; }

    public int setCustomVideoSource(ThunderCustomVideoSource source) {
        customVideoSource = source;
        return 0;
    }

    public ThunderCustomVideoSource getCustomVideoSource() { return customVideoSource; }

    // ---- encoding
    public int setVideoEncoderConfig(ThunderVideoEncoderConfiguration configuration) { return 0; }

    public int setVideoEncoderParameters(ThunderVideoEncoderParam param, String extra) {
        encoderParam = param;
        return 0;
    }

    /**
     * The encoder settings in force: those last set, else the capture's frame rate, bitrate and
     * size turned to the capture orientation (0, portrait: the short side across; 1, landscape: the
     * long side across).
     */
    public ThunderVideoEncodeParam getVideoEncoderParam(ThunderVideoEncoderConfiguration configuration) {
        ThunderVideoEncodeParam p = new ThunderVideoEncodeParam();
        if (encoderParam != null) {
            p.width = encoderParam.width;
            p.height = encoderParam.height;
            p.frameRate = encoderParam.frameRate;
            p.bitrate = encoderParam.bitrate;
        } else {
            int shortSide = Math.min(captureParameters.captureResolutionWidth, captureParameters.captureResolutionHeight);
            int longSide = Math.max(captureParameters.captureResolutionWidth, captureParameters.captureResolutionHeight);
            p.width = captureOrientation == 1 ? longSide : shortSide;
            p.height = captureOrientation == 1 ? shortSide : longSide;
            p.frameRate = captureParameters.captureFrameRate;
            p.bitrate = captureParameters.encodeBitRate;
        }
        return p;
    }

    public int enableLocalVideoEncoder(boolean enable) { return 0; }
    public int enableLocalAudioEncoder(boolean enable) { return 0; }
    public int registerVideoEncodedFrameObserver(IVideoEncodedFrameObserver observer) {
        encodedObserver = observer;
        return 0;
    }
    public int registerCameraEncodedFrameObserver(ICameraEncodedFrameObserver observer) { return 0; }
    public int registerAudioEncodedFrameObserver(IAudioEncodedFrameObserver observer) {
        audioEncodedObserver = observer;
        scheduleAudio();
        return 0;
    }

    /**
     * The mixed audio goes to the observer as the engine's audio thread would hand it on (here the
     * main looper): a 20 ms chunk of 16-bit stereo PCM at 48 kHz every 20 ms while one is set. There
     * is no microphone behind the stand-in, so it is silence. The encoded-audio observer gets each
     * chunk too, encoded (no audio codec here: the PCM deflated, codec id 0) with its capture time in ms.
     */
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        audioObserver = observer;
        scheduleAudio();
        return 0;
    }

    private void scheduleAudio() {
        gl.removeCallbacks(nextAudio);
        if (audioObserver != null || audioEncodedObserver != null) gl.postDelayed(nextAudio, AUDIO_CHUNK_MS);
    }

    private void deliverAudio() {
        IAudioFrameObserver observer = audioObserver;
        IAudioEncodedFrameObserver encoded = audioEncodedObserver;
        if (observer == null && encoded == null) return;
        int samples = AUDIO_RATE * AUDIO_CHUNK_MS / 1000;
        byte[] pcm = new byte[samples * 4];
        long now = SystemClock.uptimeMillis();
        if (observer != null) {
            observer.onRecordAudioFrame(java.nio.ByteBuffer.wrap(pcm), samples, 2, 2, AUDIO_RATE, now,
                    System.currentTimeMillis(), 0);
        }
        if (encoded != null) {
            byte[] packet = deflate(pcm);
            encoded.onAudioEncodedFrame(java.nio.ByteBuffer.wrap(packet), packet.length, 0, 2, now, AUDIO_RATE);
        }
        gl.postDelayed(nextAudio, AUDIO_CHUNK_MS);
    }

    // ---- audio
    public int setAudioConfig(int profile, int commutMode, int scenario) { return 0; }
    public int setAudioSourceType(int sourceType) { return 0; }

    /** Microphone capture on or off; kept so the app can read it back. */
    public int enableLocalAudioCapture(boolean enable) {
        audioCaptureEnabled = enable;
        return 0;
    }

    public boolean isLocalAudioCaptureEnabled() { return audioCaptureEnabled; }

    /** The voice changer mode in force; kept so the app can read it back. */
    public int setVoiceChanger(int mode) {
        voiceChangerMode = mode;
        return 0;
    }

    public int getVoiceChanger() { return voiceChangerMode; }

    /**
     * Records the local audio into a WAV file at path. There is no microphone behind the stand-in,
     * so the file holds silence as long as the recording ran. The event handler hears state 0 once
     * the recording runs and, after stopAudioRecord, 1 with the recorded milliseconds (3 if the
     * file could not be written).
     */
    public int startAudioRecord(String path, int fileType, int sampleRate, int channels) {
        if (path == null || recordPath != null || sampleRate <= 0 || channels <= 0) return -1;
        recordPath = path;
        recordSampleRate = sampleRate;
        recordChannels = channels;
        recordStartMs = SystemClock.uptimeMillis();
        notifyRecordState(0, 0);
        return 0;
    }

    public int stopAudioRecord() {
        if (recordPath == null) return -1;
        int duration = (int) (SystemClock.uptimeMillis() - recordStartMs);
        int state = writeSilentWav(recordPath, recordSampleRate, recordChannels, duration) ? 1 : 3;
        recordPath = null;
        notifyRecordState(state, duration);
        return 0;
    }

    private void notifyRecordState(int state, int duration) {
        if (handler != null) new Handler(Looper.getMainLooper()).post(() -> handler.onAudioRecordState(state, duration));
    }

    private static boolean writeSilentWav(String path, int sampleRate, int channels, int durationMs) {
        int dataSize = (int) ((long) sampleRate * durationMs / 1000) * channels * 2;
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public ThunderAudioFilePlayer createAudioFilePlayer() {
        return new ThunderAudioFilePlayer();
    }

    public void destroyAudioFilePlayer(ThunderAudioFilePlayer player) {
        if (player != null) player.destroyAudioFilePlayer();
    }
}
