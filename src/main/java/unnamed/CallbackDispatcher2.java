/*
 * Packs one of four androidx camera callbacks into a single Consumer. The constructor stores a
 * kind selector and two captured arguments. accept casts them to the types that kind expects and
 * forwards them, with the delivered value, to a static helper.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.video.Recorder;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Consumer;

public final class CallbackDispatcher2 implements Consumer {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    public CallbackDispatcher2(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        // Kinds 0, 1 and 2 each pick a fixed branch; any other value falls through to the Recorder
        // handler, which casts the accepted value to Throwable. A kind paired with the wrong
        // argument types fails with ClassCastException at the casts.
        switch (this.kind) {
            case 0:
                CameraUseCaseAdapter.b((Surface) this.firstArg, (SurfaceTexture) this.secondArg, (SurfaceRequest.Result) obj);
                return;
            case 1:
                DefaultSurfaceProcessor.h((DefaultSurfaceProcessor) this.firstArg, (SurfaceOutput) this.secondArg, (SurfaceOutput.Event) obj);
                return;
            case 2:
                DualSurfaceProcessor.e((DualSurfaceProcessor) this.firstArg, (SurfaceOutput) this.secondArg, (SurfaceOutput.Event) obj);
                return;
            default:
                Recorder.h((Recorder) this.firstArg, (CallbackToFutureAdapter.Completer) this.secondArg, (Throwable) obj);
                return;
        }
    }
}
