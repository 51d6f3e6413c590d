/*
 * Routes one callback from the camera settings dialog to its view model, with the branch fixed by
 * the integer given at construction: 0 switches between front and back camera, 1 sets the preview
 * scale mode, 2 toggles stabilization, and any other value sets depth-of-field intensity from an
 * Integer progress. Each branch reads the fragment's view model at call time, so it acts on
 * whatever model the fragment holds then, and every branch returns Unit.
 */
package unnamed;

import com.yy.yycampro.baselib.utils.ext.YYCamExtKt;
import com.yy.yycampro.camera.api.CameraStabilizationMode;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.main.CameraFacingState;
import com.yy.yycampro.home.main.HomeViewModel;
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService;
import com.yy.yycampro.home.main.ui.displayset.CameraSettingDialogFragment;
import com.yy.yycampro.home.main.ui.displayset.DofManager;

import java.util.HashMap;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

import tv.athena.klog.api.KLog;

public final class CameraSettingAction implements Function1 {
    /**
     * Selects the branch in invoke; any value other than 0, 1 or 2 takes the depth-of-field
     * branch, which casts the argument to Integer.
     */
    public final int mode;
    public final CameraSettingDialogFragment fragment;

    public CameraSettingAction(CameraSettingDialogFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // The argument is the wanted facing as a Boolean, true meaning front; a null
                // argument fails on unboxing before any state changes.
                boolean targetFront = ((Boolean) obj).booleanValue();
                HomeViewModel vm = fragment.getViewModel();
                IThunderApi api = vm.getThunderApi();
                com.yy.yycampro.home.main.CameraFacingState.CameraSwitchRequest request = null;
                // Without an engine API the call changes nothing and still returns Unit.
                if (api != null) {
                    CameraFacingState cameraState = vm.getCameraState();
                    boolean currentFront = api.isFrontCamera();
                    boolean switching = api.isCameraSwitching();
                    // The pending check and the recording of a new request happen under the
                    // state's lock, so two quick calls cannot both start a switch: the second sees
                    // the first request while it is still pending and gets null.
                    synchronized (cameraState) {
                        if (cameraState.pendingSwitch != null || switching) {
                            request = null;
                        } else {
                            // The observed facing is synced with what the engine reports before
                            // deciding, even when no switch follows.
                            cameraState.getFrontCamera().setValue(currentFront);
                            if (targetFront != currentFront) {
                                // The request keeps the facing it started from as "front" or
                                // "back"; that string later becomes the "from" metric extra.
                                request = new com.yy.yycampro.home.main.CameraFacingState.CameraSwitchRequest(targetFront, currentFront ? "front" : "back");
                                cameraState.pendingSwitch = request;
                            } else {
                                request = null;
                            }
                        }
                    }
                    // Null here covers three cases: a switch already pending, the engine already
                    // switching, or the wanted facing already active.
                    if (request == null) {
                        KLog.i("HomeViewModel", "switchCameraTo: already selected or switching front=" + targetFront + ", ignore");
                    } else {
                        LogUtil.v("switchCameraTo: front=", "HomeViewModel", targetFront);
                        String fromCamera = request.getFrom();
                        String targetCamera = targetFront ? "front" : "back";
                        HashMap extrasOrNull = MapsKt.hashMapOf(TuplesKt.to("from", fromCamera), TuplesKt.to("to", targetCamera));
                        // The start metric is sent before the switch call; for example, currently
                        // back with target true gives from=back and to=front.
                        MetricsReportUtils.reportReturnCodeWithDefaults(6, "camr/device/switch/start", 0L, null, extrasOrNull);
                        int result = api.switchCamera();
                        // Zero is treated as success: the PC link is told of the switch and the
                        // pro setting service, if registered, reapplies camera properties.
                        if (result == 0) {
                            com.yy.yycampro.home.main.ui.startway.StartModeRepo.holder.getInstance().getPcLiveController().onLocalSwitchCamera();
                            ICameraProSetService setService = (ICameraProSetService) AxisCenter.lookup.getService(ICameraProSetService.class);
                            if (setService != null) {
                                setService.reSetCameraProperties();
                            }
                        } else if (vm.getCameraState().finishSwitch(request, api.isFrontCamera())) {
                            MetricsReportUtils.reportReturnCodeWithDefaults(4, "camr/device/switch/result", 0L, "-1", MapsKt.hashMapOf(TuplesKt.to("from", fromCamera), TuplesKt.to("to", targetCamera), TuplesKt.to("current", api.isFrontCamera() ? "front" : "back"), TuplesKt.to("cameraOpen", String.valueOf(api.isCameraOpen()))));
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                Boolean bool = (Boolean) obj;
                boolean fillScreen = bool.booleanValue();
                HomeViewModel vm2 = fragment.getViewModel();
                // The Boolean is kept in a static field first, then written to preferences, then
                // applied to the engine.
                PreviewSettings.previewScaleFit = bool;
                PreferenceStore prefs = CommonPrefs.getInstance();
                if (prefs != null) {
                    prefs.putBoolean("sp_preview_scale_fit", fillScreen);
                }
                // True maps to canvas scale mode 1 and false to mode 2, the same value shown in
                // the log line.
                int mode = fillScreen ? 1 : 2;
                KLog.i("HomeViewModel", "setPreviewScaleFit: fit=" + fillScreen + ", mode=" + mode);
                IThunderApi api2 = vm2.getThunderApi();
                if (api2 != null) {
                    // Without an engine API the choice is still stored but the live preview is not
                    // changed.
                    api2.setLocalCanvasScaleMode(mode);
                }
                return Unit.INSTANCE;
            case 2:
                Boolean stabilizationEnabled = (Boolean) obj;
                boolean enabled = stabilizationEnabled.booleanValue();
                HomeViewModel vm3 = fragment.getViewModel();
                StabilizationSettings.stabilizationEnabled = stabilizationEnabled;
                PreferenceStore prefs2 = CommonPrefs.getInstance();
                if (prefs2 != null) {
                    prefs2.putBoolean("sp_camera_stabilization_enabled", enabled);
                }
                // The flow is updated before the camera is reconfigured, so observers see the new
                // state even when no engine is present.
                vm3.getStabilizationEnabledFlow().setValue(stabilizationEnabled);
                IThunderApi api3 = vm3.getThunderApi();
                // A missing engine yields an empty set rather than null, so
                // applyCameraStabilization always receives a set.
                Set<CameraStabilizationMode> supportedModes = api3 != null ? api3.getCameraStabilizationModes() : null;
                if (supportedModes == null) {
                    supportedModes = SetsKt.emptySet();
                }
                vm3.applyCameraStabilization(enabled, supportedModes);
                // Shows one of two string resources chosen by the new state.
                YYCamExtKt.showToast(enabled ? 2131887357 : 2131887356);
                return Unit.INSTANCE;
            default:
                int progress = ((Integer) obj).intValue();
                DofManager dofManager = fragment.getViewModel().getDisplaySetController();
                // Without a controller the progress value is dropped.
                if (dofManager != null) {
                    dofManager.setIntensity(progress);
                }
                return Unit.INSTANCE;
        }
    }
}
