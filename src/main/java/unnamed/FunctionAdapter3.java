/*
 * Adapts a Kotlin one-argument function to java.util.function.Function. The kind code chosen at
 * construction tells apply both the function's concrete type and the type its result is cast to.
 * Kind 7 invokes a FutureCompleter and casts to CompletionStage; every other kind invokes the
 * function as it is. (The kinds of the camera-module and Camera2 capture paths, whose function
 * types and static helpers are left out or exist nowhere, are not here.) Nothing is stored between
 * calls.
 */
package unnamed;


import java.util.concurrent.CompletionStage;
import java.util.function.Function;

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
        switch (this.kind) {
            case 7: {
                FutureCompleter arg = (FutureCompleter)this.function;
                // The result cast checks only the type: a null result passes through as null,
                // while a result of another type throws ClassCastException.
                return (CompletionStage)arg.invoke(object);
            }
            default:
                return this.function.invoke(object);
        }
    }
}
