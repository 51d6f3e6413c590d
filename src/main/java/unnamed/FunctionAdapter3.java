/*
 * Adapts a Kotlin one-argument function to java.util.function.Function. The kind code chosen at
 * construction tells apply both the function's concrete type and the type its result is cast to:
 * CompletionStage, Unit, Integer or VideoSourceInfo. Most kinds invoke the function directly.
 * Kinds 10 and 22 through 28, and every unlisted kind, instead hand the function and the input to
 * a static helper. Nothing is stored between calls.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.camera.integration.beauty.CameraBeautyCreationException;
import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.BareCreationException;
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession;
import com.yy.yycampro.home.impl.camera.CameraSessionHandler;
import com.yy.yycampro.home.impl.camera.OutputConfigSupplier;
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot;

import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FunctionAdapter3 implements Function {
    /**
     * Must match the function's run-time class as the cases expect; a mismatch makes apply throw
     * ClassCastException on the first cast.
     */
    public final int kind;
    /**
     * Held as a plain Function1 and cast to its concrete type on each call.
     */
    public final Function1 function;

    /**
     * Argument order is (kind, function), the reverse of DispatchRunnable2; nothing is checked
     * until apply runs.
     */
    public FunctionAdapter3(int n, Function1 function1) {
        this.kind = n;
        this.function = function1;
    }

    @Override
    public final Object apply(Object object) {
        // Each call dispatches on kind again; values 0 through 28 have their own case, and any
        // other value, negative included, takes the default helper path.
        switch (this.kind) {
            case 0: {
                OutputConfigSupplier objectOfInterest = (OutputConfigSupplier)this.function;
                // The result cast checks only the type: a null result passes through as null,
                // while a result of another type throws ClassCastException.
                return (CompletionStage)objectOfInterest.invoke(object);
            }
            case 1: {
                ActionFunction arg = (ActionFunction)this.function;
                // This static read does not affect the result; it only makes sure
                // AppCameraController's class is initialized before the function runs, since Java
                // initializes a class on first access to one of its static fields.
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                return (CompletionStage)arg.invoke(object);
            }
            case 2: {
                CameraStageFunction arg = (CameraStageFunction)this.function;
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                return (CompletionStage)arg.invoke(object);
            }
            case 3: {
                ActionFunction arg = (ActionFunction)this.function;
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                return (CompletionStage)arg.invoke(object);
            }
            case 4: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                return (Unit)arg.invoke(object);
            }
            case 5: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                return (Unit)arg.invoke(object);
            }
            case 6: {
                CameraCaptureCallback2 arg = (CameraCaptureCallback2)this.function;
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                // Here the result is cast to Integer, so a Kotlin Int result reaches the Java side
                // boxed.
                return (Integer)arg.invoke(object);
            }
            case 7: {
                FutureCompleter arg = (FutureCompleter)this.function;
                Set retryableFailures = AppCameraController.RETRYABLE_FAILURES;
                return (CompletionStage)arg.invoke(object);
            }
            case 8: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                // Same pattern as above, but it initializes ThunderCameraRoot; kinds 11 to 16 do
                // the same with CameraFrameworkSession.
                AtomicLong atomicLong = ThunderCameraRoot.idCounter;
                return (Unit)arg.invoke(object);
            }
            case 9: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                AtomicLong atomicLong = ThunderCameraRoot.idCounter;
                return (Unit)arg.invoke(object);
            }
            case 10: {
                AppCameraControllerCallbacks toCleanup = (AppCameraControllerCallbacks)this.function;
                // Unlike the direct cases, the function and the input both go to a static helper,
                // and its return value is passed back as it is.
                return BareCreationException.applyCleanupMapper(toCleanup, object);
            }
            case 11: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                return (Unit)arg.invoke(object);
            }
            case 12: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                return (Unit)arg.invoke(object);
            }
            case 13: {
                AppCameraControllerCallbacks arg = (AppCameraControllerCallbacks)this.function;
                AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                return (Unit)arg.invoke(object);
            }
            case 14: {
                StepRunner arg = (StepRunner)this.function;
                AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                return (CompletionStage)arg.invoke(object);
            }
            case 15: {
                CameraSessionHandler arg = (CameraSessionHandler)this.function;
                AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                return (CompletionStage)arg.invoke(object);
            }
            case 16: {
                CameraSessionHandler arg = (CameraSessionHandler)this.function;
                AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                return (CompletionStage)arg.invoke(object);
            }
            case 17: {
                // Kinds 17 and 18 behave identically: a direct invoke with the result cast to
                // CompletionStage.
                CameraCallbackLambda arg = (CameraCallbackLambda)this.function;
                return (CompletionStage)arg.invoke(object);
            }
            case 18: {
                CameraCallbackLambda arg = (CameraCallbackLambda)this.function;
                return (CompletionStage)arg.invoke(object);
            }
            case 19: {
                ActionFunction arg = (ActionFunction)this.function;
                return (CompletionStage)arg.invoke(object);
            }
            case 20: {
                FrameListener2 frameListener2 = (FrameListener2)this.function;
                return (Unit)frameListener2.invoke(object);
            }
            case 21: {
                BranchingCallback branchingCallback = (BranchingCallback)this.function;
                // The only kind whose result is cast to VideoSourceInfo.
                return (VideoSourceInfo)branchingCallback.invoke(object);
            }
            case 22: {
                IndexMapper indexMapper = (IndexMapper)this.function;
                // Kinds 22 to 28 pass the function and the input through to static camera helpers
                // and return their results without a cast.
                return CameraBeautyCreationException.invokeCleanupFunction(indexMapper, object);
            }
            case 23: {
                IndexMapper indexMapper = (IndexMapper)this.function;
                return CameraCaptureServiceImpl.runFileAudioEnabledCallback(indexMapper, object);
            }
            case 24: {
                IndexMapper indexMapper = (IndexMapper)this.function;
                return CameraCaptureServiceImpl.onConfigurationResult(indexMapper, object);
            }
            case 25: {
                CameraCallbackLambda cameraCallbackLambda = (CameraCallbackLambda)this.function;
                return CameraCaptureServiceImpl.onVideoOutputConfigSet(cameraCallbackLambda, object);
            }
            case 26: {
                IndexMapper indexMapper = (IndexMapper)this.function;
                return CameraCaptureServiceImpl.applySetOutputCallback(indexMapper, object);
            }
            case 27: {
                IndexMapper indexMapper = (IndexMapper)this.function;
                return CameraCaptureServiceImpl.stopCaptureStep(indexMapper, object);
            }
            case 28: {
                IndexMapper indexMapper = (IndexMapper)this.function;
                return CameraCaptureServiceImpl.onStopCaptureDone(indexMapper, object);
            }
            // Any kind not listed, including negative values, treats the function as a Callback3;
            // a function of another type fails here with ClassCastException.
            default: {
                Callback3 callback3 = (Callback3)this.function;
                return CameraCaptureServiceImpl.releaseAsyncStepFourteen(callback3, object);
            }
        }
    }
}
