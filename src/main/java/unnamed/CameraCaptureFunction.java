/*
 * Adapts a Kotlin Function1 to java.util.function.Function, with an integer kind fixed at
 * construction choosing what apply does. Every kind invokes the function directly and only casts
 * its result. (Kinds 0 to 9 of the Camera2 capture service, which passed capture-specific function
 * types to static CameraCaptureServiceImpl helpers, are not here: that service is left out and
 * those types and helpers exist nowhere.) One adapter class therefore serves many call sites, and
 * each caller must pair a kind with a function of the matching type.
 */
package unnamed;

import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CameraCaptureFunction implements Function {
    /**
     * Selects the branch in apply, and any value outside 10 to 28, negative values included, falls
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
