/*
 * Single-argument callback bound to a CameraCaptureServiceImpl. Id 0 casts its argument to String
 * and any other id casts it to Throwable; the cast value and the impl then go to the matching
 * static helper.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;

import kotlin.jvm.functions.Function1;

public final class ErrorHandler2 implements Function1 {
    public final int lambdaId;
    public final CameraCaptureServiceImpl impl;

    public ErrorHandler2(CameraCaptureServiceImpl cameraCaptureServiceImpl, int i) {
        this.lambdaId = i;
        this.impl = cameraCaptureServiceImpl;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.lambdaId;
        CameraCaptureServiceImpl cameraCaptureServiceImpl = this.impl;
        // An argument of the wrong type for the chosen id fails with ClassCastException at the
        // cast.
        switch (i) {
            case 0:
                return CameraCaptureServiceImpl._init_$lambda$3(cameraCaptureServiceImpl, (String) obj);
            default:
                return CameraCaptureServiceImpl.impl_delegate$lambda$20$lambda$19(cameraCaptureServiceImpl, (Throwable) obj);
        }
    }
}
