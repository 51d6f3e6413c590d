/*
 * Zero-argument action that runs one camera-service operation on a CameraModuleService, chosen by
 * lambdaId. Cases 0 to 3 detach the event handler, frame processor or YUV observer, or turn off
 * the texture pipeline, and return Unit. Cases 4 and 5 turn preview output on or off. Any other id
 * attaches the callbacks, guarded by the shared captureRunning flag, and then switches camera.
 */
package unnamed;

import com.yy.yycampro.camera.api.ICameraCaptureService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CameraServiceAction implements Function0 {
    public final int lambdaId;
    public final CameraModuleService target;

    public CameraServiceAction(CameraModuleService cameraModuleService, int i) {
        this.lambdaId = i;
        this.target = cameraModuleService;
    }

    @Override
    public final Object invoke() {
        int i = this.lambdaId;
        CameraModuleService cameraModuleService = this.target;
        switch (i) {
            case 0:
                cameraModuleService.service.removeCameraEventHandler(cameraModuleService.callbacks);
                return Unit.INSTANCE;
            case 1:
                cameraModuleService.service.setFrameProcessor(null);
                return Unit.INSTANCE;
            case 2:
                cameraModuleService.service.setYuvFrameObserver(null);
                return Unit.INSTANCE;
            case 3:
                cameraModuleService.service.setTexturePipelineEnabled(false);
                return Unit.INSTANCE;
            case 4:
                // Cases 4 and 5 return what setPreviewOutputEnabled returns instead of Unit.
                return cameraModuleService.service.setPreviewOutputEnabled(true);
            case 5:
                return cameraModuleService.service.setPreviewOutputEnabled(false);
            default:
                // The handler is registered only while captureRunning is false, and the flag is
                // then set, so repeated switches don't add the same callbacks twice. The result is
                // whatever switchCamera returns.
                ICameraCaptureService iCameraCaptureService = cameraModuleService.service;
                int i2 = CameraModuleService.SUCCESS_CODE;
                if (!cameraModuleService.captureRunning) {
                    iCameraCaptureService.addCameraEventHandler(cameraModuleService.callbacks);
                    cameraModuleService.captureRunning = true;
                }
                return iCameraCaptureService.switchCamera();
        }
    }
}
