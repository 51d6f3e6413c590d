/*
 * One Function1 serving two roles chosen by kind: kind 0 treats its argument as a
 * CaptureRequest.Builder, writes the preset's white balance mode into it and returns Unit; any
 * other kind treats the argument as CameraControlCapabilities and answers whether that preset is
 * listed as supported.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import com.yy.yycampro.camera.api.CameraAwbPreset;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Applies a white balance preset to a capture request (kind 0),
 * or checks whether the capabilities support the preset.
 */
public final class CameraAwbConfigurer implements Function1<Object, Object> {

    public final int kind;
    public final CameraAwbPreset preset;

    public CameraAwbConfigurer(CameraAwbPreset preset, int kind) {
        this.kind = kind;
        this.preset = preset;
    }

    @Override
    public final Object invoke(Object capabilities){
        int kindLocal = kind;
        CameraAwbPreset presetLocal = preset;

        switch(kindLocal) {
            case 0: {
                // An argument of the wrong type for the kind fails here with ClassCastException.
                CaptureRequest.Builder builder = (CaptureRequest.Builder) capabilities;
                builder.getClass(); // null check
                // Clearing the lock first keeps auto white balance from staying frozen at its
                // previous values.
                builder.set(CaptureRequest.CONTROL_AWB_LOCK, Boolean.FALSE);
                builder.set(CaptureRequest.CONTROL_AWB_MODE, presetLocal.getCamera2Mode());
                return Unit.INSTANCE;
            }
            default: {
                CameraControlCapabilities caps = (CameraControlCapabilities) capabilities;
                int success = CameraModuleService.SUCCESS_CODE;
                caps.getClass(); // null check
                return Boolean.valueOf(caps.awbPresets.contains(presetLocal));
            }
        }
    }
}
