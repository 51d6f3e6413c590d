/*
 * Lets a Kotlin two-argument function act as a java.util.function.BiConsumer. The variant, fixed
 * at construction, names the function's concrete callback type. accept casts to that type and
 * either invokes the function directly or hands it to a static CameraCaptureServiceImpl method.
 * Both values are passed through unchanged and in order.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.camera.impl.CaptureSessionCallback;
import com.yy.yycampro.camera.impl.ConfigApplyCallback;
import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.CameraErrorCallback;
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession;
import com.yy.yycampro.home.impl.camera.CameraResultCallback;
import com.yy.yycampro.home.impl.camera.CameraStartCallback;
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import kotlin.jvm.functions.Function2;
import com.yy.yycampro.video.pipeline.ReleaseCallback;
import com.yy.yycampro.video.pipeline.SessionCallback;

public final class ConsumerAdapter implements BiConsumer {
    /**
     * The variant must match the type of the function that was passed in. The constructor does not
     * check this, so a mismatch only shows up as a ClassCastException on the first accept.
     */
    public final int variant;
    public final Function2 function;

    public ConsumerAdapter(int i, Function2 function) {
        this.variant = i;
        this.function = function;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        int variant = this.variant;
        Function2 function = this.function;
        // Any value returned by invoke is dropped, because accept returns void.
        switch (variant) {
            case 0:
                ((CameraStartCallback) function).invoke(obj, obj2);
                return;
            case 1:
                ((CompletionLambda) function).invoke(obj, obj2);
                return;
            case 2:
                ((CameraResultCallback) function).invoke(obj, obj2);
                return;
            case 3:
                ((CameraErrorCallback) function).invoke(obj, obj2);
                return;
            case 4:
                ((SessionCallback) function).invoke(obj, obj2);
                return;
            case 5: {
                TransitionCallback callback = (TransitionCallback) function;
                Set set = AppCameraController.RETRYABLE_FAILURES;
                callback.invoke(obj, obj2);
                return;
            }
            case 6: {
                StateChangeCallback callback = (StateChangeCallback) function;
                Set set = AppCameraController.RETRYABLE_FAILURES;
                callback.invoke(obj, obj2);
                return;
            }
            case 7: {
                // Variants 7 and 9 both expect a ReleaseCallback.
                ReleaseCallback callback = (ReleaseCallback) function;
                Set set = AppCameraController.RETRYABLE_FAILURES;
                callback.invoke(obj, obj2);
                return;
            }
            case 8: {
                EventCallback callback = (EventCallback) function;
                Set set = AppCameraController.RETRYABLE_FAILURES;
                callback.invoke(obj, obj2);
                return;
            }
            case 9: {
                ReleaseCallback callback = (ReleaseCallback) function;
                int mode = BareCameraLifecycle.mode;
                callback.invoke(obj, obj2);
                return;
            }
            case 10: {
                ResultDispatcher2 dispatcher = (ResultDispatcher2) function;
                AtomicLong sequence = CameraFrameworkSession.sequence;
                dispatcher.invoke(obj, obj2);
                return;
            }
            case 11: {
                CompletionLambda completion = (CompletionLambda) function;
                AtomicLong sequence = CameraFrameworkSession.sequence;
                completion.invoke(obj, obj2);
                return;
            }
            case 12: {
                ResultDispatcher2 dispatcher = (ResultDispatcher2) function;
                AtomicLong sequence = ThunderCameraRoot.sequence;
                dispatcher.invoke(obj, obj2);
                return;
            }
            case 13: {
                SessionCallback callback = (SessionCallback) function;
                AtomicLong sequence = ThunderCameraRoot.sequence;
                callback.invoke(obj, obj2);
                return;
            }
            case 14: {
                CallbackDispatcher3 dispatcher = (CallbackDispatcher3) function;
                AtomicLong sequence = ThunderCameraRoot.sequence;
                dispatcher.invoke(obj, obj2);
                return;
            }
            // Variants 15 and 16 take the same path, and both expect a StepCallback.
            case 15:
                ((StepCallback) function).invoke(obj, obj2);
                return;
            case 16:
                ((StepCallback) function).invoke(obj, obj2);
                return;
            case 17:
                ((CallbackDispatcher3) function).invoke(obj, obj2);
                return;
            case 18:
                ((SessionCallback) function).invoke(obj, obj2);
                return;
            case 19:
                ((ResultDispatcher2) function).invoke(obj, obj2);
                return;
            case 20:
                // Variants 20 to 28 pass the function and both values to a static
                // CameraCaptureServiceImpl method instead of invoking it here; what runs then
                // depends on that method.
                CameraCaptureServiceImpl.dispatchCaptureResult((ResultDispatcher2) function, obj, obj2);
                return;
            case 21:
                CameraCaptureServiceImpl.dispatchCompletion((CompletionLambda) function, obj, obj2);
                return;
            case 22:
                CameraCaptureServiceImpl.dispatchPipelineConfig((CaptureCompletionCallback) function, obj, obj2);
                return;
            case 23:
                CameraCaptureServiceImpl.dispatchFormatResult((ResultDispatcher2) function, obj, obj2);
                return;
            case 24:
                CameraCaptureServiceImpl.dispatchConfigApply((ConfigApplyCallback) function, obj, obj2);
                return;
            case 25:
                CameraCaptureServiceImpl.dispatchCaptureFormat((CaptureFormatCallback) function, obj, obj2);
                return;
            case 26:
                CameraCaptureServiceImpl.dispatchCaptureError((CaptureErrorHandler) function, obj, obj2);
                return;
            case 27:
                CameraCaptureServiceImpl.dispatchStepResult((ResultDispatcher2) function, obj, obj2);
                return;
            case 28:
                CameraCaptureServiceImpl.dispatchSessionResult((CaptureSessionCallback) function, obj, obj2);
                return;
            // Every variant not listed, including negative values and values of 29 or more, is
            // treated as a CallbackDispatcher3, the same as variant 17.
            default:
                ((CallbackDispatcher3) function).invoke(obj, obj2);
                return;
        }
    }
}
