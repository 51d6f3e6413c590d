/*
 * Applies one change to an immutable camera settings object, with selector picking the change and
 * argument holding the new value or a function. Selectors 0, 2 and 3 copy a
 * Camera2ControlRequestSnapshot with a new focus mode, stabilization mode or AWB mode; 1 hands the
 * snapshot to a given function; 4 and any other value copy a CameraCaptureConfig. The input is
 * never modified; each case returns a copy or the function's result.
 */
package unnamed;

import com.yy.yycampro.camera.api.CameraAwbPreset;
import com.yy.yycampro.camera.api.CameraCaptureOrientation;
import com.yy.yycampro.camera.api.CameraFocusMode;
import com.yy.yycampro.camera.api.CameraStabilizationMode;

import java.util.function.UnaryOperator;

import kotlin.jvm.functions.Function1;

public final class CameraConfigOperator implements UnaryOperator {
    public final int selector;
    public final Object argument;

    public CameraConfigOperator(Object obj, int i) {
        this.selector = i;
        this.argument = obj;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int i = this.selector;
        Object obj2 = this.argument;
        // Both argument and input are cast per case, so a selector paired with the wrong types
        // throws ClassCastException.
        switch (i) {
            case 0:
                CameraFocusMode cameraFocusMode = (CameraFocusMode) obj2;
                Camera2ControlRequestSnapshot camera2ControlRequestSnapshot = (Camera2ControlRequestSnapshot) obj;
                // For example, argument CameraFocusMode X with selector 0 turns a snapshot into a
                // copy carrying X as its focus mode; the zeros, falses and nulls fill the other
                // copy$default slots.
                return Camera2ControlRequestSnapshot.copy$default(camera2ControlRequestSnapshot, null, 0.0F, false, 0.0F, 0.0F, false, 0.0F, false, 0.0F, false, null, cameraFocusMode, 0.0F, false, null, false, false, false, false, null, null, null, 8384511);
            case 1:
                Function1 function1 = (Function1) obj2;
                Camera2ControlRequestSnapshot camera2ControlRequestSnapshot2 = (Camera2ControlRequestSnapshot) obj;
                // The function's result is cast back, so a function returning another type fails
                // with ClassCastException here.
                return (Camera2ControlRequestSnapshot) function1.invoke(camera2ControlRequestSnapshot2);
            case 2:
                CameraStabilizationMode cameraStabilizationMode = (CameraStabilizationMode) obj2;
                Camera2ControlRequestSnapshot camera2ControlRequestSnapshot3 = (Camera2ControlRequestSnapshot) obj;
                return Camera2ControlRequestSnapshot.copy$default(camera2ControlRequestSnapshot3, null, 0.0F, false, 0.0F, 0.0F, false, 0.0F, false, 0.0F, false, null, null, 0.0F, false, null, false, false, false, false, null, null, cameraStabilizationMode, 4194303);
            case 3:
                CameraAwbPreset cameraAwbPreset = (CameraAwbPreset) obj2;
                Camera2ControlRequestSnapshot camera2ControlRequestSnapshot4 = (Camera2ControlRequestSnapshot) obj;
                // The preset itself is not stored; its getCamera2Mode value is passed into the
                // copy.
                return Camera2ControlRequestSnapshot.copy$default(camera2ControlRequestSnapshot4, null, 0.0F, false, 0.0F, 0.0F, false, 0.0F, false, 0.0F, false, null, null, 0.0F, false, cameraAwbPreset.getCamera2Mode(), false, false, false, false, null, null, null, 7806975);
            case 4:
                CameraCaptureOrientation cameraCaptureOrientation = (CameraCaptureOrientation) obj2;
                CameraCaptureConfig cameraCaptureConfig = (CameraCaptureConfig) obj;
                // Only the capture orientation comes from the argument.
                return CameraCaptureConfig.copy$default(cameraCaptureConfig, 0, 0, 0, 0, false, null, false, cameraCaptureOrientation, false, 767);
            default:
                CameraParameterSnapshot cameraParameterSnapshot = (CameraParameterSnapshot) obj2;
                CameraCaptureConfig cameraCaptureConfig2 = (CameraCaptureConfig) obj;
                // Width, height, fps, the front camera flag and orientation are all taken from one
                // CameraParameterSnapshot, so they change together in a single copy.
                return CameraCaptureConfig.copy$default(cameraCaptureConfig2, cameraParameterSnapshot.width, cameraParameterSnapshot.height, cameraParameterSnapshot.fps, 0, cameraParameterSnapshot.isFrontCamera, null, false, cameraParameterSnapshot.orientation, false, 744);
        }
    }
}
