/*
 * Adapts a Kotlin one-argument function to java.util.function.Function; apply invokes the
 * function with the input and returns its result. The kind code chosen at construction only tells
 * the call sites apart. Nothing is stored between calls.
 */
package unnamed;


import java.util.function.Function;

import kotlin.jvm.functions.Function1;

public final class FunctionAdapter3 implements Function {
    public final int kind;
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
        return this.function.invoke(object);
    }
}
