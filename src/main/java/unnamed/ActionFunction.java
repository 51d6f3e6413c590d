/*
 * Packs many small callbacks into one Function1. The constructor stores an integer kind and a
 * captured target, and invoke switches on kind to decide how to cast the target and the argument
 * and what to do with them. Kinds 0 to 28 each have their own branch, and any other value falls to
 * the last branch, which treats the target as a FileAudioSink. Side-effect branches return Unit,
 * while camera and session branches return a CompletableFuture, a Boolean or a copied snapshot, so
 * a caller must know which kind it built to use the result.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import androidx.fragment.app.FragmentManager;

import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.WidgetData;
import com.yy.yycampro.baselib.utils.ext.YYCamExtKt;
import com.yy.yycampro.camera.api.CameraExposureMode;
import com.yy.yycampro.camera.api.CameraPreviewScaleMode;
import com.yy.yycampro.camera.api.CameraStabilizationMode;
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource;
import com.yy.yycampro.camera.impl.capture.CameraPixelFrameDispatcher;
import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.login.main.BdPassAdapter;
import com.yy.yycampro.person.main.person.AccountManageActivity;
import com.yy.yycampro.person.main.person.LogoutConfirmAction;
import com.yy.yycampro.video.api.VideoFailureReason;
import com.yy.yycampro.video.api.VideoSessionException;
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.ExceptionsKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.collections.AbstractMap;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonElement;

import tv.athena.klog.api.KLog;
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess;
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi;
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver;

public final class ActionFunction implements Function1 {
    /**
     * Selects the branch in invoke. The types expected for target and for the argument both follow
     * from it, so a mismatched pair fails with a ClassCastException at the cast.
     */
    public final int kind;
    /**
     * Captured at construction. Depending on kind it is a connection, scheduler, activity,
     * fragment, camera object, StringBuilder or another type; kind 7 also accepts null here.
     */
    public final Object target;

    public ActionFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The session parameter is not stored, so this constructor builds the same object as the
     * two-argument one.
     */
    public ActionFunction(Object obj, DefaultVideoCapabilitySession defaultVideoCapabilitySession, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Branches that only cause side effects return this instance.
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            case 0:
                ConnectionImpl connection = (ConnectionImpl) target;
                JsonElement element = (JsonElement) obj;
                // Puts the element under the last entry of tagStack. CollectionsKt.last throws
                // NoSuchElementException when the stack is empty, so a tag must be open before an
                // element arrives.
                connection.putElement((String) CollectionsKt.last(connection.tagStack), element);
                return unit;
            case 1:
                Scheduler.Binding binding = (Scheduler.Binding) target;
                Cancellable cancellable = binding.source;
                // Only a Future source is closed. Any other source yields an already completed
                // future, so the caller can chain on the result in either case.
                if (cancellable instanceof Future) {
                    return ((Future) cancellable).closeAsync();
                }
                return CompletableFuture.completedFuture(unit);
            case 2:
                Scheduler scheduler = (Scheduler) target;
                // Drops the scheduler's pending reference; the argument is ignored.
                scheduler.pending = null;
                return unit;
            case 3:
                return AbstractCollection.a((AbstractCollection) target, obj);
            case 4:
                return AbstractMap.a((AbstractMap) target, (Map.Entry) obj);
            case 5:
                AccountManageActivity activity = (AccountManageActivity) target;
                KLog.i("AccountManageActivity", "click logout");
                // The logout action is created before the dialog and handed to
                // LogoutConfirmAction, so the dialog's listener can run it.
                LogoutDialogAction logoutAction = new LogoutDialogAction(activity, 2);
                // The dialog-show event is reported before the dialog is built, so it is counted
                // even if showing fails later.
                MetricsReportUtils.reportEvent(6, "user/logout/dialog_action", 0L, null, MapsKt.hashMapOf(TuplesKt.to("action", "show")));
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                CaseSupplier supplier = new CaseSupplier(28);
                String string = activity.getString(2131887552);
                String string2 = activity.getString(2131886636);
                // Title, message and both button labels come from string resources, and the dialog
                // is attached to the activity's support FragmentManager.
                DialogHelper.showTwoButtonDialog(supportFragmentManager, string, string2, true, activity.getString(2131886634), activity.getString(2131886635), supplier, new LogoutConfirmAction(activity, logoutAction), 256);
                return unit;
            case 6:
                ResourceAddWidgetFragment widgetFragment = (ResourceAddWidgetFragment) target;
                WidgetData data = (WidgetData) obj;
                String tag = widgetFragment.getTAG();
                KLog.i(tag, "initView: onItemClick data=" + data);
                // getType must be non-null, since equals is called on it. CHAT is checked first,
                // so a CHAT widget with materials still takes this branch.
                if (data.getType().equals("CHAT")) {
                    IRemoteWidgetService remoteWidgetService = ServiceAccessor.getRemoteWidgetService();
                    // When no remote widget service is available, nothing opens, but the fragment
                    // is still dismissed below.
                    if (remoteWidgetService != null) {
                        remoteWidgetService.openWidgetSettingDialog(data.getSettingUrl());
                    }
                } else if (data.getType().equals("CLIENT_WEB_URL")) {
                    TaggedDialogFragment baseDialogFragment2 = new SearchPanel();
                    FragmentManager parentFragmentManager = widgetFragment.getParentFragmentManager();
                    baseDialogFragment2.show(parentFragmentManager, "EditWebWidgetFragment");
                } else if (data.getType().equals("OVERLAY") || !(data.getMaterials() == null || data.getMaterials().isEmpty())) {
                    IRemoteWidgetService remoteWidgetService2 = ServiceAccessor.getRemoteWidgetService();
                    if (remoteWidgetService2 != null) {
                        remoteWidgetService2.openWidgetSettingDialog(data.getSettingUrl());
                    }
                } else {
                    // Every branch ends by dismissing this fragment with state loss allowed, so
                    // the picker closes even when no dialog opened.
                    widgetFragment.dismissAllowingStateLoss();
                    return unit;
                }
                widgetFragment.dismissAllowingStateLoss();
                return unit;
            case 7:
                ThunderEngineApiProxy.ActiveSession activeSession = (ThunderEngineApiProxy.ActiveSession) target;
                // A null session yields an already completed future, so closing with no active
                // session counts as success.
                return activeSession != null ? activeSession.closeSession() : CompletableFuture.completedFuture(unit);
            case 8:
                AppCameraController appCameraController = (AppCameraController) target;
                // The argument is ignored, and the caller gets currentFuture as it stands at call
                // time.
                return appCameraController.currentFuture;
            case 9:
                LambdaDispatcher dispatcher = (LambdaDispatcher) target;
                Boolean real = (Boolean) obj;
                // Unboxing happens before forwarding, so a null argument throws before the
                // dispatcher is called.
                boolean booleanValue = real.booleanValue();
                // The dispatcher always sees the result first. Only a false result then resets
                // BdPassAdapter and shows a toast from a string resource.
                dispatcher.invoke(real);
                if (!booleanValue) {
                    BdPassAdapter.reset();
                    String string3 = AppContextHolder.getAppContext().getString(2131888054);
                    YYCamExtKt.showToast(string3, true);
                }
                return unit;
            case 10:
                AppCameraControllerCallbacks callbacks = (AppCameraControllerCallbacks) target;
                IAthThunderEngineApi engine = (IAthThunderEngineApi) obj;
                callbacks.invoke(engine);
                return unit;
            case 11:
                DefaultVideoCapabilitySession session = (DefaultVideoCapabilitySession) target;
                return session.releaseAsync();
            case 12:
                io.ktor.utils.io.a this_attachJob = (io.ktor.utils.io.a) target;
                Throwable cause = (Throwable) obj;
                // A null cause does nothing. A non-null cause cancels the target with that cause
                // unless f() returns true.
                if (cause != null && !this_attachJob.f()) {
                    this_attachJob.cancel(cause);
                }
                return unit;
            case 13:
                ExposureController exposureController = (ExposureController) target;
                CaptureRequest.Builder builder = (CaptureRequest.Builder) obj;
                exposureController.applyTo(builder);
                return unit;
            case 14:
                Camera2ControlRequestSnapshot working = (Camera2ControlRequestSnapshot) target;
                Camera2ControlRequestSnapshot draft = (Camera2ControlRequestSnapshot) obj;
                CameraExposureMode cameraExposureMode = working.exposureMode;
                boolean exposureLocked = working.exposureLocked;
                // Builds a new snapshot from draft, carrying over working's exposure mode,
                // exposure lock, and the ISO and duration configured flags.
                return Camera2ControlRequestSnapshot.copy$default(draft, null, 0.0f, false, 0.0f, 0.0f, working.exposureIsoConfigured, 0.0f, working.exposureDurationConfigured, 0.0f, false, cameraExposureMode, null, 0.0f, false, null, false, exposureLocked, false, false, null, null, null, 8255167);
            case 15:
                CameraExposureMode exposureMode = (CameraExposureMode) target;
                Camera2ControlRequestSnapshot modeDraft = (Camera2ControlRequestSnapshot) obj;
                // Same copy as the previous branch, but only the exposure mode held as target is
                // carried into the draft.
                return Camera2ControlRequestSnapshot.copy$default(modeDraft, null, 0.0f, false, 0.0f, 0.0f, false, 0.0f, false, 0.0f, false, exposureMode, null, 0.0f, false, null, false, false, false, false, null, null, null, 8386559);
            case 16:
                Camera2VideoSource videoSource = (Camera2VideoSource) target;
                Function1 handler = (Function1) obj;
                CameraPixelFrameDispatcher cameraPixelFrameDispatcher = videoSource.frameDispatcher;
                // With no frame dispatcher, the handler is dropped without error.
                if (cameraPixelFrameDispatcher != null) {
                    cameraPixelFrameDispatcher.frameHandler = handler;
                }
                return unit;
            case 17:
                IAthVideoCaptureObserver observer = (IAthVideoCaptureObserver) target;
                ThunderEngineApiProxy.ActiveSession frameSession = (ThunderEngineApiProxy.ActiveSession) obj;
                // The flag is set before registration, so it reads true even if
                // registerVideoCaptureFrameObserver throws.
                frameSession.frameObserverRegistered = true;
                frameSession.engine.registerVideoCaptureFrameObserver(observer);
                return unit;
            case 18:
                IAthGPUProcess processer = (IAthGPUProcess) target;
                ThunderEngineApiProxy.ActiveSession textureSession = (ThunderEngineApiProxy.ActiveSession) obj;
                textureSession.textureObserverRegistered = true;
                // Same order for the texture observer: flag first, then registration on the
                // session's engine.
                textureSession.engine.registerVideoCaptureTextureObserver(processer);
                return unit;
            case 19:
                // Kinds 19 to 21 forward target and argument to static helpers of
                // CameraCaptureServiceImpl and return their result unchanged.
                return CameraCaptureServiceImpl.applyPreviewTarget((AtomicReference) target, (VideoPreviewTarget) obj);
            case 20:
                return CameraCaptureServiceImpl.handleTouchEvent((TouchEvent) target, (ViewCallbacks) obj);
            case 21:
                return CameraCaptureServiceImpl.releaseParameterLock((ParameterLock) target, (ViewCallbacks) obj);
            case 22:
                CameraStabilizationMode stabilizationMode = (CameraStabilizationMode) target;
                CameraControlCapabilities capabilities = (CameraControlCapabilities) obj;
                // Returns a boxed Boolean telling whether the capabilities list the captured
                // stabilization mode.
                return Boolean.valueOf(capabilities.stabilizationModes.contains(stabilizationMode));
            case 23:
                CameraPreviewScaleMode scaleMode = (CameraPreviewScaleMode) target;
                CameraPreviewController previewController = (CameraPreviewController) obj;
                // Hands the captured scale mode to the preview controller and returns its future.
                return previewController.setPreviewScaleModeAsync(scaleMode);
            case 24:
                StringBuilder sb = (StringBuilder) target;
                // Each call handles one input byte and appends to the StringBuilder held as
                // target. The caller feeds bytes in order and reads the encoded text from the
                // builder afterwards.
                Byte value = (Byte) obj;
                byte byteValue = value.byteValue();
                // space becomes %20, allowed bytes stay as they are, the rest is percent-encoded
                if (byteValue == 32) {
                    sb.append("%20");
                } else if (UrlEncoding.alphabet.contains(value) || UrlEncoding.extraChars.contains(value)) {
                    // Allowed bytes are cast straight to char, so each allowed byte adds exactly
                    // one character.
                    sb.append((char) byteValue);
                } else {
                    sb.append(UrlEncoding.percentEncode(byteValue));
                }
                return unit;
            case 25:
                FunctionDispatcher functionDispatcher = (FunctionDispatcher) target;
                io.ktor.client.plugins.d_2.a pluginConfig = (io.ktor.client.plugins.d_2.a) obj;
                // Passes the plugin configuration to functionDispatcher unchanged.
                functionDispatcher.invoke(pluginConfig);
                return unit;
            case 26:
                CameraFrameProcessor processor = (CameraFrameProcessor) target;
                CameraApi api = (CameraApi) obj;
                // Uses the camera only if it implements AsyncRequester. A camera without it, or
                // one that returns a null future, gets a future failed with UNSUPPORTED.
                AsyncRequester asyncRequester = api instanceof AsyncRequester ? (AsyncRequester) api : null;
                CompletableFuture completableFuture = asyncRequester != null ? asyncRequester.requestAsync(processor) : null;
                if (completableFuture != null) {
                    return completableFuture;
                }
                CompletableFuture noProcessor = DefaultVideoCapabilitySession.failedFuture(VideoFailureReason.UNSUPPORTED, "Camera \u672a\u63d0\u4f9b\u771f\u5b9e\u5f02\u6b65\u5904\u7406\u5668\u914d\u7f6e");
                return noProcessor;
            case 27:
                CameraApi cameraApi = (CameraApi) target;
                Throwable primaryError = (Throwable) obj;
                // clears the YUV observer; a failure is merged into the error passed in
                try {
                    // Passing null detaches the observer. A Failure result is turned into a
                    // VideoSessionException so it takes the same catch path as a thrown error,
                    // with fixed fallback text when the failure has no message.
                    CameraResult yuvFrameObserver = cameraApi.setYuvFrameObserver(null);
                    if (yuvFrameObserver instanceof CameraResult.Failure) {
                        CameraResult.Failure failure = (CameraResult.Failure) yuvFrameObserver;
                        String message = failure.message;
                        throw new VideoSessionException(VideoFailureReason.OPEN_FAILED, message == null ? "YUV observer \u6e05\u7406\u5931\u8d25" : message, failure.backendCode, null, 8, null);
                    }
                } catch (Throwable error) {
                    if (primaryError == null) {
                        primaryError = error;
                    } else if (primaryError != error) {
                        ExceptionsKt.addSuppressed(primaryError, error);
                    }
                }
                // Succeeds only when there was neither an incoming error nor a cleanup failure.
                if (primaryError == null) {
                    CompletableFuture completed = CompletableFuture.completedFuture(unit);
                    return completed;
                }
                return FutureUtils.failed(primaryError);
            case 28:
                EncodeFrameSpec config = (EncodeFrameSpec) target;
                CameraApi outputApi = (CameraApi) obj;
                // Same pattern as kind 26: only an AsyncPlayerConfig camera takes the output
                // config, and everything else gets an UNSUPPORTED failure.
                AsyncPlayerConfig asyncPlayerConfig = outputApi instanceof AsyncPlayerConfig ? (AsyncPlayerConfig) outputApi : null;
                CompletableFuture videoOutputConfigAsync = asyncPlayerConfig != null ? asyncPlayerConfig.setVideoOutputConfigAsync(config) : null;
                if (videoOutputConfigAsync != null) {
                    return videoOutputConfigAsync;
                }
                CompletableFuture noOutputConfig = DefaultVideoCapabilitySession.failedFuture(VideoFailureReason.UNSUPPORTED, "Camera \u672a\u63d0\u4f9b\u72ec\u7acb\u8f93\u51fa\u914d\u7f6e\u534f\u8bae");
                return noOutputConfig;
            default:
                FileAudioSink sink = (FileAudioSink) target;
                CameraApi sinkApi = (CameraApi) obj;
                // Covers every kind not matched above, negatives included, and applies the same
                // check to set the file audio sink.
                AsyncPlayerConfig audioConfig = sinkApi instanceof AsyncPlayerConfig ? (AsyncPlayerConfig) sinkApi : null;
                CompletableFuture fileAudioSinkAsync = audioConfig != null ? audioConfig.setFileAudioSinkAsync(sink) : null;
                if (fileAudioSinkAsync != null) {
                    return fileAudioSinkAsync;
                }
                CompletableFuture noPcmConfig = DefaultVideoCapabilitySession.failedFuture(VideoFailureReason.UNSUPPORTED, "Camera \u672a\u63d0\u4f9bPCM\u914d\u7f6e\u534f\u8bae");
                return noPcmConfig;
        }
    }
}
