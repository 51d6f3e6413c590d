/*
 * Adapts a Kotlin Function1 to java.util.function.Function, with an integer kind fixed at
 * construction choosing what apply does. Kinds 0 to 9 cast the stored function to a
 * capture-specific type and pass it, with the incoming value, to a static helper on
 * CameraCaptureServiceImpl. Every other kind invokes the function directly and only casts its
 * result. One adapter class therefore serves many call sites, and each caller must pair a kind
 * with a function of the matching type.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;

import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CameraCaptureFunction implements Function {
    /**
     * Selects the branch in apply, and any value outside 0 to 28, negative values included, falls
     * to the default branch.
     */
    public final int kind;
    public final Function1 function;

    public CameraCaptureFunction(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object apply(Object obj) {
        Function1 function = this.function;
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException if the function stored for this kind is not a
                // CaptureStep, and the same holds for each type cast in kinds 0 to 9.
                return CameraCaptureServiceImpl.applyCaptureStep((CaptureStep) function, obj);
            case 1:
                return CameraCaptureServiceImpl.applyStageAction((CaptureStageAction) function, obj);
            case 2:
                return CameraCaptureServiceImpl.applyResultAction((CaptureResultAction) function, obj);
            case 3:
                return CameraCaptureServiceImpl.composeResultAction((CaptureResultAction) function, obj);
            case 4:
                return CameraCaptureServiceImpl.composeStageAction((CaptureStageAction) function, obj);
            case 5:
                return CameraCaptureServiceImpl.applyStageFactory((CaptureStageFactory) function, obj);
            case 6:
                return CameraCaptureServiceImpl.applyResultHandler((CaptureResultHandler) function, obj);
            case 7:
                return CameraCaptureServiceImpl.continueStageAction((CaptureStageAction) function, obj);
            case 8:
                return CameraCaptureServiceImpl.composeStageFactory((CaptureStageFactory) function, obj);
            case 9:
                return CameraCaptureServiceImpl.composeResultHandler((CaptureResultHandler) function, obj);
            // Kinds 10 to 28 and the default differ only in the result cast. In the
            // CompletionStage kinds, a function returning anything other than a CompletionStage or
            // null throws ClassCastException here. In the other kinds, the same happens for
            // anything other than Unit or null.
            case 10:
                return (CompletionStage) function.invoke(obj);
            case 11:
                return (Unit) function.invoke(obj);
            case 12:
                return (CompletionStage) function.invoke(obj);
            case 13:
                return (Unit) function.invoke(obj);
            case 14:
                return (CompletionStage) function.invoke(obj);
            case 15:
                return (Unit) function.invoke(obj);
            case 16:
                return (CompletionStage) function.invoke(obj);
            case 17:
                return (Unit) function.invoke(obj);
            case 18:
                return (Unit) function.invoke(obj);
            case 19:
                return (Unit) function.invoke(obj);
            case 20:
                return (Unit) function.invoke(obj);
            case 21:
                return (Unit) function.invoke(obj);
            case 22:
                return (Unit) function.invoke(obj);
            case 23:
                return (CompletionStage) function.invoke(obj);
            case 24:
                return (Unit) function.invoke(obj);
            case 25:
                return (Unit) function.invoke(obj);
            case 26:
                return (CompletionStage) function.invoke(obj);
            case 27:
                return (Unit) function.invoke(obj);
            case 28:
                return (Unit) function.invoke(obj);
            default:
                return (Unit) function.invoke(obj);
        }
    }
}
