/*
 * Two-argument callback bound to a CameraPreviewBinder that receives a Bitmap and a Throwable and
 * hands any non-null bitmap back to the binder's bitmapRecycler. Both type codes run the same
 * steps, the throwable is never examined, and the result is always Unit.
 */
package unnamed;

import android.graphics.Bitmap;

import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BitmapCallback implements Function2 {
    public final int type;
    public final CameraPreviewBinder binder;

    public BitmapCallback(CameraPreviewBinder cameraPreviewBinder, int i) {
        this.type = i;
        this.binder = cameraPreviewBinder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.type;
        CameraPreviewBinder cameraPreviewBinder = this.binder;
        // Both casts run before the switch, so arguments of other types throw ClassCastException
        // in either branch; null values pass through the casts.
        Bitmap bitmap = (Bitmap) obj;
        Throwable th = (Throwable) obj2;
        switch (i) {
            case 0:
                // A null bitmap leads to no recycling.
                if (bitmap != null) {
                    cameraPreviewBinder.bitmapRecycler.recycle(bitmap);
                } else {
                    AtomicLong atomicLong = CameraPreviewBinder.sequenceCounter;
                }
                return Unit.INSTANCE;
            default:
                if (bitmap != null) {
                    cameraPreviewBinder.bitmapRecycler.recycle(bitmap);
                } else {
                    AtomicLong atomicLong2 = CameraPreviewBinder.sequenceCounter;
                }
                return Unit.INSTANCE;
        }
    }
}
