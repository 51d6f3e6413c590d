/*
 * The home screen's facade over the live engine: engine start-up, the camera (facing, focus,
 * exposure, white balance, zoom, torch, stabilization, mirror, orientation), the preview view and
 * canvas, encoders and encoded-frame observers, the microphone and audio recording, audio file
 * players, custom video sources and the messages sent to a linked PC. Integer results follow the
 * engine: 0 is success, anything else a failure code. Camera getters answer -10000 when the value
 * is not known. It is a Java interface so Kotlin callers may use the getters as properties.
 * ThunderImpl implements it.
 */
package com.yy.yycampro.home.impl.thunder;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.view.View;

import com.pelmezo.livesdk.ThunderAudioFilePlayer;
import com.pelmezo.livesdk.ThunderCaptureReplaceVideoConfig;
import com.pelmezo.livesdk.ThunderVideoCanvas;
import com.pelmezo.livesdk.ThunderVideoEncodeParam;
import com.pelmezo.livesdk.ThunderVideoEncoderConfiguration;
import com.pelmezo.livesdk.audio.IAudioEncodedFrameObserver;
import com.pelmezo.livesdk.audio.IAudioFrameObserver;
import com.pelmezo.livesdk.video.ICameraEncodedFrameObserver;
import com.pelmezo.livesdk.video.IVideoEncodedFrameObserver;
import com.yy.yycampro.camera.api.CameraAwbPreset;
import com.yy.yycampro.camera.api.CameraStabilizationMode;
import com.yy.yycampro.home.main.ui.bottom.VideoFPS;
import com.yy.yycampro.home.main.ui.bottom.VideoResolution;
import com.yy.yycampro.home.main.ui.startway.ndi.IBeautyVideoPixelBufferObserver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import kotlinx.coroutines.flow.StateFlow;
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi;
import unnamed.CameraAwbBaseline;
import unnamed.CameraCaptureFormat;
import unnamed.CameraEventCallback;
import unnamed.CameraStabilizationState;
import unnamed.CameraTemperatureObservation;
import unnamed.FrameworkDiagnostics;
import unnamed.IVideoTextureObserver;
import unnamed.PreviewStateCallback;
import unnamed.VideoEncodeParams;
import unnamed.VideoMaterialAddResult;
import com.pelmezo.livesdk.ThunderCustomVideoSource;
import unnamed.VideoSource;
import unnamed.VideoSourceControl;

public interface IThunderApi {

    // ---- engine ----

    void initThunderEngine(Context context);

    IAthThunderEngineApi getBeautyEngineApi();

    EGLContext getOrCreateEGLContext1();

    void setEffectBeforeNotify(boolean before);

    FrameworkDiagnostics getFrameworkDiagnostics();

    String getActiveCameraImplementationName();

    boolean isSessionRunning();

    // ---- camera ----

    void addCameraEventHandler(CameraEventCallback handler);

    void removeCameraEventHandler(CameraEventCallback handler);

    void addPreviewListener(PreviewStateCallback listener);

    /** A new owner token for one preview view; 0 is never handed out. */
    long newPreviewOwner();

    int startPreview();

    /** Starts the preview for one owner; the future gives the start code (0 ok, -2 not current). */
    CompletableFuture<Integer> startPreviewForOwner(long owner);

    /** Stops the owner's preview; release also gives the camera up. */
    CompletableFuture<Integer> stopPreviewForOwner(long owner, boolean release);

    int stopPreview();

    boolean isCameraOpen();

    boolean isFrontCamera();

    boolean isCameraSwitching();

    int switchCamera();

    int switchFrontCamera(boolean front);

    int selectCameraById(String cameraId);

    void setCameraRecoveryStateEnable(boolean enable);

    VideoSource getCameraVideoSource(boolean front);

    VideoSourceControl getVideoSourceControl();

    CameraCaptureFormat getActualCameraCaptureFormat();

    /** 0 portrait, 1 landscape. */
    int getVideoCaptureOrientation();

    int setVideoCaptureOrientation(int orientation);

    int setVideoCaptureParameters(int width, int height, int frameRate, int bitRate);

    /** The same with the logical (short, long) sides; the future gives the engine's code. */
    CompletableFuture<Integer> setVideoCaptureParametersAsync(int width, int height, int frameRate, int bitRate);

    /** For each resolution the camera can capture, the frame rates it allows. */
    Map<VideoResolution, List<VideoFPS>> getSupportVideoResolutionSettings();

    /** For each frame rate, the resolutions it allows. */
    Map<VideoFPS, List<VideoResolution>> getSupportVideoFpsSetting();

    /**
     * Applies and stores a video format; the future gives 0, the engine's failure code, or -1010
     * when the format needs VIP and the user is not VIP.
     */
    CompletableFuture<Integer> updateVideoConfig(VideoResolution resolution, VideoFPS fps);

    VideoResolution getCurrentVideoResolution();

    VideoFPS getCurrentFps();

    StateFlow<VideoEncodeParams> getVideoEncodeParams();

    ThunderVideoEncodeParam getVideoEncoderParam(ThunderVideoEncoderConfiguration configuration);

    boolean isCameraFocusSupported();

    int setCameraFocusPositionInPreview(float x, float y);

    int setCameraFocusLocked(boolean locked);

    int setCameraExposureLocked(boolean locked);

    int setCameraAWBLocked(boolean locked);

    int setCameraFocusAndExposureModeLocked(boolean locked);

    boolean isCameraFocusAndExposureModeLocked();

    float getCameraExposureISO();

    float[] getCameraExposureISORange();

    int setCameraExposureISO(float iso);

    float getCameraExposureDuration();

    float[] getCameraExposureDurationRange();

    int setCameraExposureDuration(float seconds);

    float getCameraExposureCompensation();

    int setCameraExposureCompensation(float compensation);

    float getCameraLensPosition();

    int setCameraLensPosition(float position);

    float getCameraTemperature();

    int setCameraTemperature(float kelvin);

    CameraTemperatureObservation getCameraTemperatureObservation();

    CameraAwbBaseline getCameraAwbBaseline();

    List<CameraAwbPreset> getCameraAwbPresets();

    boolean isCameraZoomSupported();

    float getMaxZoom();

    float getCameraMaxZoomFactor();

    float getCameraZoomFactor();

    float setZoom(float zoom);

    boolean isCameraTorchSupported();

    boolean isCameraTorchOpen();

    int setCameraTorchOn(boolean on);

    Set<CameraStabilizationMode> getCameraStabilizationModes();

    CameraStabilizationState getCameraStabilizationState();

    int setCameraStabilizationMode(CameraStabilizationMode mode);

    boolean isCameraPreviewMirrorEnabled();

    int setCameraPreviewMirrorEnabled(boolean enabled);

    boolean isCameraPublishMirrorEnabled();

    int setCameraPublishMirrorEnabled(boolean enabled);

    int setFrontCameraMirrorEnabled(boolean enabled);

    /** Whether the front-camera preview is mirrored; follows the mirror setters. */
    StateFlow<Boolean> getFrontCameraMirrorEnabled();

    int setCaptureReplaceVideo(ThunderCaptureReplaceVideoConfig config);

    // ---- preview and frames ----

    View getThunderPreviewView(Context context);

    Integer setLocalVideoCanvas(ThunderVideoCanvas canvas);

    /** 1 fit, 2 fill. */
    int setLocalCanvasScaleMode(int mode);

    Bitmap getCurThunderVideoFrame();

    CompletableFuture<Bitmap> getCurThunderVideoFrameAsync();

    void registerVideoTextureObserver(IVideoTextureObserver observer);

    void unregisterVideoTextureObserver(IVideoTextureObserver observer);

    CompletableFuture<?> setCustomVideoSourceAsync(ThunderCustomVideoSource source, ThunderCustomVideoSource expected);

    VideoMaterialAddResult addVideoMaterial(String id, String path, float x, float y, float width,
                                            float height, int viewWidth, int viewHeight);

    void setPlayerAudioEnabled(String id, boolean enabled);

    void setStreamEnabled(String id, boolean enabled);

    boolean registerVideoMaterialAudioMixerObserverForDebug();

    // ---- encoders ----

    Integer enableLocalVideoEncoder(boolean enabled);

    int enableLocalAudioEncoder(boolean enabled);

    boolean isAudioEncoderEnabled();

    void registerVideoEncodedFrameObserver(IVideoEncodedFrameObserver observer);

    void registerCameraEncodedFrameObserver(ICameraEncodedFrameObserver observer);

    void registerAudioEncodedFrameObserver(IAudioEncodedFrameObserver observer);

    // ---- audio ----

    StateFlow<Boolean> getMicState();

    StateFlow<Integer> getMicVolume();

    int setMicVolume(int volume);

    int restoreMicState();

    int setTemporaryMicMute(boolean mute);

    /** Switches the microphone on or off; the result code follows the other mic calls. */
    int enableMicPhone(boolean enabled);

    /**
     * Hands every frame that the frame bridge renders to observer (the NDI sender); null clears
     * it. A replaced observer is released.
     */
    void registerVideoPixelBufferObserver(IBeautyVideoPixelBufferObserver observer);

    int setVoiceChanger(int mode);

    int setAudioConfig(int profile, int commutMode, int scenarioMode);

    int setAudioSourceType(int type);

    int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);

    void registerMixedAudioFrameObserver(IAudioFrameObserver observer);

    void unregisterMixedAudioFrameObserver(IAudioFrameObserver observer);

    void addAudioRecordListener(AudioRecordStateListener listener);

    void removeAudioRecordListener(AudioRecordStateListener listener);

    int startAudioRecord(String filePath, int fileType, int sampleRate, int channels);

    int stopAudioRecord();

    ThunderAudioFilePlayer createAudioFilePlayer();

    void destroyAudioFilePlayer(ThunderAudioFilePlayer player);

    // ---- PC link ----

    int sendVirtualCameraMessage(String cid, int traceId, int msgType, byte[] data, int len);
}
